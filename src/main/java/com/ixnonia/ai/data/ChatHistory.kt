/*
 * Describes one saved chat as decoded from JSON, with multiword keys in snake_case.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only messages may be missing from the input; every other key is required.
 */
@Serializable
data class ChatHistory(
    val id: Int,
    val title: String,
    @SerialName("agent_type") val agentType: String,
    @SerialName("message_count") val messageCount: Int,
    @SerialName("updated_at") val updatedAt: String,
    val messages: List<ChatMessage>? = null
)
