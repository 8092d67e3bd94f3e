/*
 * Copies the current crash report text to the clipboard as an AnnotatedString.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class CopyCrashReportAction(
    private val clipboardManager: ClipboardManager,
    private val crashReportText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The state is read when the action runs, so the latest report text is copied.
        clipboardManager.setText(AnnotatedString(crashReportText.value))
    }
}
