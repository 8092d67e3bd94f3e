/*
 * Navigation options that pop the back stack through the login route, inclusive, via
 * PopUpToInclusive.
 */
package com.ixnonia.ai.ui.auth

import androidx.navigation.NavOptionsBuilder
import com.ixnonia.ai.ui.navigation.Screen

internal object LoginNavigationOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Login.route, PopUpToInclusive)
    }
}
