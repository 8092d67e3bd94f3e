/*
 * Clears the crash logs through CrashLogger, then hides the crash banner through its shared state.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.runtime.MutableState
import com.ixnonia.ai.data.CrashLogger

internal class ClearCrashLogAction(
    private val showCrashBanner: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        CrashLogger.clearAll()
        showCrashBanner.value = false
    }
}
