/*
 * Waits 1500 ms, then passes false to setCopiedCode.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetCopiedAfterDelay(copiedCode: MutableState<Boolean>) {
    delay(1500)
    setCopiedCode(copiedCode, false)
}
