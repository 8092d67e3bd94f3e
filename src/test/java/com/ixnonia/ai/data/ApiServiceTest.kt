/*
 * Calls ApiService directly against the TestBackend server, for requests that no screen makes.
 * newAccount() signs in first, so every call carries a session token.
 */
package com.ixnonia.ai.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.TestBackend
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The calls that no screen makes still work against the server. */
@RunWith(AndroidJUnit4::class)
class ApiServiceTest {
    @Test
    fun chatHistoryDeleteChatQuestionRewardAndProfileUpdate() = runBlocking {
        TestBackend.newAccount()
        var chatId: Int? = null
        // The chat id is taken from whichever chunk carries one; the call returns only after the
        // stream ends.
        ApiService.streamChat("Plan a week in Rome", "travel") { chunk -> chunk.chatId?.let { chatId = it } }

        val history = ApiService.getChatHistory(chatId!!)
        assertEquals("travel", history.agentType)
        assertEquals(listOf("user", "assistant"), history.messages!!.map { it.role })
        // One question was sent since the account was created, so the count is 1.
        assertEquals(1, ApiService.checkQuestionReward().questionsCount)

        assertTrue(ApiService.deleteChat(chatId!!).success)
        // After deleting, the history call must fail with ApiError.ServerError; the cast fails the
        // test for any other error type.
        val gone = runCatching { ApiService.getChatHistory(chatId!!) }.exceptionOrNull()
        assertEquals(404, (gone as ApiError.ServerError).code)

        assertEquals("Renamed", ApiService.updateProfile(mapOf("name" to "Renamed")).user?.name)
        assertEquals("Renamed", ApiService.getProfile().name)
    }

    @Test
    fun aCancelledStreamDeliversNoFurtherChunk() = runBlocking {
        TestBackend.newAccount()
        var chunks = 0
        launch {
            // cancel() cancels the launched coroutine from inside the first chunk's callback;
            // exactly one counted chunk shows that no later chunk is delivered after that.
            ApiService.streamChat("Tell me a long story about the sea", "chat") { chunks++; cancel() }
        }.join()
        assertEquals(1, chunks)
    }
}
