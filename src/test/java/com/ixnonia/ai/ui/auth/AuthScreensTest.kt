/*
 * Drives Login, Register, the crash banner and the guest chat through MainActivity with Compose
 * test helpers. waitFor polls for up to 20 seconds, click scrolls before clicking, and field finds
 * an editable node by its label. Most tests talk to the TestBackend server. The crash test points
 * the "ixnonia.base.url" property at its own MockWebServer so it can queue status codes, and
 * clears that property afterwards. Tokens are checked against Robolectric's ShadowLog so that no
 * log message contains one.
 */
package com.ixnonia.ai.ui.auth

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.MainActivity
import com.ixnonia.ai.TestBackend
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.CrashLogger
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/** Login, Register, the crash banner and the guest chat, each started from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Exact match unless substring is set.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolling first reaches buttons below the fold at this 891dp screen height.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * hasSetTextAction keeps a label's match to the editable field itself, not to a plain text
     * with the same words.
     */
    private fun field(label: String): SemanticsNodeInteraction = rule.onNode(hasSetTextAction() and hasText(label))

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    private fun assertTokenNotLogged() {
        // A stored token is required (!!); any log message containing its first 10 characters
        // fails the test.
        val token = ApiService.getAuthToken()!!.take(10)
        assertFalse(ShadowLog.getLogs().any { it.msg.contains(token) })
    }

    @Test
    fun wrongThenRightPasswordOpensMain_andTheNextStartStaysSignedIn() {
        // signIn = false leaves the account on the server only, so the app opens on the login
        // screen.
        val account = TestBackend.newAccount(signIn = false)
        launch().use {
            waitFor("Sign In")
            rule.onNodeWithTag("username").performTextInput(account.username)
            rule.onNodeWithTag("password").performTextInput("not-the-password")
            click("Sign In")
            waitFor("Invalid credentials")
            // performTextInput adds to the existing text, so the wrong password is cleared first.
            rule.onNodeWithTag("password").performTextClearance()
            rule.onNodeWithTag("password").performTextInput(account.password)
            click("Sign In")
            waitFor("Home")
            assertTokenNotLogged()
        }
        // A new start, as IxnoniaApp does it: the stored token and user open Main.
        AuthManager.init(ApplicationProvider.getApplicationContext())
        launch().use { waitFor("Home") }
    }

    @Test
    fun registerBlocksAMismatch_thenWithAReferralCodeWelcomesAndOpensMain() {
        // The sponsor only supplies an affiliate code, and the owner's username the screen should
        // show for it.
        val sponsor = TestBackend.newAccount(signIn = false)
        // A fresh username each run, since the server keeps accounts for the whole JVM.
        val name = "reg${System.nanoTime() % 1_000_000}"
        launch().use {
            waitFor("Sign Up")
            click("Sign Up")
            waitFor("Create your account")
            field("Full Name").performTextInput("Ana Maria Lopez")
            field("Login Username").performTextInput(name)
            field("Email").performTextInput("$name@example.com")
            field("Password").performTextInput("secret1")
            field("Confirm Password").performTextInput("secret2")
            click("Create Free Account")
            waitFor("Passwords do not match")
            // Nothing was sent: the same username and email register below without a 422.
            field("Confirm Password").performTextClearance()
            field("Confirm Password").performTextInput("secret1")
            // Typing the code is enough for the screen to look up and name its owner before
            // submitting.
            field("Referral Code (optional)").performTextInput(sponsor.user.affiliateCode!!)
            waitFor("This referral code belongs to @${sponsor.username}")
            click("Create Free Account")
            waitFor("Welcome to Ixnonia AI!")
            assertTokenNotLogged()
            // The welcome screen shows the registration bonus of 10 coins.
            rule.onNodeWithText("+10").assertExists()
            click("Start Exploring")
            waitFor("Home")
        }
    }

    @Test
    fun crashBannerCopies_andSendClearsItOnlyOnHttp200() {
        // Logged before launch, so MainActivity finds a report from a previous run.
        CrashLogger.log(IllegalStateException("boom from the last run"))
        val server = MockWebServer()
        // Responses are served in request order: the first Send gets 500, the second 200.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(200))
        server.start()
        System.setProperty("ixnonia.base.url", server.url("/").toString().trimEnd('/'))
        try {
            launch().use {
                waitFor("Dismiss and open app")
                click("Dismiss and open app")
                // After dismissing, a banner with Copy and Send stays until a report is sent.
                waitFor("Send")
                click("Copy")
                val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
                assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("boom from the last run"))

                click("Send")
                assertEquals("/api/mobile/crash-report", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
                // The pause and idle wait let the failed send reach the UI; the banner and the
                // stored crash must both survive an HTTP 500.
                Thread.sleep(300)
                rule.waitForIdle()
                rule.onNodeWithText("Send").assertExists()
                assertNotNull(CrashLogger.getLastCrash())

                click("Send")
                // Only the 200 response makes Send disappear and clears the stored crash.
                rule.waitUntil(20_000) { rule.onAllNodesWithText("Send").fetchSemanticsNodes().isEmpty() }
                assertNull(CrashLogger.getLastCrash())
            }
        } finally {
            server.shutdown()
            System.clearProperty("ixnonia.base.url")
        }
    }

    @Test
    fun guestChatStreamsReplies_andAtTheLimitPromptsToRegister() {
        // No account: the chat runs as a guest against the TestBackend server.
        TestBackend.use()
        launch().use {
            waitFor("Try Ixnonia AI for Free")
            click("Try Ixnonia AI for Free")
            // A guest starts with 3 free questions, and the suggestion tap below uses one.
            waitFor("3 free left")
            click("Explain quantum computing")
            waitFor("You asked: \"Explain quantum computing\"", substring = true)
            waitFor("2 free left")
            // Three more questions go out: the counter drops to 1, then 0, and the third send at 0
            // stays at 0 and brings up the register prompt.
            for (left in listOf(1, 0, 0)) {
                rule.onNode(hasSetTextAction()).performTextInput("question for $left left")
                // Send may be disabled while the previous reply streams; runCatching turns the
                // failed enabled-assertion into false so the wait keeps polling.
                rule.waitUntil(20_000) { runCatching { rule.onNodeWithContentDescription("Send").assertIsEnabled() }.isSuccess }
                rule.onNodeWithContentDescription("Send").performClick()
                waitFor("$left free left")
            }
            waitFor("You're Loving Ixnonia AI!")
            // The prompt leads into the registration screen.
            rule.onNodeWithText("Sign Up Free").performClick()
            waitFor("Create your account")
        }
    }
}
