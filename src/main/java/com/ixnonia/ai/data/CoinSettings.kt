/*
 * Holds coin reward amounts, withdrawal switches and texts, and referral settings decoded from
 * JSON, with every field nullable and defaulting to null so missing keys still decode; it also
 * builds referral links from the configured domain.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CoinSettings(
    @SerialName("registration_bonus") val registrationBonus: Int? = null,
    @SerialName("daily_login") val dailyLogin: Int? = null,
    @SerialName("per_message") val perMessage: Int? = null,
    @SerialName("daily_10_questions") val daily10Questions: Int? = null,
    @SerialName("referral_bonus") val referralBonus: Int? = null,
    @SerialName("withdrawals_enabled") val withdrawalsEnabled: Boolean? = null,
    @SerialName("hide_withdrawal_ui") val hideWithdrawalUi: Boolean? = null,
    @SerialName("withdrawal_disabled_text") val withdrawalDisabledText: String? = null,
    @SerialName("withdrawal_enabled_text") val withdrawalEnabledText: String? = null,
    @SerialName("withdrawal_url") val withdrawalUrl: String? = null,
    @SerialName("min_withdrawal_coins") val minWithdrawalCoins: Int? = null,
    @SerialName("referral_domain") val referralDomain: String? = null,
    @SerialName("referral_msg_found") val referral_msg_found: Boolean? = null,
    @SerialName("referral_share_text") val referral_share_text: String? = null,
) {
    fun getReferralBaseURL(): String {
        val domain = referralDomain ?: "referral-host.example"
        val clean = domain.replace("https://", "").replace("http://", "").trimEnd('/')
        return "https://$clean"
    }

    fun referralLink(affiliateCode: String): String = "${getReferralBaseURL()}/register?aff=$affiliateCode"
}
