/*
 * Checks that crashes are written through CrashLogger and come back on the next start. The first
 * test throws an uncaught exception on a background thread while MainActivity runs. It then
 * relaunches and expects the report, plus a dismiss button that leads to the login screen. The
 * second test makes composition fail inside CrashContent and expects two things: the exception
 * must still reach the caller, and it must be logged under its own tag. Both tests read the crash
 * back through getLastCrash after the failing activity has closed.
 */
package com.ixnonia.ai

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.data.CrashLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.concurrent.thread

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun anUncaughtExceptionIsLoggedAndTheNextStartShowsTheReport() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // join() waits until the thread has died, so the app's handling of the uncaught
            // exception has finished before the scenario closes and the log is read.
            thread { throw IllegalStateException("boom") }.join()
        }
        val crash = CrashLogger.getLastCrash()!!
        assertTrue(crash.contains("TAG: UnhandledCrash") && crash.contains("IllegalStateException: boom"))

        ActivityScenario.launch(MainActivity::class.java).use {
            // substring match, since the report shows more than the message, for example
            // "IllegalStateException: boom".
            rule.onNodeWithText("boom", substring = true).assertExists()
            rule.onNodeWithText("Dismiss and open app").performScrollTo().performClick()
            // The username test tag marks the login screen, so this waits until dismissing has
            // opened it.
            rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("username")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun anExceptionWhileTheNavGraphComposesIsLoggedAndThrownOn() {
        val failing = object : ViewModelStoreOwner {
            // The getter throws on every read, so any composable that asks the provided owner for
            // its store fails during composition.
            override val viewModelStore: ViewModelStore get() = throw IllegalStateException("screen failed")
        }
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            val thrown = runCatching {
                scenario.onActivity {
                    it.setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides failing) { CrashContent(null) } }
                }
            }.exceptionOrNull()
            // The same message proves the composition's exception is passed on to onActivity, not
            // replaced by another one.
            assertEquals("screen failed", thrown?.message)
        }
        val crash = CrashLogger.getLastCrash()!!
        // A failure during composition is logged under MainActivityUI, not under the
        // UnhandledCrash tag of the uncaught case.
        assertTrue(crash.contains("TAG: MainActivityUI") && crash.contains("IllegalStateException: screen failed"))
    }
}
