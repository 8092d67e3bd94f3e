/*
 * Installs a crash handler once per process, then shows the content built from the last crash text
 * that CrashLogger holds.
 */
package com.ixnonia.ai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixnonia.ai.data.CrashLogger

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An uncaught exception is written to the crash file first, so the next start shows it.
        if (!crashHandlerSet) {
            crashHandlerSet = true
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                CrashLogger.log(throwable)
                previous?.uncaughtException(thread, throwable)
            }
        }
        setContent { CrashContent(CrashLogger.getLastCrash()) }
    }

    private companion object {
        /**
         * Kept in the companion, so it outlasts activity recreation and the handler is not wrapped
         * again on each rotation.
         */
        var crashHandlerSet = false
    }
}
