/*
 * Navigation options that pop the back stack to the Login route, including Login itself if
 * PopUpToInclusive is true.
 */
package com.ixnonia.ai.ui.auth

import androidx.navigation.NavOptionsBuilder
import com.ixnonia.ai.ui.navigation.Screen

internal object NavigateToLoginOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Login.route, PopUpToInclusive)
    }
}
