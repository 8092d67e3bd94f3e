/*
 * Draws the coin balance card for a lazy list item: a rounded blue gradient box that holds a gold
 * coin icon, the balance number and a caption. The balance is read from a State given by the
 * caller, so the card redraws when that state changes. Tapping anywhere on the card calls the
 * supplied callback.
 */
package com.ixnonia.ai.ui.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.ui.theme.blue500
import com.ixnonia.ai.ui.theme.blue600
import com.ixnonia.ai.ui.theme.gold500
import com.ixnonia.ai.ui.theme.white

/**
 * Holds only the tap callback and the balance state from the caller, and keeps no state of its
 * own.
 */
internal class RewardsCoinHeader(
    private val onOpenCoinDetail: () -> Unit,
    private val coins: State<Int>
) {
    @Composable
    fun Content(itemScope: LazyItemScope) {
        with(itemScope) {
            // Modifier order matters here. Clip comes before background so the gradient follows
            // the 20dp corners. Clickable comes before padding so the whole card, padding
            // included, takes taps, and its ripple stays inside the rounded shape.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(Brush.linearGradient(listOf(blue600, blue500)))
                    .clickable(onClick = onOpenCoinDetail)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Filled.MonetizationOn,
                        contentDescription = "Coins",
                        modifier = Modifier.size(44.dp),
                        tint = gold500
                    )
                    Spacer(Modifier.height(10.dp))
                    // Reading coins.value here subscribes this composable to the state, so a new
                    // balance redraws the number. For example, a balance of 120 shows as "120".
                    Text(
                        text = coins.value.toString(),
                        color = white,
                        fontSize = 42.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The 0.8 alpha makes the caption dimmer than the balance above it.
                    Text(
                        text = "Coin Balance",
                        color = white.copy(alpha = 0.8f),
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
