package com.ixnonia.ai.ui.auth

import androidx.navigation.PopUpToBuilder

/**
 * Makes popUpTo also remove the target destination itself from the back stack.
 */
internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(invoke: PopUpToBuilder) {
        invoke.inclusive = true
    }
}
