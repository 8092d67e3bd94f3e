/*
 * Serializable record of a question count, a rewarded flag and coins; the count uses the JSON key
 * questions_count.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuestionRewardResponse(
    @SerialName("questions_count") val questionsCount: Int,
    val rewarded: Boolean,
    val coins: Int
)
