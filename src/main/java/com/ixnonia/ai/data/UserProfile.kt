/*
 * Holds a user's profile for kotlinx.serialization, mapping snake_case JSON keys to camelCase
 * properties through SerialName, with coins read and written by CoinSerializer.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, name and email lack defaults, so input missing any of them fails to decode; coins is
 * the one var, so it can be changed in place after decoding.
 */
@Serializable
data class UserProfile(
    val id: Int,
    val name: String,
    val email: String,
    val username: String? = null,
    val surname: String? = null,
    val phone: String? = null,
    val country: String? = null,
    @SerialName("affiliate_code")
    val affiliateCode: String? = null,
    @Serializable(with = CoinSerializer::class)
    var coins: Int = 0,
    val avatar: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("bsc_address")
    val bscAddress: String? = null,
    @SerialName("referral_count")
    val referralCount: Int? = null,
    @SerialName("referral_earnings")
    val referralEarnings: Int? = null,
    @SerialName("questions_asked")
    val questionsAsked: Int? = null,
    @SerialName("streak_days")
    val streakDays: Int? = null,
    @SerialName("coins_earned_total")
    val coinsEarnedTotal: Int? = null
)
