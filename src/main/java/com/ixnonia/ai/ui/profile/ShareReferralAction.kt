/*
 * Builds a click handler that joins a fixed invitation, the affiliate code and the referral link
 * into one text and offers it through the system share chooser.
 */
package com.ixnonia.ai.ui.profile

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State

internal fun shareReferralAction(
    referralLink: String,
    context: Context,
    affiliateCode: State<String>,
): () -> Unit = {
    val shareText = "Join Ixnonia AI and earn rewards! Use my referral code: " +
        affiliateCodeOf(affiliateCode) + "\n" + referralLink
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        // With the text/plain type, any app that accepts plain text can appear in the chooser.
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, shareText)
    }
    context.startActivity(Intent.createChooser(shareIntent, "Share Referral Link"))
}
