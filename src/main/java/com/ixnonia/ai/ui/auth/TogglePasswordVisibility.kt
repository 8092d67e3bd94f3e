package com.ixnonia.ai.ui.auth

import androidx.compose.runtime.MutableState

/**
 * Each call flips the stored flag. As a class, it can be passed where a () -> Unit click handler
 * is expected. Readers of this MutableState recompose on change.
 */
internal class TogglePasswordVisibility(private val showPasswordState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowPassword(showPasswordState, !getShowPassword(showPasswordState))
    }
}
