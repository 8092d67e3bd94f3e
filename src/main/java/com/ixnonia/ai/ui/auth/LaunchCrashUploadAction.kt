/*
 * Starts a crash upload in the given scope so a plain callback can trigger suspending work.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchCrashUploadAction(
    private val scope: CoroutineScope,
    private val crashReportText: MutableState<String>,
    private val showCrashBanner: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Returns at once; the result of the upload is not awaited here.
        scope.launch {
            UploadCrashReportAction(crashReportText, showCrashBanner).invoke()
        }
    }
}
