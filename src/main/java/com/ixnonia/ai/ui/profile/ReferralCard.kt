/*
 * Wraps the referral section in a full-width white card with 18 dp rounded corners and 1 dp
 * elevation. It owns no state of its own. The affiliate code, copied flag, referrals, clipboard,
 * scope and context all come from the caller and go unchanged to ReferralCardContent, so they stay
 * shared with whatever else the caller gives them to.
 */
package com.ixnonia.ai.ui.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.ixnonia.ai.data.ReferralInfo
import com.ixnonia.ai.ui.theme.White
import kotlinx.coroutines.CoroutineScope

/**
 * As an extension of LazyItemScope, it can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.ReferralCard(
    affiliateCode: State<String>,
    clipboardManager: ClipboardManager,
    scope: CoroutineScope,
    copiedCode: MutableState<Boolean>,
    referrals: MutableState<ReferralInfo?>,
    referralLink: String,
    context: Context,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        ReferralCardContent(
            affiliateCode = affiliateCode,
            clipboardManager = clipboardManager,
            scope = scope,
            copiedCode = copiedCode,
            referrals = referrals,
            referralLink = referralLink,
            context = context,
        )
    }
}
