/*
 * Holds an email and password as a serializable two-field data class.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
