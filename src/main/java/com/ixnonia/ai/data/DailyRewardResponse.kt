/*
 * Decoded daily-reward reply in which any field may be absent; safeCoins reads a missing coin
 * count as 0.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyRewardResponse(
    val success: Boolean? = null,
    val claimed: Boolean? = null,
    val message: String? = null,
    val coins: Int? = null
) {
    val safeCoins: Int get() = coins ?: 0
}
