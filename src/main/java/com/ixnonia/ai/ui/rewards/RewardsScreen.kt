/*
 * Renders the rewards screen as one scrolling list: coin balance, the daily claim, ways to earn,
 * referrals, an optional withdrawal section and the latest transactions, plus a withdraw dialog on
 * top. RewardsScreen owns the state. Its local load() fetches daily status, transactions,
 * referrals and coin settings in parallel and writes them into remembered state holders. Those
 * holders are handed to the child cards as State objects, so every card reads the same current
 * values. Balance, claim flag and affiliate code come from AuthManager flows instead of load().
 * Setting isRefreshing to true reruns load(), and load() clears the flag when it finishes.
 */
package com.ixnonia.ai.ui.rewards

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowCircleDown
import androidx.compose.material.icons.filled.ArrowCircleUp
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.CoinSettings
import com.ixnonia.ai.data.CoinTransaction
import com.ixnonia.ai.data.DailyStatusResponse
import com.ixnonia.ai.data.ReferralInfo
import com.ixnonia.ai.ui.theme.Purple600
import com.ixnonia.ai.ui.theme.background
import com.ixnonia.ai.ui.theme.blue500
import com.ixnonia.ai.ui.theme.gold500
import com.ixnonia.ai.ui.theme.gray400
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.gray900
import com.ixnonia.ai.ui.theme.green600
import com.ixnonia.ai.ui.theme.red600
import com.ixnonia.ai.ui.theme.white

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Composable
fun RewardsScreen(
    onOpenCoinDetail: () -> Unit,
) {
    // Coroutines started from this scope by load() and by the withdraw button are cancelled when
    // RewardsScreen leaves composition.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current

    val authCoins by AuthManager.coins.collectAsState()
    val dailyClaimedServer by AuthManager.dailyClaimed.collectAsState()
    // Kept as a State object rather than unwrapped, so ReferralCard and RewardsCardContent read
    // the code themselves and pick up later changes.
    val affiliateCode = AuthManager.affiliateCode.collectAsState()

    // Stays true until the first load() finishes, whether it succeeds or fails, so the skeleton
    // shows only for that first fetch.
    var isLoading by remember { mutableStateOf(true) }
    // These holders are not delegated, so the same objects can be passed to several child cards. A
    // write to one of them through any card is seen by every card that reads it.
    val isClaiming = remember { mutableStateOf(false) }
    val claimSuccess = remember { mutableStateOf(false) }
    val dailyStatus = remember { mutableStateOf<DailyStatusResponse?>(null) }
    var txns by remember { mutableStateOf<List<CoinTransaction>>(emptyList()) }
    val referralInfo = remember { mutableStateOf<ReferralInfo?>(null) }
    val coinSettingsState = remember { mutableStateOf<CoinSettings?>(null) }
    // This is a delegated view of coinSettingsState, so assignments from load() land in the same
    // holder that the referral cards receive.
    var coinSettings by coinSettingsState
    var isRefreshing by remember { mutableStateOf(false) }

    var showWithdrawDialog by remember { mutableStateOf(false) }
    var withdrawAddress by remember { mutableStateOf("") }
    var withdrawAmount by remember { mutableStateOf("") }
    var isWithdrawing by remember { mutableStateOf(false) }
    var withdrawError by remember { mutableStateOf<String?>(null) }
    val copiedCode = remember { mutableStateOf(false) }

    // Starts all four requests at once, then assigns results in a fixed order. If one fails, the
    // others are cancelled and the failure reaches the catch below: the fields not yet assigned
    // keep their previous values. The earlier ones are already updated.
    fun load() {
        scope.launch {
            try {
                coroutineScope {
                    val ds = async { ApiService.dailyStatus() }
                    val txRes = async { ApiService.getCoinTransactions() }
                    val ref = async { ApiService.getReferrals() }
                    val settings = async { ApiService.getCoinSettings() }
                    dailyStatus.value = ds.await()
                    txns = txRes.await()
                    referralInfo.value = ref.await()
                    coinSettings = settings.await()
                }
            } catch (_: Exception) { }
            // These run after a failure too. The list then shows whatever state it already had:
            // empty history and null status or settings on a failed first load.
            isLoading = false
            isRefreshing = false
        }
    }

    // The effect enters composition each time isRefreshing becomes true and runs load() once.
    // load() sets the flag back to false, which removes the effect, so the next true value starts
    // a new run. load() launches in the screen scope, not the effect's coroutine, so removing the
    // effect does not cancel the fetch.
    if (isRefreshing) LaunchedEffect(true) { load() }
    // This is the initial fetch. It runs once each time the screen enters composition.
    LaunchedEffect(Unit) { load() }

    // While settings are null (not loaded yet, or the load failed), the withdrawal section stays
    // visible, its button stays disabled and the minimum reads 0.
    val hideWithdrawal = coinSettings?.hideWithdrawalUi == true
    val withdrawalsEnabled = coinSettings?.withdrawalsEnabled == true
    val minWithdrawal = coinSettings?.minWithdrawalCoins ?: 0
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    Box(Modifier.fillMaxSize().background(background)) {
        if (isLoading) {
            // Loading skeleton
            LoadingSkeleton()
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 100.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // ── TOP: Balance card ─────────────────────────────────
                item { RewardsCoinHeader(onOpenCoinDetail, AuthManager.coins.collectAsState()).Content(this) }

                // ── Daily claim hero ──────────────────────────────────
                item {
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = white)) {
                        // It receives the same claimSuccess and dailyStatus holders that
                        // ClaimInfoCard and DailyStatusCard read below, so any value written to
                        // them shows in those cards too.
                        with(DailyRewardContent(AuthManager.dailyClaimed.collectAsState(), claimSuccess, dailyStatus, isClaiming, scope)) { Content() }
                    }
                }

                // ── EARN MORE section ─────────────────────────────────
                item { EarnHeader() }

                item {
                    // It gets the State itself, not its value, so the card reads the status when
                    // it composes.
                    DailyStatusCard(dailyStatus = dailyStatus)
                }

                item {
                    // The settings are passed as the mutable holder, so the share action sees
                    // whatever load() has stored by the time it runs.
                    ReferralCard(affiliateCode, clipboard, scope, copiedCode, context, coinSettingsState)
                }

                item {
                    // The server flag is unwrapped here, but claimSuccess goes down as a State so
                    // a local claim can flip the card.
                    ClaimInfoCard(dailyClaimedServer, claimSuccess)
                }

                // ── REFERRALS section ───────────────────────────────
                item { ReferralHeader() }

                item {
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = white)) {
                        RewardsCardContent(affiliateCode, clipboard, scope, copiedCode, referralInfo, context, coinSettingsState)
                    }
                }

                // ── WITHDRAWAL section ──────────────────────────────
                if (!hideWithdrawal) {
                    item { WithdrawHeader() }
                    item {
                        // The lambda only opens the dialog. The request itself is sent from the
                        // dialog's confirm button.
                        WithdrawCard(minWithdrawal, withdrawalsEnabled, authCoins, coinSettings) { showWithdrawDialog = true }
                    }
                }

                // ── HISTORY section ─────────────────────────────────
                item { HistoryHeader() }

                if (txns.isEmpty()) {
                    item { EmptyHistory() }
                } else {
                    // The count is capped at 10 while indexing goes into the full list. With 25
                    // transactions, rows 0 to 9 are drawn; with 4, all 4 are drawn.
                    items(txns.take(10).size) { index ->
                        TransactionRow(txns[index], dateFormat)
                    }
                }
            }
        }

        // Refresh indicator
        if (isRefreshing) {
            // This bar is drawn over the already loaded list during a reload, instead of going
            // back to the skeleton.
            LinearProgressIndicator(
                Modifier.fillMaxWidth().align(Alignment.TopCenter),
            )
        }
    }

    // ── Withdraw Dialog ─────────────────────────────────────────────
    if (showWithdrawDialog) {
        // Text that is empty or not a whole number becomes 0. For example "250" gives 250 and
        // "abc" gives 0.
        val amountVal = withdrawAmount.toIntOrNull() ?: 0
        AlertDialog(
            onDismissRequest = { showWithdrawDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            isWithdrawing = true
                            withdrawError = null
                            try {
                                // If either call throws, the resets below are skipped and the
                                // exception message becomes withdrawError.
                                ApiService.withdrawCoins(amount = amountVal, address = withdrawAddress)
                                // The debited balance and the new history row come from the server.
                                AuthManager.refreshProfile()
                                // This enters the LaunchedEffect keyed on the flag, which reruns
                                // load() so the list shows fresh history and settings.
                                isRefreshing = true
                                // Fields clear and the dialog closes only on success. On a failure
                                // both inputs stay as typed and the dialog stays open with the reason.
                                withdrawAddress = ""
                                withdrawAmount = ""
                                showWithdrawDialog = false
                            } catch (e: Exception) { withdrawError = e.message }
                            // This is reset on both paths, so the button enables again and shows
                            // its label.
                            isWithdrawing = false
                        }
                    },
                    enabled = amountVal >= minWithdrawal && withdrawAddress.isNotBlank() && !isWithdrawing,
                ) {
                    // A small spinner replaces the label while the request is pending. The enabled
                    // check above also blocks a second submit.
                    if (isWithdrawing) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    else Text("Submit Request")
                }
            },
            dismissButton = {
                TextButton(onClick = { showWithdrawDialog = false }) { Text("Cancel") }
            },
            title = { Text("Withdraw Gem Coins", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // This reads the balance collected from AuthManager, so it updates once
                    // refreshProfile changes the coins.
                    Text("Available: $authCoins coins", color = gray500, fontSize = 13.sp)
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = withdrawAmount, onValueChange = { withdrawAmount = it },
                        label = { Text("Enter amount") },
                        placeholder = { Text("Amount (min $minWithdrawal)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = gray900, unfocusedTextColor = gray900,
                            cursorColor = blue500, focusedBorderColor = blue500,
                            unfocusedBorderColor = Color(0xFFE5E7EB),
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = withdrawAddress, onValueChange = { withdrawAddress = it },
                        label = { Text("Wallet address") },
                        placeholder = { Text("USDT ARC address") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = gray900, unfocusedTextColor = gray900,
                            cursorColor = blue500, focusedBorderColor = blue500,
                            unfocusedBorderColor = Color(0xFFE5E7EB),
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // It is shown only when the caught exception carried a message. A null message
                    // leaves no error text.
                    withdrawError?.let { Text(it, color = red600, fontSize = 12.sp) }
                }
            },
        )
    }
}

// ── Reusable components ──────────────────────────────────────────────────────

@Composable
private fun SectionHeader(title: String) {
    // This is the shared muted caption style used by all four section headers below.
    Text(
        title,
        color = gray400,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.sp,
        modifier = Modifier.padding(vertical = 4.dp),
    )
}

/**
 * Lays out one row card: a tinted icon tile, a title and subtitle, and a trailing slot. The
 * trailing slot defaults to a chevron.
 */
@Composable
private fun EarningCard(
    icon: ImageVector, iconColor: Color,
    title: String, subtitle: String,
    trailing: @Composable () -> Unit = {
        Icon(Icons.Filled.ChevronRight, null, tint = gray400, modifier = Modifier.size(20.dp))
    },
) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = white),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The tile background is the icon color at 12% alpha, so each card's tile matches its
            // icon.
            Box(
                Modifier.size(42.dp).clip(RoundedCornerShape(10.dp))
                    .background(iconColor.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, null, tint = iconColor, modifier = Modifier.size(22.dp))
            }
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take the leftover width, which pushes the trailing
            // content to the end of the row.
            Column(Modifier.weight(1f)) {
                Text(title, color = gray900, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = gray500, fontSize = 12.sp)
            }
            trailing()
        }
    }
}

/**
 * String.uppercase() is locale-invariant, so the casing does not depend on the device language.
 */
@Composable
private fun EarnHeader() = SectionHeader(AuthManager.localized("ways_to_earn").uppercase())

@Composable
private fun ReferralHeader() = SectionHeader(AuthManager.localized("your_referrals_title"))

@Composable
private fun WithdrawHeader() = SectionHeader(AuthManager.localized("withdraw_title"))

@Composable
private fun HistoryHeader() = SectionHeader(AuthManager.localized("transaction_history"))

/** Today's questions towards the reward for 10 of them. */
@Composable
private fun DailyStatusCard(dailyStatus: State<DailyStatusResponse?>) {
    // With no status loaded, the count falls back to 0. The localized pattern is formatted with
    // the count and the fixed target 10, for example (3, 10) for three questions.
    EarningCard(
        Icons.Filled.QuestionAnswer, blue500,
        AuthManager.localized("daily_questions_title"),
        AuthManager.localized("questions_progress").format(dailyStatus.value?.questionsCount ?: 0, 10),
    ) {
        // This trailing slot replaces the default chevron with the reward text.
        Text(AuthManager.localized("plus_10_coins"), color = gold500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun ReferralCard(
    affiliateCode: State<String>, clipboard: ClipboardManager, scope: CoroutineScope,
    copiedCode: MutableState<Boolean>, context: Context, coinSettings: MutableState<CoinSettings?>,
) {
    EarningCard(
        Icons.Filled.People, Purple600,
        AuthManager.localized("referral_program"), AuthManager.localized("plus_20_coins_each_referral"),
    ) {
        // The copied flag is read here and drives the icon, so a change to copiedCode switches it.
        IconButton(onClick = CopyCodeAction(clipboard, scope, affiliateCode, copiedCode)) { CopyIcon(copiedCode.value) }
        IconButton(onClick = ShareReferralAction(context, coinSettings, affiliateCode)) {
            Icon(Icons.Filled.Share, AuthManager.localized("share"), tint = blue500, modifier = Modifier.size(16.dp))
        }
    }
}

@Composable
private fun ClaimInfoCard(dailyClaimed: Boolean, claimSuccess: State<Boolean>) {
    // Either source counts as claimed. After a local successful claim the card switches to the
    // "claimed" texts at once, even while the server flag is still false.
    val claimed = dailyClaimed || claimSuccess.value
    EarningCard(
        Icons.Filled.EventAvailable, green600,
        AuthManager.localized(if (claimed) "claimed_today" else "daily_checkin"),
        AuthManager.localized(if (claimed) "come_back_tomorrow" else "check_in_today_coins"),
    )
}

/** The button opens the withdraw dialog only while withdrawals are enabled. */
@Composable
private fun WithdrawCard(minWithdrawal: Int, withdrawalsEnabled: Boolean, coins: Int, coinSettings: CoinSettings?, onWithdraw: () -> Unit) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = white),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(AuthManager.localized("available_balance"), color = gray500, fontSize = 12.sp)
            Text("$coins", color = gray900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(AuthManager.localized("min_withdrawal_label").format(minWithdrawal), color = gray500, fontSize = 12.sp)
            // The note is chosen by the enabled flag. When settings are null, or the chosen text
            // is empty, the note and its spacer are left out.
            val info = if (withdrawalsEnabled) coinSettings?.withdrawalEnabledText else coinSettings?.withdrawalDisabledText
            if (!info.isNullOrEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(info, color = gray500, fontSize = 13.sp)
            }
            Spacer(Modifier.height(12.dp))
            // When withdrawals are disabled the button stays visible but cannot be clicked, and
            // its label switches to the disabled text.
            Button(onClick = onWithdraw, enabled = withdrawalsEnabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Text(AuthManager.localized(if (withdrawalsEnabled) "withdraw_now" else "withdrawal_disabled"))
            }
        }
    }
}

@Composable
private fun EmptyHistory() {
    Text(
        AuthManager.localized("no_transactions_yet"),
        color = gray400, fontSize = 14.sp, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
    )
}

@Composable
internal fun StatItem(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = gray900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = gray500, fontSize = 11.sp)
    }
}

@Composable
private fun TransactionRow(transaction: CoinTransaction, dateFormat: SimpleDateFormat) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = white),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.5.dp),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // A row counts as earned if either test holds, so a positive amount is green even when
            // its type is not "earn".
            val isEarn = transaction.type == "earn" || transaction.amount > 0
            Box(
                Modifier.size(38.dp).clip(CircleShape)
                    .background(if (isEarn) green600.copy(alpha = 0.12f) else red600.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (isEarn) Icons.Filled.ArrowCircleUp else Icons.Filled.ArrowCircleDown,
                    null,
                    tint = if (isEarn) green600 else red600,
                    modifier = Modifier.size(20.dp),
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(transaction.description ?: "", color = gray900, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(2.dp))
                Text(
                    try { relativeTime(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(transaction.createdAt.take(19))) } catch (_: Exception) { transaction.createdAt },
                    color = gray400, fontSize = 11.sp,
                )
            }
            // Earned rows get an explicit "+". Other rows print the amount as it is, so a negative
            // value keeps its own minus sign.
            Text(
                if (isEarn) "+${transaction.amount}" else "${transaction.amount}",
                color = if (isEarn) green600 else red600,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun LoadingSkeleton() {
    // The placeholder is one tall block, three medium blocks and four shorter blocks. Each group
    // is fainter than the one before (alpha 0.2, 0.15, 0.1).
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Box(Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(20.dp))
            .background(gray400.copy(alpha = 0.2f)))
        repeat(3) {
            Box(Modifier.fillMaxWidth().height(72.dp).clip(RoundedCornerShape(14.dp))
                .background(gray400.copy(alpha = 0.15f)))
        }
        Spacer(Modifier.height(8.dp))
        repeat(4) {
            Box(Modifier.fillMaxWidth().height(64.dp).clip(RoundedCornerShape(14.dp))
                .background(gray400.copy(alpha = 0.1f)))
        }
    }
}

private fun relativeTime(date: Date?): String {
    // A null date, which the parse above can return, gives an empty string.
    date ?: return ""
    val now = System.currentTimeMillis()
    // A date in the future gives a negative difference. Every unit is then below 1, so the result
    // is "Just now".
    val diff = now - date.time
    // TimeUnit conversions truncate. For example, 119 seconds is 1 minute and 90 minutes is 1
    // hour.
    val mins = TimeUnit.MILLISECONDS.toMinutes(diff)
    val hr = TimeUnit.MILLISECONDS.toHours(diff)
    val days = TimeUnit.MILLISECONDS.toDays(diff)
    // The first matching branch wins. For example, 90 minutes gives "1h ago", 3 days gives "3d
    // ago", 10 days gives 10/7 = 1 and "1w ago", and 45 days falls through to a day-and-month
    // date.
    return when {
        mins < 1 -> "Just now"
        mins < 60 -> "${mins}m ago"
        hr < 24 -> "${hr}h ago"
        days < 7 -> "${days}d ago"
        days < 30 -> "${days / 7}w ago"
        else -> SimpleDateFormat("dd MMM", Locale.getDefault()).format(date)
    }
}
