/*
 * Flips the shared confirm-password visibility flag, so repeated calls alternate between showing
 * and hiding.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.runtime.MutableState

internal class ToggleConfirmPasswordVisibility(private val showConfirmPassword: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showConfirmPassword.value = !showConfirmPassword.value
    }
}
