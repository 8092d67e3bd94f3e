package com.ixnonia.ai.ui.auth

import androidx.navigation.NavOptionsBuilder
import com.ixnonia.ai.ui.navigation.Screen

internal object NavigateToLoginOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(invoke: NavOptionsBuilder) {
        // Pops up to and including the login route, so Back cannot return there.
        invoke.popUpTo(Screen.Login.route, PopUpToInclusive)
    }
}
