/*
 * Serializable withdrawal record whose JSON keys bsc_address and created_at map onto camelCase
 * properties; decoding fails if any field is absent.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Withdrawal(
    val id: Int,
    val amount: Int,
    @SerialName("bsc_address") val bscAddress: String,
    val status: String,
    @SerialName("created_at") val createdAt: String
)
