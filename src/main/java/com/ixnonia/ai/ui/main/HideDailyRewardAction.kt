/*
 * Sets the given flag to false; DailyRewardClaimedAction is the counterpart that sets such a flag
 * true.
 */
package com.ixnonia.ai.ui.main

import androidx.compose.runtime.MutableState

internal class HideDailyRewardAction(
    private val showDailyReward: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDailyReward.value = false
    }
}
