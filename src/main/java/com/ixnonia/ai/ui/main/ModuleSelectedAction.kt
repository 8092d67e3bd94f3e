/*
 * Writes the chosen module into shared Compose state, so every reader of that state sees the new
 * selection.
 */
package com.ixnonia.ai.ui.main

import androidx.compose.runtime.MutableState

import com.ixnonia.ai.data.AIModule

internal class ModuleSelectedAction(
    private val selectedChatModule: MutableState<AIModule>,
) : (AIModule) -> Unit {
    override fun invoke(module: AIModule) {
        selectedChatModule.value = module
    }
}
