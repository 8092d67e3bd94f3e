/*
 * Decodes a response whose success flag, user and referral may each be absent, so missing keys
 * become null.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class ProfileResponse(
    val success: Boolean? = null,
    val user: UserProfile? = null,
    val referral: ReferralInfo? = null
)
