/*
 * Emits the share icon, an 8 dp gap and the localized "share_referral_link" label with no layout
 * wrapper of its own. They therefore line up in whatever row the caller composes them into.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnonia.ai.data.AuthManager

/** The label of the referral card's share button. */
@Composable
internal fun ShareReferralButtonContent() {
    Icon(Icons.Filled.Share, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(AuthManager.localized("share_referral_link"), fontWeight = FontWeight.SemiBold)
}
