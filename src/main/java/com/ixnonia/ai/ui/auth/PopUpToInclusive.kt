/*
 * popUpTo settings that also remove the target destination itself.
 */
package com.ixnonia.ai.ui.auth

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
