/*
 * Deserializable response with optional success flag and settings, null when absent.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class CoinSettingsResponse(
    val success: Boolean? = null,
    val settings: CoinSettings? = null,
)
