/*
 * Builds the profile tab: a header with name, email and coin total, then stats, a referral card, a
 * settings card (language picker, help, legal links, logout) and account deletion. User, coins,
 * affiliate code and language are collected from AuthManager. Referrals and coin settings are
 * fetched once on entry into remembered state; a failed fetch leaves null or the CoinSettings()
 * default. Navigation goes out through onNavigate with route strings from Screen. Logout and
 * deletion each confirm in an AlertDialog drawn outside the list. Deletion calls the API before
 * logging out, and a failed request keeps the user on this screen.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.CoinSettings
import com.ixnonia.ai.data.ReferralInfo
import com.ixnonia.ai.ui.navigation.Screen
import com.ixnonia.ai.ui.theme.Blue50
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Gold500
import com.ixnonia.ai.ui.theme.Gray400
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import com.ixnonia.ai.ui.theme.Red500
import com.ixnonia.ai.ui.theme.White
import com.ixnonia.ai.ui.theme.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The language codes AppLocale knows, with their own names. */
private val LANGUAGES = listOf("en" to "English", "vn" to "Tiếng Việt", "ko" to "한국어", "ch" to "中文")

/**
 * onNavigate receives complete route strings, for example "legal/terms" from
 * Screen.Legal.createRoute or Screen.Login.route.
 */
@Composable
fun ProfileScreen(onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // currentUser and affiliateCode are kept as State objects rather than delegated values, so
    // they can be passed whole to StatsRow and ReferralCard, which read them there.
    val currentUser = AuthManager.currentUser.collectAsState()
    val coins by AuthManager.coins.collectAsState()
    val affiliateCode = AuthManager.affiliateCode.collectAsState()
    val language by AuthManager.selectedLanguage.collectAsState()

    // copiedCode, referrals, isDeletingAccount and showDeleteDialog stay as MutableState objects
    // because they are handed to child composables that read or set them. coinSettings and
    // showLogoutDialog are only used in this function, so they are delegated.
    val copiedCode = remember { mutableStateOf(false) }
    val referrals = remember { mutableStateOf<ReferralInfo?>(null) }
    // Starting from a default CoinSettings() means referralLink always has settings to use, before
    // the fetch finishes or if it fails.
    var coinSettings by remember { mutableStateOf(CoinSettings()) }
    val isDeletingAccount = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    var showLogoutDialog by remember { mutableStateOf(false) }
    // This is created outside the key block below, because state remembered inside that block
    // would be discarded whenever the language changes.
    val listState = rememberLazyListState()

    // The effect runs once per entry and makes two sequential requests. Each request has its own
    // try, so a failed referral fetch does not stop the coin settings fetch. Failures are
    // swallowed and leave null or the default settings in place.
    LaunchedEffect(Unit) {
        try { referrals.value = ApiService.getReferrals() } catch (_: Exception) { }
        try { coinSettings = ApiService.getCoinSettings() } catch (_: Exception) { }
    }

    // Rebuilt when the language changes, so every label is looked up again; the scroll position stays.
    key(language) {
        LazyColumn(
            Modifier.fillMaxSize().background(background),
            state = listState,
            contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 100.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Empty strings are shown while there is no user, so the header still lays
                    // out.
                    Text(currentUser.value?.name ?: "", color = Gray900, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(currentUser.value?.email ?: "", color = Gray500, fontSize = 14.sp)
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.MonetizationOn, null, tint = Gold500, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        // The total is followed by the localized word; a balance of 250 shows "250
                        // " plus the "coins" text.
                        Text("$coins ${AuthManager.localized("coins")}", color = Gray900, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            item { StatsRow(currentUser) }
            item {
                // The referral link is rebuilt on each recomposition from the current coin
                // settings and affiliate code, so it switches from the defaults to the fetched
                // settings once they arrive.
                ReferralCard(affiliateCode, clipboard, scope, copiedCode, referrals, coinSettings.referralLink(affiliateCode.value), context)
            }
            item {
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(AuthManager.localized("language"), color = Gray900, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(10.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each chip has weight 1f, so the four languages share the row width
                            // equally, and maxLines = 1 keeps each name on one line. A chip is
                            // highlighted when its code equals the collected language. Tapping a
                            // chip only calls setSelectedLanguage; the highlight moves once
                            // selectedLanguage emits the new code.
                            LANGUAGES.forEach { (code, name) ->
                                val selected = language == code
                                Text(
                                    name,
                                    color = if (selected) White else Gray900,
                                    fontSize = 13.sp, textAlign = TextAlign.Center, maxLines = 1,
                                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                                        .background(if (selected) Blue600 else Blue50)
                                        .clickable { AuthManager.setSelectedLanguage(code) }
                                        .padding(vertical = 8.dp),
                                )
                            }
                        }
                    }
                    // These rows sit in the same card below the language block. The help row's
                    // action comes from contactSupportAction(context), while the legal rows
                    // navigate with a type of "terms" or "privacy".
                    SettingsRow(Icons.Filled.Help, AuthManager.localized("help_support"), onClick = contactSupportAction(context))
                    SettingsRow(Icons.Filled.Description, AuthManager.localized("terms_of_service")) {
                        onNavigate(Screen.Legal.createRoute("terms"))
                    }
                    SettingsRow(Icons.Filled.PrivacyTip, AuthManager.localized("privacy_policy")) {
                        onNavigate(Screen.Legal.createRoute("privacy"))
                    }
                    // This row only opens the confirmation dialog; logging out happens in the
                    // dialog's confirm button.
                    SettingsRow(Icons.AutoMirrored.Filled.Logout, AuthManager.localized("logout"), Red500) { showLogoutDialog = true }
                }
            }
            // DeleteAccountItem shares isDeletingAccount and showDeleteDialog with the delete
            // dialog below, which is shown only while showDeleteDialog is true.
            item { DeleteAccountItem(isDeletingAccount, showDeleteDialog) }
        }
    }

    // The dialogs are drawn after the list and outside the key block, so they do not depend on
    // which items are composed. Confirming closes the dialog, logs out and then navigates to
    // login.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    AuthManager.logout()
                    onNavigate(Screen.Login.route)
                }) { Text(AuthManager.localized("logout"), color = Red500) }
            },
            dismissButton = { TextButton(onClick = { showLogoutDialog = false }) { Text(AuthManager.localized("cancel")) } },
            text = { Text(AuthManager.localized("logout_confirm_message")) },
        )
    }

    // Confirming closes the dialog and sets isDeletingAccount before the request starts;
    // dismissing or cancelling only closes the dialog.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog.value = false
                    isDeletingAccount.value = true
                    // The navigation after the request must happen on the main thread.
                    scope.launch(Dispatchers.Main) {
                        // Logout and navigation run only if deleteAccount returns without
                        // throwing; any exception leaves the session as it was.
                        try {
                            ApiService.deleteAccount()
                            AuthManager.logout()
                            onNavigate(Screen.Login.route)
                        } catch (_: Exception) {
                            // The account stays signed in; the button is usable again.
                            isDeletingAccount.value = false
                        }
                    }
                }) { Text(AuthManager.localized("delete"), color = Red500) }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text(AuthManager.localized("cancel")) } },
            title = { Text(AuthManager.localized("delete_account"), fontWeight = FontWeight.Bold) },
            text = { Text(AuthManager.localized("delete_account_confirm_text")) },
        )
    }
}

/**
 * tint colours both the icon and the title, for example Red500 for logout, while the chevron stays
 * Gray400. Clickable comes before padding, so the whole padded row responds to taps.
 */
@Composable
private fun SettingsRow(icon: ImageVector, title: String, tint: Color = Gray900, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = tint, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(title, color = tint, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Icon(Icons.Filled.ChevronRight, null, tint = Gray400, modifier = Modifier.size(20.dp))
    }
}
