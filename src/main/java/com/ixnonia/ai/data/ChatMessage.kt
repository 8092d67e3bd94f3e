/*
 * Models one serializable chat message whose agent and timestamp are optional and default to null.
 */
package com.ixnonia.ai.data

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val id: String,
    val role: String,
    val content: String,
    val agent: String? = null,
    val timestamp: String? = null
) {
    companion object {
        // Generate user message with unique ID
        fun userMessage(content: String, agent: String? = null): ChatMessage {
            // Each call gets a new random UUID string as its id, sets the role to user and leaves
            // the timestamp null.
            return ChatMessage(
                id = UUID.randomUUID().toString(),
                role = "user",
                content = content,
                agent = agent
            )
        }
    }
}
