/*
 * Does the same as OpenCoinDetailAction: sets the given flag to true.
 */
package com.ixnonia.ai.ui.main

import androidx.compose.runtime.MutableState

internal class OpenCoinDetailAltAction(
    private val showCoinDetail: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCoinDetail.value = true
    }
}
