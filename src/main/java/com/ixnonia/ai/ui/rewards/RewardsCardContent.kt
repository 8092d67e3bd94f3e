/*
 * Renders a rewards card with up to three parts: a copyable referral code row, shown only when the
 * code is non-empty; a three-figure stats row, shown only once referral info is present; and a
 * share button that is always shown. All state comes from the caller. The copy button sets
 * copiedCode for two seconds in the caller's scope. The share button builds its text from the coin
 * settings or a fixed fallback, then opens the system share chooser.
 */
package com.ixnonia.ai.ui.rewards

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.CoinSettings
import com.ixnonia.ai.data.ReferralInfo
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import com.ixnonia.ai.ui.theme.Purple600
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller owns every state object; this function only reads them, except copiedCode, which the
 * copy button writes.
 */
@Composable
internal fun RewardsCardContent(
    affiliateCode: State<String>,
    clipboardManager: ClipboardManager,
    scope: CoroutineScope,
    copiedCode: MutableState<Boolean>,
    referrals: MutableState<ReferralInfo?>,
    context: Context,
    coinSettings: MutableState<CoinSettings?>
) {

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (affiliateCode.value.isNotEmpty()) {
                // Copyable referral code row
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("Your Code: ", color = Gray500, fontSize = 14.sp)
                    Text(affiliateCode.value, fontWeight = FontWeight.Bold, color = Gray900, fontSize = 14.sp)
                    Spacer(Modifier.weight(1f))
                    // Copies the code first, then raises the flag in a coroutine on the passed
                    // scope and lowers it after 2000 ms, so the confirmation lasts about two
                    // seconds.
                    IconButton(onClick = { clipboardManager.setText(AnnotatedString(affiliateCode.value)); scope.launch { copiedCode.value = true; delay(2000); copiedCode.value = false } }, modifier = Modifier.size(32.dp)) {
                        // Swaps the icon for a green check and "Copied!" label while the flag is
                        // true.
                        if (copiedCode.value) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.CheckCircle, null, tint = Color(0xFF10B981), modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(2.dp))
                                Text("Copied!", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color(0xFF10B981))
                            }
                        } else {
                            Icon(Icons.Default.ShoppingCart, null, tint = Gray500, modifier = Modifier.size(16.dp))
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            referrals.value?.let { ref ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                    // Null fields show as 0, so a null referralCount renders "0" rather than
                    // "null".
                    StatItem("${ref.referralCount ?: 0}", "Total")
                    // "Active" counts the entries in the referrals list, not a separate field, and
                    // shows 0 when the list is null.
                    StatItem("${ref.referrals?.size ?: 0}", "Active")
                    StatItem("${ref.totalEarnings ?: 0}", "Coins Earned")
                }
                Spacer(Modifier.height(14.dp))
            }

            // The settings text is used only when referral_msg_found is exactly true and
            // referral_share_text is non-empty; null settings or a false or null flag fall through
            // to the fallback.
            Button(onClick = {
                val shareText = coinSettings.value?.referral_share_text.orEmpty()
                val text = if (coinSettings.value?.referral_msg_found == true && shareText.isNotEmpty()) {
                    // Only "{share_url}" is replaced here, with the code appended as the
                    // referred_by query value; a "{code}" in this text stays as written.
                    shareText
                        .replace("{share_url}", "https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME&referred_by=${affiliateCode.value}")
                } else {
                    // With code "AB12" this yields "Join Ixnonia AI and earn rewards! Use my
                    // referral code: AB12"; an empty code leaves nothing after the colon.
                    FALLBACK_REFERRAL_SHARE_TEXT.fallbackReplace(affiliateCode.value)
                }
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                context.startActivity(Intent.createChooser(intent, "Share to earn coins"))
            }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = Purple600)) {
                Text("Share to Earn", fontWeight = FontWeight.Bold)
            }
        }
}

/** The share text used when the coin settings give none; "{code}" stands for the referral code. */
private const val FALLBACK_REFERRAL_SHARE_TEXT = "Join Ixnonia AI and earn rewards! Use my referral code: {code}"

/**
 * Replaces every occurrence of "{code}", not just the first.
 */
private fun String.fallbackReplace(code: String): String = replace("{code}", code)
