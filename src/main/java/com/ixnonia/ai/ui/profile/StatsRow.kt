/*
 * Shows three equal-width stat boxes in one row for questions asked, coins earned and referrals,
 * all read from the current user profile state. Each count falls back to "0" when the profile or
 * that field is null, so the row still renders while there is no profile.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnonia.ai.data.UserProfile
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Gold500
import com.ixnonia.ai.ui.theme.Purple600

@Composable
internal fun LazyItemScope.StatsRow(currentUser: State<UserProfile?>) {
    // spacedBy leaves 10 dp between the boxes, and weight(1f) on each box splits the remaining
    // width into thirds.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each box reads currentUser.value itself, so a new profile value recomposes the row with
        // fresh counts.
        StatBox(
            modifier = Modifier.weight(1f),
            value = currentUser.value?.questionsAsked?.toString() ?: "0",
            label = "Questions Asked",
            icon = Icons.Filled.Help,
            iconColor = Blue600,
        )
        StatBox(
            modifier = Modifier.weight(1f),
            value = currentUser.value?.coinsEarnedTotal?.toString() ?: "0",
            label = "Coins Earned",
            icon = Icons.Filled.MonetizationOn,
            iconColor = Gold500,
        )
        StatBox(
            modifier = Modifier.weight(1f),
            value = currentUser.value?.referralCount?.toString() ?: "0",
            label = "Referrals",
            icon = Icons.Filled.People,
            iconColor = Purple600,
        )
    }
}
