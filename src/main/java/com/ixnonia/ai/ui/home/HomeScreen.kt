/*
 * Builds the home tab as one scrolling list: a greeting row with a tappable coin chip, a localized
 * section header, then one clickable card per AI module. The user, the coin balance and the
 * language come from AuthManager flows collected as Compose state, so a change in any of them
 * recomposes the screen. Taps leave only through the two callbacks, and the screen does no
 * navigation itself. ModuleCard draws each module row, and the header lambda comes from
 * HomeScreenSections, which in turn calls SectionHeader.
 */
package com.ixnonia.ai.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.AIModule
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.ui.theme.background
import com.ixnonia.ai.ui.theme.gold500
import com.ixnonia.ai.ui.theme.gray400
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.gray900
import com.ixnonia.ai.ui.theme.white
import java.util.Calendar

/**
 * onModuleSelected receives the tapped AIModule; onOpenCoinDetail runs when the coin chip is
 * tapped.
 */
@Composable
fun HomeScreen(onModuleSelected: (AIModule) -> Unit, onOpenCoinDetail: () -> Unit) {
    val user by AuthManager.currentUser.collectAsState()
    val coins by AuthManager.coins.collectAsState()
    // Observed so the labels recompose when the language changes
    AuthManager.selectedLanguage.collectAsState()
    // The hour is read once and remembered, so the greeting keeps the value from first composition
    // until the composable leaves composition, even if noon or 18:00 passes. For example, hour 14
    // is not below 12 but is below 18, which gives "good_afternoon"; hour 18 gives "good_evening".
    val hour = remember { Calendar.getInstance().get(Calendar.HOUR_OF_DAY) }
    val greetingKey = if (hour < 12) "good_morning" else if (hour < 18) "good_afternoon" else "good_evening"

    // The bottom padding keeps the last card clear of MainScreen's bottom bar, drawn over this list.
    LazyColumn(
        Modifier.fillMaxSize().background(background),
        contentPadding = PaddingValues(20.dp, 20.dp, 20.dp, 140.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Two localized parts are joined by ", ". With no signed-in user (null), the
                // localized "there" takes the place of the name.
                Text(
                    "${AuthManager.localized(greetingKey)}, ${user?.name ?: AuthManager.localized("there")}",
                    Modifier.weight(1f),
                    color = gray900, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                )
                // Clip comes before background so the tint follows the rounded shape. Clickable
                // comes before padding so the padding is part of the touch target. The semantics
                // label gives the chip a spoken name, since its icon has a null description.
                Row(
                    Modifier.clip(RoundedCornerShape(20.dp)).background(gold500.copy(alpha = 0.15f))
                        .clickable(onClick = onOpenCoinDetail)
                        .semantics { contentDescription = AuthManager.localized("coin_balance") }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.MonetizationOn, null, Modifier.size(18.dp), gold500)
                    Spacer(Modifier.width(6.dp))
                    // The balance is shown raw through toString with no grouping, so 1200 appears
                    // as "1200".
                    Text(coins.toString(), color = gray900, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // The header sits between the greeting row and the module cards. Its 28 dp top padding
        // adds to the 12 dp item spacing, so its text starts 40 dp below the greeting row.
        item(content = HomeScreenSections.aiModulesHeader)
        // Items are keyed by module id, so ids in AIModule.all must be unique; LazyColumn rejects
        // duplicate keys at runtime.
        items(AIModule.all, key = { it.id }) { module -> ModuleCard(module) { onModuleSelected(module) } }
    }
}

/**
 * This is internal so HomeScreenSections can call it, and the caller supplies all spacing through
 * the modifier.
 */
@Composable
internal fun SectionHeader(title: String, modifier: Modifier) {
    Text(title, modifier, color = gray900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun ModuleCard(module: AIModule, onClick: () -> Unit) {
    // The "general" module uses the key "chat_desc", and every other id maps to "<id>_desc".
    val descKey = if (module.id == "general") "chat_desc" else "${module.id}_desc"
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(module.bgColor)
            .clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every module shows the same AutoAwesome icon; only the gradient behind it, the card
        // background and the name colour differ per module.
        Box(
            Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(Brush.linearGradient(module.gradient)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.AutoAwesome, null, Modifier.size(22.dp), white)
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) takes the width left over after the icon tile and the spacer, which keeps the
        // chevron pinned to the end of the card.
        Column(Modifier.weight(1f)) {
            Text(module.name, color = module.color, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(AuthManager.localized(descKey), color = gray500, fontSize = 12.sp)
        }
        Icon(Icons.Filled.ChevronRight, null, Modifier.size(20.dp), gray400)
    }
}
