/*
 * Serializable pair of a coin amount and a wallet address, the address under the JSON key
 * wallet_address.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RedeemRequest(
    val coins: Int,
    @SerialName("wallet_address") val walletAddress: String
)
