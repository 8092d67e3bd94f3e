/*
 * Renders the body of a referral card inside a padded column: a heading, the user's code with a
 * copy button, a row of referral stats, and a full-width share button. The code row and the stats
 * row each appear only when their state holds data. Each of those rows brings its own trailing
 * spacer, so a hidden section leaves no gap. affiliateCode is read by the code row, the copy
 * action and the share action, while copiedCode links the copy action to the icon. copyCodeAction
 * and shareReferralAction are called during composition and return the click handlers.
 */
package com.ixnonia.ai.ui.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.ReferralInfo
import com.ixnonia.ai.ui.theme.Blue50
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import kotlinx.coroutines.CoroutineScope

@Composable
fun ColumnScope.ReferralCardContent(
    affiliateCode: State<String>,
    clipboardManager: ClipboardManager,
    scope: CoroutineScope,
    copiedCode: MutableState<Boolean>,
    referrals: MutableState<ReferralInfo?>,
    referralLink: String,
    context: Context
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "Referral Program",
            color = Gray900,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))
        
        // An empty code hides the whole row, copy button included, but the share button below is
        // still drawn.
        if (affiliateCode.value.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Blue50)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Your Referral Code", color = Gray500, fontSize = 11.sp)
                    Text(
                        affiliateCode.value,
                        color = Blue600,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The action and CopyIcon get the same copiedCode state, so whatever the
                // action writes is what the icon shows on the next recomposition.
                IconButton(
                    onClick = copyCodeAction(
                        clipboardManager,
                        scope,
                        affiliateCode,
                        copiedCode
                    ),
                    modifier = Modifier.size(36.dp)
                ) {
                    CopyIcon(
                        copiedCode
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
        }
        
        // Copying the state value into a local lets the null check smart-cast it, which a read
        // through the State property would not allow; while it is null, no stats are drawn.
        val ref = referrals.value
        if (ref != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each count is turned into a string because StatItem takes text; for example, 3
                // total referrals shows as "3".
                StatItem("Total", ref.getTotalReferrals().toString())
                StatItem("Active", ref.getActiveReferrals().toString())
                StatItem("Earned", ref.getCoinsEarned().toString())
            }
            Spacer(Modifier.height(14.dp))
        }
        
        // The share action receives the code's State object rather than its current value, and
        // this button is drawn whether or not a code exists.
        Button(
            onClick = shareReferralAction(
                referralLink,
                context,
                affiliateCode
            ),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Blue600
            )
        ) {
            ShareReferralButtonContent()
        }
    }
}
