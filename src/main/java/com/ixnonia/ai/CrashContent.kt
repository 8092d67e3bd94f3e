/*
 * Shows either a crash report from an earlier run or the app's navigation graph, depending on
 * whether crash text was passed in. The passed text seeds remembered state; dismissing the report
 * clears that state, and the same composable recomposes into NavGraph. Exceptions thrown while
 * composing either branch are logged to Logcat and through CrashLogger, stored in uiCrash, and
 * then rethrown. A separate fallback screen is drawn while uiCrash holds text, and its button
 * clears it.
 */
package com.ixnonia.ai

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import com.ixnonia.ai.data.CrashLogger
import com.ixnonia.ai.ui.navigation.NavGraph

@Composable
fun CrashContent(lastCrash: String?) {
    // The controller is remembered at the top level, outside the branch, so it is created even
    // while the report is showing.
    val navController = rememberNavController()
    // remember has no key, so lastCrash is read only on first composition; a later different
    // argument does not bring the report back.
    var showCrash by remember { mutableStateOf(lastCrash) }
    var uiCrash by remember { mutableStateOf<String?>(null) }

    // Only exceptions thrown while this block composes reach onFailure. Exceptions thrown later in
    // click handlers run outside composition and do not.
    runCatching {
        // For example, lastCrash = "NPE at X" shows the report; after Dismiss, showCrash is null
        // and the next recomposition shows NavGraph.
        if (showCrash != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFFFFBFB))
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(60.dp))
                    Text(
                        "⚠️ APP CRASH REPORT",
                        color = Color(0xFFB91C1C),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "The app closed unexpectedly. Send this to the developer:",
                        color = Color(0xFF6B7280),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(16.dp))
                    // showCrash is a delegated property, so Kotlin cannot smart-cast it after the
                    // null check; the elvis supplies a String.
                    Text(
                        text = showCrash ?: "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFF9FAFB), RoundedCornerShape(8.dp))
                            .padding(12.dp),
                        color = Color(0xFF374151),
                        fontSize = 11.sp
                    )
                    Spacer(Modifier.height(24.dp))
                    // This button is the only way out of the report, and the crash text is not
                    // kept anywhere else in this function after it is cleared.
                    TextButton(
                        onClick = { showCrash = null }
                    ) {
                        Text("Dismiss and open app", color = Color(0xFF006048))
                    }
                }
            }
        } else {
            NavGraph(navController = navController)
        }
    }.onFailure { e ->
        Log.e("MainActivity", "UI CRASH", e)
        CrashLogger.log(e, "MainActivityUI")
        // For an IllegalStateException with message "boom", this gives "Crash:
        // IllegalStateException\nboom"; a null message is written as "null".
        uiCrash = "Crash: ${e::class.simpleName}\n${e.message}"
        // A composition cannot go on past an exception thrown inside it (the runtime fails with an
        // internal error instead), so it is thrown on: the crash is logged and the next start shows it.
        throw e
    }

    // This fallback is emitted after the runCatching block and only while uiCrash holds text.
    if (uiCrash != null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("⚠️", fontSize = 48.sp)
                Text("Something went wrong", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(uiCrash ?: "", color = Color(0xFF6B7280), fontSize = 11.sp)
                Spacer(Modifier.height(16.dp))
                // Restart only clears uiCrash; it leaves showCrash and the navigation controller
                // unchanged.
                TextButton(
                    onClick = { uiCrash = null }
                ) {
                    Text("Restart")
                }
            }
        }
    }
}
