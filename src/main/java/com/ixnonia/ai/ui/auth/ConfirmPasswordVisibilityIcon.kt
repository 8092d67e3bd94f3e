/*
 * Draws the trailing eye icon for the confirm-password field from a shared Boolean state. While
 * the password is shown it offers the crossed-out eye labelled "Hide"; otherwise it shows the open
 * eye labelled "Show", tinted gray400 in both cases.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixnonia.ai.ui.theme.gray400

/**
 * Because invoke reads showConfirmPassword.value during composition, the icon redraws whenever
 * that state changes.
 */
internal class ConfirmPasswordVisibilityIcon(private val showConfirmPassword: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (showConfirmPassword.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (showConfirmPassword.value) "Hide" else "Show",
            tint = gray400
        )
    }
}
