/*
 * Sends the crash report text through ApiService; the logs are cleared and the banner hidden only
 * when that call returns true.
 */
package com.ixnonia.ai.ui.auth

import android.util.Log
import androidx.compose.runtime.MutableState
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.CrashLogger

internal class UploadCrashReportAction(
    private val crashReportText: MutableState<String>,
    private val showCrashBanner: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            if (ApiService.sendCrashReport(crashReportText.value)) {
                CrashLogger.clearAll()
                showCrashBanner.value = false
            }
        } catch (t: Throwable) {
            Log.e("IxnoniaLogin", "Failed to upload crash", t)
        }
    }
}
