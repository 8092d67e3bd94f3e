/*
 * Builds the content lambda for a row that shows a claim label, reading the shared claiming flag
 * each time it composes, so changing that state swaps the text without rebuilding the lambda.
 */
package com.ixnonia.ai.ui.rewards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.ui.theme.white

/**
 * Shows "..." while claiming, otherwise the localized "claim" text.
 */
internal fun rewardsClaimLabel(isClaiming: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    if (isClaiming.value) {
        // Bold weight is the only style difference from the idle label, whose color and size are
        // the same.
        Text(
            text = "...",
            color = white,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    } else {
        // The text is looked up by the key "claim" each time this branch composes.
        Text(
            text = AuthManager.localized("claim"),
            color = white,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
