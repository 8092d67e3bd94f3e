/*
 * Robolectric Compose tests drive the Rewards screen of MainActivity against TestBackend, through
 * a StandInProxy that answers chosen requests with HTTP 500. Each test first creates an account.
 * onRewards then launches the app and waits until MainScreen's claim-daily call has passed through
 * the proxy. It opens the Rewards tab and waits for the history header before running the test
 * body. The assertions check both on-screen text and the balance held in AuthManager.coins.
 */
package com.ixnonia.ai.ui.rewards

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.MainActivity
import com.ixnonia.ai.StandInProxy
import com.ixnonia.ai.TestBackend
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.CrashLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so the whole list is composed at once (a width qualifier would freeze the withdraw dialog: robolectric#8460). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2400dp")
class RewardsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Polls for up to 10 seconds until at least one node matches; if none appears in time,
     * waitUntil throws and the test fails.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Starts the app on the Rewards tab. MainScreen's auto-claim (the first claim-daily) fails,
     * so the Rewards screen's own claim is the one tested; the calls whose paths end in [failing] get HTTP 500.
     */
    private fun onRewards(failing: String? = null, block: (ActivityScenario<MainActivity>, StandInProxy) -> Unit) =
        StandInProxy { path, nth -> path.endsWith("/claim-daily") && nth == 1 || failing != null && path.endsWith(failing) }.use { proxy ->
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                rule.waitUntil(10_000) { proxy.count("/claim-daily") == 1 }
                rule.onNodeWithText("Rewards").performClick()
                // The history header shows that the Rewards screen has composed, so the body can
                // find its nodes without waiting again.
                waitFor(hasText("TRANSACTION HISTORY"))
                block(scenario, proxy)
            }
        }

    @Test
    fun claimCreditsTheBalanceAndHidesTheButtonAndShareSendsTheCode() {
        // The new account is signed in, so it starts with the 10 coins given for registering,
        // which the first assertion checks.
        val account = TestBackend.newAccount()
        onRewards { scenario, _ ->
            assertEquals(10, AuthManager.coins.value)
            // The auto-claim failed, so this Claim is the first one to succeed; it raises the
            // balance from 10 to 15.
            rule.onNodeWithText("Claim").performClick()
            waitFor(hasText("Claimed for today"))
            rule.onNodeWithText("Claim").assertDoesNotExist()
            rule.onNodeWithText("Claimed Today").assertExists()
            // The balance text updates asynchronously after the claim, so the test waits for "15"
            // before it reads AuthManager.
            waitFor(hasText("15"))
            assertEquals(15, AuthManager.coins.value)

            rule.onNodeWithText("Share to Earn").performClick()
            // Share to Earn starts a chooser. The ACTION_SEND intent it wraps must carry text
            // containing this account's affiliate code.
            scenario.onActivity {
                val chooser = shadowOf(it).nextStartedActivity
                val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                assertEquals(Intent.ACTION_SEND, send.action)
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(account.user.affiliateCode!!))
            }
        }
    }

    @Test
    fun aFailedRequestOnOpeningLeavesTheScreenUp() {
        TestBackend.newAccount()
        // Only /referral fails. Exactly one request shows it was not retried, and a null last
        // crash shows the failure was not logged as a crash.
        onRewards("/referral") { _, proxy ->
            assertEquals(1, proxy.count("/referral"))
            assertNull(CrashLogger.getLastCrash())
        }
    }

    @Test
    fun withdrawalNeedsTheMinimumDebitsTheBalanceAndShowsInHistory() {
        val account = TestBackend.newAccount()
        // 10 for registering and 20 for each of five referrals.
        repeat(5) { TestBackend.newAccount(signIn = false, referralCode = account.user.affiliateCode) }
        // The balance of 110 is 10 + 5 × 20. History has one +10 row and five +20 rows.
        onRewards { _, proxy ->
            assertEquals(110, AuthManager.coins.value)
            rule.onNodeWithText("+10").assertExists()
            assertEquals(5, rule.onAllNodes(hasText("+20")).fetchSemanticsNodes().size)

            rule.onNodeWithText("Withdraw Now").performClick()
            rule.onNodeWithText("Enter amount").performTextInput("99")
            rule.onNodeWithText("Wallet address").performTextInput("0x123")
            // With 99 the button stays disabled, and with 100 it becomes enabled, so 100 is the
            // smallest amount that can be submitted.
            rule.onNodeWithText("Submit Request").assertIsNotEnabled()

            // The server refuses the address: the dialog stays open with what was typed.
            rule.onNodeWithText("Enter amount").performTextReplacement("100")
            rule.onNodeWithText("Submit Request").assertIsEnabled().performClick()
            // Waits for the single /withdraw call while the dialog is still present. The typed
            // address is kept and the balance stays at 110.
            rule.waitUntil(10_000) {
                proxy.count("/withdraw") == 1 && rule.onAllNodes(hasText("Submit Request")).fetchSemanticsNodes().isNotEmpty()
            }
            rule.onNodeWithText("0x123").assertExists()
            assertEquals(110, AuthManager.coins.value)

            // The 42-character address ("0x" plus 40 hex digits) is accepted. The balance drops to
            // 110 − 100 = 10, a −100 row appears and the dialog closes.
            rule.onNodeWithText("0x123").performTextReplacement("0x" + "ab".repeat(20))
            rule.onNodeWithText("Submit Request").performClick()
            waitFor(hasText("-100"))
            rule.onNodeWithText("Submit Request").assertDoesNotExist()
            assertEquals(10, AuthManager.coins.value)
        }
    }
}
