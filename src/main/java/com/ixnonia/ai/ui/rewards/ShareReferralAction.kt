/*
 * Shares the referral link through the Android share sheet. The link comes from the loaded coin
 * settings, or from a fixed registration address when those settings are null.
 */
package com.ixnonia.ai.ui.rewards

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixnonia.ai.data.CoinSettings

/** Action for sharing the referral link via the system share sheet. */
class ShareReferralAction(
    private val context: Context,
    private val coinSettings: MutableState<CoinSettings?>,
    private val affiliateCode: State<String>
) : () -> Unit {
    override fun invoke() {
        // If the settings are still null and the code is ABC, the link is the fixed address ending
        // in ?aff=ABC.
        val link = coinSettings.value?.referralLink(affiliateCode.value)
            ?: "https://app.example/register?aff=${affiliateCode.value}"
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT,
                "Join Northwind and earn rewards! Use my referral code: ${affiliateCode.value}\n$link"
            )
        }
        // createChooser shows the app picker on every share instead of using a remembered default
        // app.
        context.startActivity(Intent.createChooser(shareIntent, "Share Referral Link"))
    }
}
