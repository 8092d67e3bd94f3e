/*
 * Tests the Profile tab. The app's calls go through a StandInProxy that passes them to
 * TestBackend, except those onProfile marks to fail with HTTP 500. Each test creates its account
 * before onProfile, because newAccount() points the base URL at TestBackend and the proxy's
 * constructor then replaces it with its own. Closing the proxy points it back at TestBackend, so
 * calls made after onProfile go straight to the server. Clicks happen without scrolling, on a
 * 2000dp-tall screen.
 */
package com.ixnonia.ai.ui.profile

import android.content.ClipboardManager
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.MainActivity
import com.ixnonia.ai.StandInProxy
import com.ixnonia.ai.TestBackend
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AppLocale
import com.ixnonia.ai.data.AuthManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class ProfileScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Starts the app on the Profile tab; the calls whose paths end in [failing] get HTTP 500.
     * MainScreen's auto-claim always fails, so no reward dialog covers the screen.
     */
    private fun onProfile(vararg failing: String, block: (StandInProxy) -> Unit) =
        StandInProxy { path, _ -> (failing.toList() + "/claim-daily").any { path.endsWith(it) } }.use { proxy ->
            ActivityScenario.launch(MainActivity::class.java).use {
                // One recorded claim-daily call means MainScreen's claim has already failed, so no
                // later dialog appears after switching tabs.
                rule.waitUntil(10_000) { proxy.count("/claim-daily") == 1 }
                rule.onNodeWithText("Profile").performClick()
                waitFor(hasText("Referral Program"))
                block(proxy)
            }
        }

    @Test
    fun copyPutsTheCodeOnTheClipboardAndALanguageRelabelsTheBottomBar() {
        val account = TestBackend.newAccount()
        onProfile {
            rule.onNodeWithText(account.user.email).assertExists()
            rule.onNodeWithContentDescription("Copy").performClick()
            // The clipboard is read from the application context's ClipboardManager.
            val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
            assertEquals(account.user.affiliateCode, clip.getItemAt(0).text.toString())

            // Tapping the Korean option sets the language; the bottom bar then shows the koStrings
            // labels and no English "Profile".
            rule.onNodeWithText("한국어").performClick()
            assertEquals("ko", AuthManager.selectedLanguage.value)
            waitFor(hasText(AppLocale.koStrings.getValue("profile")))
            rule.onNodeWithText(AppLocale.koStrings.getValue("rewards")).assertExists()
            rule.onNodeWithText("Profile").assertDoesNotExist()
        }
    }

    @Test
    fun contactSupportWritesAnEmail_andWithNoEmailAppShowsTheAddress() {
        TestBackend.newAccount()
        onProfile {
            rule.onNodeWithText("Help & Support").performClick()
            // nextStartedActivity returns the intent the click tried to start, here a SENDTO
            // mailto intent.
            val email = shadowOf(context as Application).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, email.action)
            assertEquals("mailto:support@app.example", email.dataString)

            // With activity checks on, starting an intent no activity handles throws, so the
            // second tap shows a toast with the support address instead.
            shadowOf(context as Application).checkActivities(true)
            rule.onNodeWithText("Help & Support").performClick()
            assertEquals("support@app.example", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun privacyOpensTheLegalPageAndBackReturns() {
        TestBackend.newAccount()
        onProfile {
            rule.onNodeWithText("Privacy Policy").performClick()
            // The legal page's text shows once it has opened.
            waitFor(hasText("They are not sold", substring = true))
            rule.onNodeWithContentDescription("Back").performClick()
            waitFor(hasText("AI Modules"))
        }
    }

    @Test
    fun deleteAccountCallsTheServerAndLandsOnLogin() {
        val account = TestBackend.newAccount()
        onProfile { proxy ->
            rule.onNodeWithText("Delete Account").performClick()
            rule.onNodeWithText(AppLocale.enStrings.getValue("delete_account_confirm_text")).assertExists()
            rule.onNodeWithText("Delete").performClick()
            // Deleting ends on the login screen, marked by the username tag.
            waitFor(hasTestTag("username"))
            // Exactly one delete request went through the proxy.
            assertEquals(1, proxy.count("/delete-account"))
            assertFalse(AuthManager.isLoggedIn)
        }
        // By now the proxy is closed and calls go straight to TestBackend; signing in with the
        // deleted account must fail.
        assertTrue(runCatching { runBlocking { ApiService.login(account.email, account.password) } }.isFailure)
    }

    @Test
    fun aFailedDeleteKeepsTheAccountSignedIn() {
        TestBackend.newAccount()
        // Only the delete call fails here, besides the always-failing claim-daily.
        onProfile("/delete-account") { proxy ->
            rule.onNodeWithText("Delete Account").performClick()
            rule.onNodeWithText("Delete").performClick()
            // The Delete Account row becomes enabled again once the failed request has ended.
            waitFor(hasText("Delete Account") and isEnabled())
            assertEquals(1, proxy.count("/delete-account"))
            assertTrue(AuthManager.isLoggedIn)
        }
    }

    @Test
    fun logOutLandsOnLoginAndTheNextStartToo() {
        TestBackend.newAccount()
        onProfile {
            rule.onNodeWithText("Log Out").performClick()
            rule.onNodeWithText(AppLocale.enStrings.getValue("logout_confirm_message")).assertExists()
            // Both the row and the dialog's button read "Log Out"; the dialog ancestor selects the
            // button.
            rule.onNode(hasText("Log Out") and hasAnyAncestor(isDialog())).performClick()
            waitFor(hasTestTag("username"))
        }
        // A new start reads the stored session again.
        AuthManager.init(context)
        // The stored session is gone, so the new start opens on Login.
        ActivityScenario.launch(MainActivity::class.java).use { waitFor(hasTestTag("username")) }
    }
}
