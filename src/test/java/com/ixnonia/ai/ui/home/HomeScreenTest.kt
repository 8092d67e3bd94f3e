/*
 * Drives Home and the coin detail for a freshly registered account on the TestBackend server. The
 * screen height is 1000dp. Each test first calls launchSignedIn(), which creates and signs in the
 * account, waits for MainScreen's daily reward dialog and closes it with OK. The activity is
 * closed after each test, so every test must launch it through launchSignedIn().
 */
package com.ixnonia.ai.ui.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.MainActivity
import com.ixnonia.ai.TestBackend
import com.ixnonia.ai.data.AuthManager
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home, a module's chat and the coin detail, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1000dp")
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun closeApp() = scenario.close()

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun launchSignedIn() {
        TestBackend.newAccount()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waiting for the reward first keeps its dialog from covering the cards clicked below.
        waitFor("+5") // MainScreen's claim of the daily reward
        rule.onNodeWithText("OK").performClick()
    }

    @Test
    fun moduleCardOpensItsChatWhereTheReplyStreamsInAndCreditsCoins() {
        launchSignedIn()
        // The greeting ends with the first name "Test" that newAccount() registers.
        rule.onNodeWithText(", Test", substring = true).assertExists()
        rule.onNodeWithText("AI Finance").performClick()
        waitFor("Let's build your wealth together")
        // Tapping the suggestion sends it as the first message of that module's chat.
        rule.onNodeWithText("Create a monthly budget").performClick()
        waitFor("You asked: \"Create a monthly budget\"", substring = true)
        // registration 10 + daily 5 + per message 2, from the stream's total_coins
        rule.waitUntil(5000) { AuthManager.coins.value == 17 }
    }

    @Test
    fun coinsOpenTheDetailWithWaysToEarnAndTheTransactions() {
        launchSignedIn()
        // The coin balance is found by its content description, not by a text.
        rule.onNodeWithContentDescription("Coin Balance").performClick()
        waitFor("Daily login reward")
        rule.onNodeWithText("Registration bonus").assertExists()
        rule.onNodeWithText("Daily Check-in").assertExists()
        rule.onNodeWithText("+20").assertExists() // referral bonus from the coin settings
        rule.onNodeWithContentDescription("Close").performClick()
        // Closing the detail returns to Home, which shows "AI Modules".
        waitFor("AI Modules")
    }
}
