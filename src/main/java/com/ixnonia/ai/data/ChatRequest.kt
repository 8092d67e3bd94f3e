/*
 * Serializable chat message addressed to an agent; the chat id (key chat_id) and language default
 * to null.
 */
package com.ixnonia.ai.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatRequest(
    val message: String,
    val agent: String,
    @SerialName("chat_id") val chatId: Int? = null,
    val language: String? = null
)
