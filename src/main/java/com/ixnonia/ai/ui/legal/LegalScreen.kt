/*
 * Shows a static legal page: a top row with a back button and a localized title, then a scrolling
 * body chosen by the type string. Only "privacy" selects the privacy text; any other value,
 * including NavGraph's "terms" fallback, selects the terms. Going back is left entirely to onBack.
 */
package com.ixnonia.ai.ui.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import com.ixnonia.ai.ui.theme.White

/**
 * The body texts are fixed English constants that are not passed through AuthManager.localized, so
 * they read the same in every selected language while the title is translated.
 */
private const val PRIVACY_TEXT = "Ixnonia AI keeps the account details you give (name, username, email), your coin " +
    "balance and your conversations so the app can work. They are not sold to anyone. You can delete your " +
    "account and its data at any time from your profile."

private const val TERMS_TEXT = "By using Ixnonia AI you agree to use it lawfully and not to abuse the service. AI " +
    "answers may be wrong and are no professional advice. Coins have no cash value until withdrawn under the " +
    "rules shown in the app, which may change."

/** Privacy policy for type "privacy", terms of service for any other type. */
@Composable
fun LegalScreen(type: String, onBack: () -> Unit) {
    val isPrivacy = type == "privacy"
    // statusBarsPadding keeps the back button and title below the system status bar.
    Column(modifier = Modifier.fillMaxSize().background(White).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = AuthManager.localized("back"), tint = Gray900)
            }
            Text(
                AuthManager.localized(if (isPrivacy) "privacy_policy" else "terms_of_service"),
                color = Gray900,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Only the body scrolls, and the title row stays in place. verticalScroll comes before
        // padding, so the 20 dp padding is inside the scrolled content and moves with the text.
        Text(
            if (isPrivacy) PRIVACY_TEXT else TERMS_TEXT,
            color = Gray500,
            fontSize = 14.sp,
            lineHeight = 22.sp,
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp)
        )
    }
}
