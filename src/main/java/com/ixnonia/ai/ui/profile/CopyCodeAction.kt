/*
 * Builds a click handler that puts the affiliate code from affiliateCodeOf on the clipboard,
 * passes true to setCopiedCode, and then launches resetCopiedAfterDelay in the given scope.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun copyCodeAction(
    clipboardManager: ClipboardManager,
    scope: CoroutineScope,
    affiliateCode: State<String>,
    copiedCode: MutableState<Boolean>,
): () -> Unit = {
    clipboardManager.setText(AnnotatedString(affiliateCodeOf(affiliateCode)))
    setCopiedCode(copiedCode, true)
    scope.launch { resetCopiedAfterDelay(copiedCode) }
}
