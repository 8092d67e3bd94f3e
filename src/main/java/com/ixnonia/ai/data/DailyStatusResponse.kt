/*
 * Decoded daily-status reply with all fields optional; safeCoins maps a missing coin count to 0.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DailyStatusResponse(
    val success: Boolean? = null,
    val claimed: Boolean? = null,
    val coins: Int? = null,
    @SerialName("questions_count") val questionsCount: Int? = null
) {
    val safeCoins: Int get() = coins ?: 0
}
