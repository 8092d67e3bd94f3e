/*
 * Sets the given flag to true; repeated calls leave it true.
 */
package com.ixnonia.ai.ui.main

import androidx.compose.runtime.MutableState

internal class OpenCoinDetailAction(
    private val showCoinDetail: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCoinDetail.value = true
    }
}
