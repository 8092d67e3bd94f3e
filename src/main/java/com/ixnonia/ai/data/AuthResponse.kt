/*
 * Decodes an auth reply; any missing key leaves its field null.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String? = null,
    val message: String? = null,
    val user: UserProfile? = null,
    val success: Boolean? = null
)
