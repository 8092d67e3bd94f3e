/*
 * Runs one scripted walk through the app, where each stage ends in show(). show() waits for idle,
 * grabs the activity's bitmap on its own thread, prints the texts on screen and saves the image.
 * The Compose clock is held still only for the splash; after that, every step waits on a text or
 * test tag for up to 10 seconds. Registering wins over signing in when both properties are set.
 * The chat and crash steps run after either, or with neither.
 */
package com.ixnonia.ai

import android.graphics.Bitmap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnonia.ai.data.ApiService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.concurrent.thread

/**
 * "Start the app" for a person (scripts/start-app.sh): launches MainActivity under Robolectric,
 * prints what is on screen and saves a PNG of each step. Not a test: `mvn test` skips this name.
 * -Dapp.register=NAME registers, or -Dapp.user=NAME signs in (password: -Dapp.password, default
 * secret1); -Dapp.chat=TEXT then sends TEXT to AI Chat; -Dapp.crash throws an uncaught exception,
 * then starts again.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun show(name: String) {
        rule.waitForIdle()
        var bmp: Bitmap? = null
        // onActivity runs the block before it returns, so bmp is set by the time the !! below
        // reads it.
        scenario.onActivity { bmp = ScreenCapture.screen(it) }
        println("== screen '$name'")
        ScreenCapture.texts(rule).forEach(::println)
        // Prints whatever savePng returns for the image saved under "start-" plus the step name.
        println("== saved ${ScreenCapture.savePng(bmp!!, "start-$name")}")
    }

    /**
     * substring match, so a partial text such as "You asked" finds the whole reply line.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun start() {
        println("backend: ${ApiService.BASE_URL}")
        // With auto-advance off, time moves only when the test advances it, so the screenshot
        // below shows the splash exactly 800 ms after launch.
        rule.mainClock.autoAdvance = false
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.mainClock.advanceTimeBy(800)
        show("splash")
        // Time runs on its own again, so the app can leave the splash and the waits below can
        // succeed.
        rule.mainClock.autoAdvance = true
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("username")).fetchSemanticsNodes().isNotEmpty() }
        show("login")
        val password = System.getProperty("app.password", "secret1")
        // The register block ends in performClick(), which returns a non-null value, so the elvis
        // branch for app.user runs only when app.register is absent.
        System.getProperty("app.register")?.let { user ->
            rule.onNodeWithText("Sign Up").performClick()
            waitFor("Full Name")
            // Each field is found by its label text among nodes that accept text input; scrolling
            // first reaches fields below the fold at this screen size.
            listOf("Full Name" to "New User", "Login Username" to user, "Email" to "$user@example.com",
                "Password" to password, "Confirm Password" to password).forEach { (label, value) ->
                rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)
            }
            rule.onNodeWithText("Create Free Account").performScrollTo().performClick()
            waitFor("Start Exploring")
            show("welcome")
            rule.onNodeWithText("Start Exploring").performClick()
        } ?: System.getProperty("app.user")?.let { user ->
            rule.onNodeWithTag("username").performTextInput(user)
            rule.onNodeWithTag("password").performTextInput(password)
            rule.onNodeWithText("Sign In").performClick()
        }
        // Home is only expected after registering or signing in; without either, the app stays on
        // the login screen.
        if (System.getProperty("app.register") != null || System.getProperty("app.user") != null) {
            waitFor("Home")
            show("main")
        }
        System.getProperty("app.chat")?.let { message ->
            rule.onAllNodes(hasText("OK")).fetchSemanticsNodes().firstOrNull()?.let { rule.onNodeWithText("OK").performClick() }
            rule.onNodeWithText("AI Chat").performClick()
            waitFor("Hello! How can I help you today?")
            rule.onNode(hasSetTextAction()).performTextInput(message)
            rule.onNodeWithContentDescription("Send").performClick()
            // The reply from the server starts with "You asked", so this waits for the streamed
            // answer.
            waitFor("You asked")
            show("chat")
        }
        if (System.getProperty("app.crash") != null) {
            // Joining lets the crash be logged. Closing and relaunching then makes the new
            // activity read the report and show its banner.
            thread { throw IllegalStateException("Crash asked for by -Dapp.crash") }.join()
            scenario.close()
            scenario = ActivityScenario.launch(MainActivity::class.java)
            waitFor("Dismiss and open app")
            show("crash")
        }
    }
}
