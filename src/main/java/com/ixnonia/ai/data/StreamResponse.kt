/*
 * Models one decoded response message; every field defaults to null, so a message may carry any
 * subset of them.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys such as chat_id onto camelCase properties.
 */
@Serializable
data class StreamResponse(
    val content: String? = null,
    @SerialName("chat_id") val chatId: Int? = null,
    val error: String? = null,
    val remaining: Int? = null,
    val limit: Int? = null,
    val count: Int? = null,
    @SerialName("reward_coins") val rewardCoins: Int? = null,
    @SerialName("total_coins") val totalCoins: Int? = null,
    val reward: RewardData? = null
)
