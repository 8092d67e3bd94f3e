/*
 * Serializable success flag with a message; both JSON keys match the property names.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class RedeemResponse(
    val success: Boolean,
    val message: String
)
