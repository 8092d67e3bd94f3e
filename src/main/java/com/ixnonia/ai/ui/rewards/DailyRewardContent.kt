/*
 * Renders one daily-reward row inside a Compose column: a status icon, a title and subtitle, an
 * optional coin line and a claim button. The class keeps state objects handed in by its owner and
 * reads them during composition, so a change to any of them recomposes the row. The unclaimed look
 * (gold gift icon, prompt text, button) shows only while both dailyClaimed and claimSuccess are
 * false. Either flag being true switches the row to the green check and "Claimed for today". A
 * click passes the same mutable states and scope that the row reads to RewardsClaimAction.
 */
package com.ixnonia.ai.ui.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.DailyStatusResponse
import com.ixnonia.ai.ui.theme.gold500
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.gray900
import com.ixnonia.ai.ui.theme.green600
import kotlinx.coroutines.CoroutineScope

/**
 * dailyClaimed is only read here, while isClaiming, dailyStatus and claimSuccess are also handed
 * to the click action, so updates it makes to them show up in this row.
 */
class DailyRewardContent(
    private val dailyClaimed: State<Boolean>,
    private val claimSuccess: MutableState<Boolean>,
    private val dailyStatus: MutableState<DailyStatusResponse?>,
    private val isClaiming: MutableState<Boolean>,
    private val scope: CoroutineScope
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column's content
     * lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon
            Box(
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(
                    if (!dailyClaimed.value && !claimSuccess.value) gold500.copy(alpha = 0.12f)
                    else green600.copy(alpha = 0.12f)
                ),
                contentAlignment = Alignment.Center
            ) {
                // Icon and tint use the same unclaimed test as the background, so all three switch
                // together.
                Icon(
                    imageVector = if (!dailyClaimed.value && !claimSuccess.value) Icons.Filled.CardGiftcard else Icons.Filled.Check,
                    contentDescription = "Daily Reward",
                    modifier = Modifier.size(24.dp),
                    tint = if (!dailyClaimed.value && !claimSuccess.value) gold500 else green600
                )
            }
            Spacer(Modifier.width(14.dp))

            // Info
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                Text("Daily Reward", color = gray900, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    if (!dailyClaimed.value && !claimSuccess.value) "Claim your daily coins now!" else "Claimed for today",
                    color = gray500, fontSize = 13.sp
                )
                // Shown whenever a status is present, whether claimed or not; with safeCoins of 10
                // it reads "+10 coins today".
                dailyStatus.value?.let { status ->
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "+${status.safeCoins} coins today",
                        color = gold500, fontSize = 12.sp, fontWeight = FontWeight.Medium
                    )
                }
            }

            if (!dailyClaimed.value && !claimSuccess.value) {
                Button(
                    onClick = RewardsClaimAction(scope, isClaiming, dailyStatus, claimSuccess),
                    enabled = !isClaiming.value,
                    modifier = Modifier,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = gold500
                    )
                ) {
                    // rewardsClaimLabel builds the label from isClaiming, and the result is
                    // invoked with the button's RowScope as its receiver.
                    rewardsClaimLabel(isClaiming)(this)
                }
            }
        }
    }
}
