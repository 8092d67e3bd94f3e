/*
 * Tests the AI Chat screen against a MockWebServer whose dispatcher answers by path. Each chat
 * request's body is recorded, and the next queued reply is served, or HTTP 500 when the queue is
 * empty. Before each test, a signed-in session is stored, MainActivity is launched and the chat is
 * opened; afterwards, the activity and server are closed. Replies are built by sse() as
 * server-sent events ending in a [DONE] line.
 */
package com.ixnonia.ai.ui.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.MainActivity
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.UserProfile
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The chat of "AI Chat" against a MockWebServer: chat_id kept, new chat, rewards, error banner. */
@RunWith(AndroidJUnit4::class)
class ChatScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = MockWebServer()
    /**
     * Bodies in arrival order; the dispatcher runs on server threads, hence a thread-safe list.
     */
    private val chatBodies = CopyOnWriteArrayList<String>()
    /**
     * One reply is taken per chat request, so a test queues exactly as many as it sends.
     */
    private val chatReplies = ConcurrentLinkedQueue<MockResponse>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun json(body: String) = MockResponse().setBody(body)

    /**
     * For example, sse("a", "b") gives "data: a\n\ndata: b\n\ndata: [DONE]\n\n".
     */
    private fun sse(vararg events: String) = MockResponse().setHeader("Content-Type", "text/event-stream")
        .setBody(events.joinToString("") { "data: $it\n\n" } + "data: [DONE]\n\n")

    private fun waitFor(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        // Send shows again once the previous reply's job has ended.
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Send").performClick()
    }

    @Before
    fun openChat() {
        server.dispatcher = object : Dispatcher() {
            // The profile reports 3 coins and the question-reward check reports 99; any other path
            // gets 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/api/mobile/profile" -> json("""{"success":true,"user":{"id":1,"name":"Ann","email":"ann@example.com","coins":3}}""")
                "/api/mobile/daily-status" -> json("""{"success":true,"claimed":true}""")
                "/api/mobile/check-question-reward" -> json("""{"questions_count":10,"rewarded":true,"coins":99}""")
                "/api/mobile/chat" -> { chatBodies += request.body.readUtf8(); chatReplies.poll() ?: MockResponse().setResponseCode(500) }
                else -> MockResponse().setResponseCode(404)
            }
        }
        // trimEnd avoids a double slash, since the app's paths start with "/".
        System.setProperty("ixnonia.base.url", server.url("/").toString().trimEnd('/'))
        // Signing in before launch makes the app open on Main, not on Login.
        AuthManager.login("token-1", UserProfile(id = 1, name = "Ann", email = "ann@example.com", coins = 3))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("AI Chat")
        rule.onNodeWithText("AI Chat").performClick()
        waitFor("Hello! How can I help you today?")
    }

    @After
    fun stop() {
        scenario.close()
        server.shutdown()
    }

    @Test
    fun replyStreamsInAndItsChatIdGoesWithTheNextMessageUntilANewChat() {
        // Each stream sends two content pieces and then a reward event; "$it" numbers the replies
        // 0 to 2 so each send's answer can be told apart.
        repeat(3) { chatReplies += sse("""{"content":"Reply ","chat_id":42}""", """{"content":"number $it","chat_id":42}""", """{"chat_id":42,"reward_coins":2,"total_coins":5}""") }
        send("first")
        waitFor("Reply number 0")
        waitFor("10 questions today! +5 coins earned!")
        // The balance ends at the 99 from check-question-reward, not at the stream's total_coins
        // of 5.
        assertEquals(99, AuthManager.coins.value)
        send("second")
        waitFor("Reply number 1")
        // "Add" starts a new chat, which drops the chat id kept from the previous reply.
        rule.onNodeWithContentDescription("Add").performClick()
        waitFor("Hello! How can I help you today?")
        send("third")
        waitFor("Reply number 2")
        // Only the second message carries chat_id 42, taken from the first reply's stream; the
        // first and the one after the new chat carry none.
        assertFalse(chatBodies[0].contains("chat_id"))
        assertTrue(chatBodies[1].contains("\"chat_id\":42"))
        assertFalse(chatBodies[2].contains("chat_id"))
    }

    @Test
    fun limitAndOtherFailuresShowInADismissableBanner() {
        // The first send gets 429, which shows the limit text; the second gets 500, which shows
        // the general error.
        chatReplies += MockResponse().setResponseCode(429)
        chatReplies += MockResponse().setResponseCode(500)
        send("one")
        waitFor("Chat limit reached. Please register to continue.")
        rule.onNodeWithContentDescription("Dismiss").performClick()
        // The banner must be gone after Dismiss, before the next send shows another.
        rule.onNodeWithText("Chat limit reached", substring = true).assertDoesNotExist()
        send("two")
        waitFor("Something went wrong. Please try again.")
    }
}
