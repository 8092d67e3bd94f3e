/*
 * Serializable reward result whose coins and message both default to null when absent.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class RewardData(
    val coins: Int? = null,
    val message: String? = null
)
