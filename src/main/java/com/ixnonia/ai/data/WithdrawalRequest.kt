/*
 * Serializable amount and address pair; the address is read and written under the JSON key
 * bsc_address.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WithdrawalRequest(
    val amount: Int,
    @SerialName("bsc_address") val bscAddress: String
)
