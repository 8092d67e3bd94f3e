/*
 * Implements the copy button's click handler as a callable object. Each call puts the current code
 * on the clipboard, sets the copied flag, and launches a coroutine in the given scope that clears
 * the flag later.
 */
package com.ixnonia.ai.ui.rewards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Action for copying the affiliate code to the clipboard with visual feedback. */
class CopyCodeAction(
    private val clipboardManager: ClipboardManager,
    private val scope: CoroutineScope,
    private val affiliateCode: State<String>,
    private val copiedCode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        clipboardManager.setText(AnnotatedString(affiliateCode.value))
        copiedCode.value = true
        // Each call starts its own reset coroutine. With clicks at 0 ms and 1000 ms, the first
        // reset clears the flag at 1500 ms.
        scope.launch {
            delay(1500)
            copiedCode.value = false
        }
    }
}
