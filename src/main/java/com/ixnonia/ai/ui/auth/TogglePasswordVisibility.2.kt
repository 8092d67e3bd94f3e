package com.ixnonia.ai.ui.auth

import androidx.compose.runtime.MutableState

/**
 * Flips the shared flag; readers of this MutableState recompose on change.
 */
internal class TogglePasswordVisibility(private val showPassword: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPassword.value = !showPassword.value
    }
}
