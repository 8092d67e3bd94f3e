/*
 * Holds registration form fields for kotlinx serialization, renaming the confirmation and
 * affiliate properties to snake_case JSON keys.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only affiliateCode is optional, defaulting to null when not given.
 */
@Serializable
data class RegisterRequest(
    val name: String,
    val surname: String,
    val username: String,
    val email: String,
    val password: String,
    @SerialName("password_confirmation") val passwordConfirmation: String,
    val phone: String,
    val country: String,
    @SerialName("affiliate_code") val affiliateCode: String? = null
)
