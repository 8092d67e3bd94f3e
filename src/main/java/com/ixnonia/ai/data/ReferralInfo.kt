/*
 * Decodes a referral summary from JSON with snake_case keys; every field defaults to null, so
 * absent keys are allowed, and the getters turn missing numbers into zero.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReferralInfo(
    @SerialName("affiliate_code")
    val affiliateCode: String? = null,
    
    @SerialName("referral_count")
    val referralCount: Int? = null,
    
    @SerialName("referral_link")
    val referralLink: String? = null,
    
    @SerialName("total_earnings")
    val totalEarnings: Int? = null,
    
    val referrals: List<UserProfile>? = null,
    
    val success: Boolean? = null
) {
    /**
     * Uses the reported count, which can differ from the size of the referrals list.
     */
    fun getTotalReferrals(): Int = referralCount ?: 0

    /** The referrals listed, not referralCount. */
    fun getActiveReferrals(): Int = referrals?.size ?: 0

    /**
     * Absent total_earnings yields 0.
     */
    fun getCoinsEarned(): Int = totalEarnings ?: 0
}
