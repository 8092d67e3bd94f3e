/*
 * Serializable coin count with an optional message that defaults to null.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class CoinBalance(
    val coins: Int,
    val message: String? = null
)
