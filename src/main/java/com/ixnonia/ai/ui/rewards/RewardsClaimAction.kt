package com.ixnonia.ai.ui.rewards

import androidx.compose.runtime.MutableState
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.DailyStatusResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so an instance can be passed where a click lambda is expected.
 */
internal class RewardsClaimAction(
    private val scope: CoroutineScope,
    private val isClaiming: MutableState<Boolean>,
    private val dailyStatus: MutableState<DailyStatusResponse?>,
    private val claimSuccess: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isClaiming.value = true
            try {
                // The balance before the claim, to work out how many coins the backend granted.
                val oldCoins = AuthManager.coins.value
                val result = ApiService.claimDailyReward()
                // A missing coins field keeps the balance as it was.
                val totalCoins = result.coins ?: oldCoins
                AuthManager.setCoins(totalCoins)
                AuthManager.markDailyClaimed()
                // Example: 100 coins before and 110 returned gives a reward of 10.
                val reward = totalCoins - oldCoins
                // When the difference is not positive, 5 is shown as the reward.
                dailyStatus.value = DailyStatusResponse(
                    success = true,
                    claimed = true,
                    coins = if (reward > 0) reward else 5,
                    questionsCount = dailyStatus.value?.questionsCount
                )
                claimSuccess.value = true
            } catch (e: Exception) { }
            // Reached after success and after a caught exception, so the flag is cleared in both
            // cases.
            isClaiming.value = false
        }
    }
}
