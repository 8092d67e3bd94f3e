package com.ixnonia.ai.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixnonia.ai.ui.theme.Gray400

/**
 * The icon shows what a tap will do: a crossed-out eye while the password is visible. The
 * description names the same action for screen readers. Reading the state here recomposes the
 * icon when it changes.
 */
internal class PasswordVisibilityIcon(private val showPasswordState: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (getShowPassword(showPasswordState)) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (getShowPassword(showPasswordState)) "Hide password" else "Show password",
            tint = Gray400
        )
    }
}
