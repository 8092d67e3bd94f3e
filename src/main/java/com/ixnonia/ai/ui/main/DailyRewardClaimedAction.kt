/*
 * Records a claimed amount and raises a visibility flag, both in Compose state that readers
 * observe.
 */
package com.ixnonia.ai.ui.main

import androidx.compose.runtime.MutableState

internal class DailyRewardClaimedAction(
    private val dailyRewardAmount: MutableState<Int>,
    private val showDailyReward: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(amount: Int) {
        dailyRewardAmount.value = amount
        // Nothing here clears the flag; it stays true until another writer resets it.
        showDailyReward.value = true
    }
}
