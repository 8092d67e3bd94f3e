/*
 * Tap handler that takes focus away from whatever holds it; the tap position is ignored.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class ClearFocusOnTap(
    private val focusManager: FocusManager
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
