/*
 * Serializable coin transaction; created_at and user_id bind snake_case keys, while description
 * and userId default to null.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CoinTransaction(
    val id: Int,
    val amount: Int,
    val type: String,
    val description: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("user_id") val userId: Int? = null,
)
