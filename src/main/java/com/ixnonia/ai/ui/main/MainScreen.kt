/*
 * Lays out the app's main shell: a tab area with a bottom bar, plus a chat view and a coin detail
 * view that each replace the whole shell while open. On entering composition it refreshes the
 * profile and, if the daily reward is still unclaimed, claims it through the API. A successful
 * claim opens a modal overlay showing the amount earned. The coin balance, claim flag and language
 * come from shared flows on AuthManager. Which screen is shown depends only on the remembered
 * local state vars.
 */
package com.ixnonia.ai.ui.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixnonia.ai.data.AIModule
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.ui.chat.ChatScreen
import com.ixnonia.ai.ui.home.HomeScreen
import com.ixnonia.ai.ui.navigation.Screen
import com.ixnonia.ai.ui.profile.ProfileScreen
import com.ixnonia.ai.ui.rewards.CoinDetailSheet
import com.ixnonia.ai.ui.rewards.RewardsScreen
import com.ixnonia.ai.ui.theme.blue500
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.white

@Composable
fun MainScreen(navController: NavHostController? = null) {
    // Kept across recompositions but reset when MainScreen leaves composition, so re-entering
    // starts on HOME.
    var selectedTab by remember { mutableStateOf(AppTab.HOME) }
    val coins by AuthManager.coins.collectAsState()
    val dailyClaimed by AuthManager.dailyClaimed.collectAsState()

    var showDailyReward by remember { mutableStateOf(false) }
    var dailyRewardAmount by remember { mutableStateOf(0) }
    // When non-null, the chat view wins over every other branch below, including the coin detail
    // and the bottom bar.
    var selectedChatModule by remember { mutableStateOf<AIModule?>(null) }
    var showCoinDetail by remember { mutableStateOf(false) }

    // The Unit key makes this run once each time MainScreen enters composition. The claim check
    // happens only after refreshProfile returns.
    LaunchedEffect(Unit) {
        AuthManager.refreshProfile()
        // Auto-claim daily reward if not claimed yet
        if (!dailyClaimed) {
            // The amount is set before the flag, so the overlay never opens showing the previous
            // amount.
            autoClaimDailyReward { amount ->
                dailyRewardAmount = amount
                showDailyReward = true
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
        // The checks run in this order: chat first, then coin detail, then tabs. The bottom bar
        // exists only in the tab branch.
        if (selectedChatModule != null) {
            ChatScreen(selectedChatModule!!, {
                selectedChatModule = null
                // The tab is reset when leaving chat; otherwise the CHAT branch would reopen the
                // chat on the next composition.
                if (selectedTab == AppTab.CHAT) selectedTab = AppTab.HOME
            })
        } else if (showCoinDetail) {
            CoinDetailSheet({ showCoinDetail = false })
        } else {
            Crossfade(targetState = selectedTab, modifier = Modifier.fillMaxSize()) { tab ->
                when (tab) {
                    AppTab.HOME -> HomeScreen({ selectedChatModule = it }, { showCoinDetail = true })
                    // The CHAT tab has no content of its own. Selecting it writes state during
                    // composition, which switches to ChatScreen with the first module. This needs
                    // AIModule.all to be non-empty.
                    AppTab.CHAT -> { selectedChatModule = AIModule.all[0] }
                    AppTab.REWARDS -> RewardsScreen { showCoinDetail = true }
                    // With a null navController the requested route is silently ignored.
                    AppTab.PROFILE -> ProfileScreen { route ->
                        // Log out and account deletion go to Login with nothing left behind it.
                        navController?.navigate(route) { if (route == Screen.Login.route) popUpTo(0) { inclusive = true } }
                    }
                }
            }
            // Declared after the Crossfade so the bar is drawn over the bottom of the tab content.
            Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                BottomNavigationBar(selectedTab, coins) { selectedTab = it }
            }
        }

        // Daily reward dialog overlay — blocks background
        AnimatedVisibility(visible = showDailyReward, enter = fadeIn() + scaleIn(), exit = fadeOut() + scaleOut()) {
            // This overlay is the last child of the outer Box, so it covers whichever branch is
            // showing. The empty click handler absorbs taps meant for the screens beneath it, so
            // the OK button is the only way to close it.
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).clickable { /* consume click */ },
                contentAlignment = Alignment.Center
            ) {
                Surface(
                    modifier = Modifier.padding(horizontal = 40.dp).width(280.dp),
                    shape = RoundedCornerShape(24.dp),
                    color = white
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // An earned value of 10 shows as "+10".
                        Text("+$dailyRewardAmount", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(16.dp))
                        Button(onClick = { showDailyReward = false }) {
                            Text("OK")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a coin pill that jumps to the REWARDS tab, then one button per tab. The caller's callback
 * owns the selection change.
 */
@Composable
private fun BottomNavigationBar(selectedTab: AppTab, coins: Int, onTabSelected: (AppTab) -> Unit) {
    // Observed so the tab labels recompose when the language changes
    AuthManager.selectedLanguage.collectAsState().value
    Column(modifier = Modifier.padding(bottom = 8.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // Coin display
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Brush.horizontalGradient(listOf(Color(0xFFF59E0B), Color(0xFFD97706))))
                .clickable { onTabSelected(AppTab.REWARDS) }
                .padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.MonetizationOn, null, Modifier.size(18.dp), Color.White)
            Spacer(Modifier.width(6.dp))
            Text(coins.toString(), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))

        // Bottom Nav
        Surface(
            modifier = Modifier.padding(horizontal = 24.dp).fillMaxWidth()
                .shadow(8.dp, RoundedCornerShape(30.dp), spotColor = Color.Black.copy(alpha = 0.15f), ambientColor = Color.Black.copy(alpha = 0.15f))
                .clip(RoundedCornerShape(30.dp))
                .background(white),
            color = white
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tabs appear in the enum's declaration order. Only the entry equal to selectedTab
                // gets the blue tint and bold label.
                AppTab.entries.forEach { item ->
                    val isSelected = selectedTab == item
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .clickable { onTabSelected(item) }
                            .padding(horizontal = 16.dp, vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        val tint = if (isSelected) blue500 else gray500
                        // The localized label doubles as the icon's content description for
                        // accessibility services.
                        Icon(item.icon, AuthManager.localized(item.labelKey), Modifier.size(22.dp), tint)
                        Text(AuthManager.localized(item.labelKey), color = tint, fontSize = 10.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
        }
    }
}

/**
 * Runs inside MainScreen's LaunchedEffect. onReward is called only after the new balance is stored
 * and the claim is marked.
 */
private suspend fun autoClaimDailyReward(onReward: (Int) -> Unit) {
    try {
        // The balance is read before the request so the reward can be computed as a difference.
        val before = AuthManager.coins.value
        val response = ApiService.claimDailyReward()
        // A response without a balance changes nothing, like a failure.
        val newCoins = response.coins ?: return
        // Falls back to 5 when the balance did not grow
        val earned = if (newCoins > before) newCoins - before else 5
        // Both updates happen only when the response carries a balance. An early return or an
        // exception leaves the claim unmarked, so the next entry into MainScreen tries again.
        AuthManager.setCoins(newCoins)
        AuthManager.markDailyClaimed()
        onReward(earned)
    } catch (_: Exception) {
        // Silent fail
    }
}
