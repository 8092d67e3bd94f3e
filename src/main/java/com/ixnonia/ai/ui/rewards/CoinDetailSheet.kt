/*
 * The balance comes live from AuthManager.coins, while coin settings and transactions are fetched
 * once, one after the other, when the sheet is composed. Each section is emitted conditionally
 * inside the LazyColumn, so a section appears only once its state is non-null. A failed settings
 * fetch leaves null and hides the earn section. A failed transactions fetch becomes an empty list,
 * which shows the "no_transactions" line instead.
 */
package com.ixnonia.ai.ui.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.CoinSettings
import com.ixnonia.ai.data.CoinTransaction
import com.ixnonia.ai.ui.theme.background
import com.ixnonia.ai.ui.theme.blue500
import com.ixnonia.ai.ui.theme.blue600
import com.ixnonia.ai.ui.theme.gold500
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.gray900
import com.ixnonia.ai.ui.theme.green600
import com.ixnonia.ai.ui.theme.red600
import com.ixnonia.ai.ui.theme.white

/** Full-screen coin details: balance, ways to earn (coin settings) and recent transactions. */
@Composable
fun CoinDetailSheet(onDismiss: () -> Unit) {
    val coins by AuthManager.coins.collectAsState()
    var settings by remember { mutableStateOf<CoinSettings?>(null) }
    // Null until loaded, so "no_transactions" shows only for a loaded empty list.
    var transactions by remember { mutableStateOf<List<CoinTransaction>?>(null) }
    // The transactions request starts only after the settings request has finished or failed.
    LaunchedEffect(Unit) {
        settings = runCatching { ApiService.getCoinSettings() }.getOrNull()
        transactions = runCatching { ApiService.getCoinTransactions() }.getOrDefault(emptyList())
    }

    LazyColumn(
        Modifier.fillMaxSize().background(background),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(AuthManager.localized("coin_balance"), Modifier.weight(1f), color = gray900, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The close button's content description is the fixed text "Close" and does not go
                // through localized.
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, "Close", tint = gray500) }
            }
        }
        item {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                    .background(Brush.linearGradient(listOf(blue600, blue500))).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(Icons.Filled.MonetizationOn, null, Modifier.size(40.dp), gold500)
                Text(coins.toString(), color = white, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            }
        }
        // There are four fixed rows, each mapping a localization key to one settings amount. A
        // null amount is shown as "+0", and a dailyLogin of 5 shows "+5".
        settings?.let { s ->
            item { Title(AuthManager.localized("ways_to_earn")) }
            items(
                listOf(
                    "daily_checkin" to s.dailyLogin,
                    "chat" to s.perMessage,
                    "daily_questions_title" to s.daily10Questions,
                    "referral_program" to s.referralBonus,
                )
            ) { (key, amount) -> DetailRow(AuthManager.localized(key), "+${amount ?: 0}", green600) }
        }
        transactions?.let { list ->
            item { Title(AuthManager.localized("recent_activity")) }
            if (list.isEmpty()) item { Text(AuthManager.localized("no_transactions"), color = gray500, fontSize = 14.sp) }
            // Rows are keyed by transaction id. The label falls back to the type when the
            // description is null. Amounts of zero or more get a "+" and green, while negative
            // amounts keep their own minus sign and turn red: 0 shows "+0" in green, and -20 shows
            // "-20" in red.
            items(list, key = { it.id }) { t ->
                DetailRow(t.description ?: t.type, if (t.amount >= 0) "+${t.amount}" else "${t.amount}", if (t.amount >= 0) green600 else red600)
            }
        }
    }
}

/**
 * The 12 dp top padding adds to the list's 10 dp spacing, so each section title sits 22 dp below
 * the row above it.
 */
@Composable
private fun Title(text: String) {
    Text(text, Modifier.padding(top = 12.dp), color = gray900, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * The label takes all the width left over, which keeps the amount pinned to the row's end.
 */
@Composable
private fun DetailRow(label: String, amount: String, amountColor: Color) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(white).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = gray900, fontSize = 14.sp)
        Text(amount, color = amountColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
