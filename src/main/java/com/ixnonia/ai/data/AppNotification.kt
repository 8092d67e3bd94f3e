/*
 * Holds one notification decoded from JSON, mapping the snake_case created_at and is_read keys;
 * type may be absent.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNotification(
    val id: Int,
    val title: String,
    val body: String,
    val type: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("is_read") val isRead: Boolean,
)
