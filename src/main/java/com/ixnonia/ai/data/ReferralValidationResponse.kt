/*
 * Decoded referral check result; only success is required, the other fields default to null when
 * missing.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key affiliate_code fills affiliateCode.
 */
@Serializable
data class ReferralValidationResponse(
    val success: Boolean,
    val username: String? = null,
    @SerialName("affiliate_code") val affiliateCode: String? = null,
    val message: String? = null
)
