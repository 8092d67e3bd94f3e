/*
 * Holds a list of ChatHistory records as one kotlinx-serializable object under the field chats.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatHistoryListResponse(
    val chats: List<ChatHistory>
)
