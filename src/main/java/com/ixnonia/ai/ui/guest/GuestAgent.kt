/*
 * Runs a chat for users without an account, where they pick one of the AI modules and get streamed
 * replies until the server says the free limit is spent. A private list of agent entries is built
 * once from AIModule.all, adding an icon for each module id. GuestChatScreen keeps the chosen
 * agent, the messages, the input text, a sending flag and the remaining count as Compose state.
 * The send lambda adds the user message and an empty assistant reply, then fills that reply from
 * streamed chunks. A limit error removes the reply and opens a dialog that leads to the register
 * screen.
 */
package com.ixnonia.ai.ui.guest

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixnonia.ai.data.AIModule
import com.ixnonia.ai.data.ApiError
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.ChatMessage
import com.ixnonia.ai.ui.navigation.Screen
import com.ixnonia.ai.ui.theme.Blue50
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import com.ixnonia.ai.ui.theme.White
import com.ixnonia.ai.ui.theme.background
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.UUID

/**
 * Holds what the screen needs to draw one module: its chip, its empty-state header and its
 * suggestions. It is a data class, so the chip selection check compares entries by value.
 */
private data class GuestAgent(
    val id: String,
    val name: String,
    val icon: ImageVector,
    val color: Color,
    val gradient: List<Color>,
    val greeting: String,
    val subtitle: String,
    val suggestions: List<String>
)

/**
 * Built once, when the file is first used, in the order of AIModule.all; an id with no match gets
 * the generic chat icon. The screen's default pick reads the first entry, so this list needs at
 * least one module.
 */
private val guestAgents: List<GuestAgent> = AIModule.all.map { module ->
    val icon = when (module.id) {
        "finance" -> Icons.AutoMirrored.Filled.TrendingUp
        "travel" -> Icons.Filled.Public
        "astrology" -> Icons.Filled.NightsStay
        "health" -> Icons.Filled.Favorite
        "education" -> Icons.AutoMirrored.Filled.MenuBook
        else -> Icons.AutoMirrored.Filled.Chat
    }
    GuestAgent(module.id, module.name, icon, module.color, module.gradient, module.greeting, module.subtitle, module.suggestions)
}

/** Chat without an account: a few free messages, then a prompt to register (HTTP 429). */
@Composable
fun GuestChatScreen(navController: NavHostController) {
    // Switching agents does not clear the messages, so later messages carry the new agent id while
    // older ones keep theirs.
    var agent by remember { mutableStateOf(guestAgents[0]) }
    val messages = remember { mutableStateListOf<ChatMessage>() }
    var input by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }
    // Stays null until the count request succeeds, and while it is null the badge is hidden.
    var remaining by remember { mutableStateOf<Int?>(null) }
    var showRegisterPrompt by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Runs once when the screen enters composition. The server's "remaining" value is used if
    // present; otherwise it is limit minus count, with a missing value read as 0, so limit 5 and
    // count 2 give 3. If the call throws, remaining stays null.
    LaunchedEffect(Unit) {
        remaining = runCatching { ApiService.guestChatCount() }.getOrNull()
            ?.let { it["remaining"] ?: ((it["limit"] ?: 0) - (it["count"] ?: 0)) }
    }
    // Keyed on the list size, so it scrolls when a message is added or removed, but not when
    // chunks make the last reply longer.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.lastIndex)
    }

    // Both the suggestion taps and the send button go through here. Blank text, or a request
    // already in flight, returns without changing anything.
    val send: (String) -> Unit = send@{ text ->
        val message = text.trim()
        if (message.isEmpty() || isSending) return@send
        input = ""
        messages += ChatMessage.userMessage(message, agent.id)
        // This empty assistant message is the placeholder for the reply, and it shows the
        // localized "thinking" text until the first chunk arrives.
        messages += ChatMessage(UUID.randomUUID().toString(), "assistant", "", agent.id)
        // The index is captured before the coroutine starts. It stays valid because isSending
        // blocks any other append until the request ends.
        val index = messages.lastIndex
        isSending = true
        scope.launch {
            try {
                // The chunks land in the reply as they come.
                ApiService.guestChat(message, AuthManager.selectedLanguage.value) { chunk ->
                    chunk.content?.let { messages[index] = messages[index].copy(content = messages[index].content + it) }
                    // Any chunk that carries a remaining count overwrites the badge while the
                    // reply streams.
                    chunk.remaining?.let { remaining = it }
                }
            } catch (e: ApiError.LimitReached) {
                // Only the placeholder is removed; the user's message stays, so the list view
                // remains on screen behind the dialog.
                messages.removeAt(index)
                remaining = 0
                showRegisterPrompt = true
            } catch (e: ApiError) {
                // Any other API error replaces the partial reply with the error text, or with an
                // empty string if there is none, which then shows as "thinking".
                messages[index] = messages[index].copy(content = e.message.orEmpty())
            } catch (e: IOException) {
                // A network failure replaces any text already streamed with a generic localized
                // error.
                messages[index] = messages[index].copy(content = AuthManager.localized("something_went_wrong"))
            }
            // Reached after success or after any of the three caught errors, and it enables the
            // send button again.
            isSending = false
        }
    }

    // The inset paddings are applied in turn, and imePadding keeps the input row above the
    // keyboard.
    Column(Modifier.fillMaxSize().background(background).statusBarsPadding().navigationBarsPadding().imePadding()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Pops back to the Login route and keeps Login itself on the stack (inclusive is
            // false).
            IconButton(onClick = { navController.popBackStack(Screen.Login.route, false) }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, AuthManager.localized("back"), tint = Gray900)
            }
            Text(AuthManager.localized("guest_chat"), Modifier.weight(1f), Gray900, 18.sp, fontWeight = FontWeight.Bold)
            // Reads as the number and then the localized label, e.g. "3 " followed by the
            // free_left text.
            remaining?.let {
                Text(
                    "$it ${AuthManager.localized("free_left")}",
                    Modifier.background(Blue50, RoundedCornerShape(12.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
                    Blue600,
                    12.sp
                )
            }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(guestAgents) { item ->
                val selected = item == agent
                Row(
                    Modifier.clip(RoundedCornerShape(20.dp)).background(if (selected) item.color else White)
                        .clickable { agent = item }.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(item.icon, null, Modifier.size(16.dp), if (selected) White else item.color)
                    Spacer(Modifier.width(6.dp))
                    Text(item.name, color = if (selected) White else Gray900, fontSize = 13.sp)
                }
            }
        }
        // The empty state shows the agent's greeting and suggestions, and tapping a suggestion
        // sends it at once. After the first message the list takes its place.
        if (messages.isEmpty()) {
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(Modifier.size(64.dp).clip(CircleShape).background(Brush.linearGradient(agent.gradient)), contentAlignment = Alignment.Center) {
                    Icon(agent.icon, null, Modifier.size(32.dp), White)
                }
                Spacer(Modifier.height(16.dp))
                Text(agent.greeting, color = Gray900, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text(agent.subtitle, color = Gray500, fontSize = 14.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(20.dp))
                agent.suggestions.forEach { suggestion ->
                    Text(
                        suggestion,
                        Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(12.dp)).background(White)
                            .clickable { send(suggestion) }.padding(14.dp),
                        Gray900,
                        14.sp
                    )
                }
            }
        } else {
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by id keeps each item's state tied to its message. The placeholder's id
                // is a random UUID.
                items(messages, key = { it.id }) { message ->
                    val isUser = message.role == "user"
                    Box(Modifier.fillMaxWidth(), contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart) {
                        // User bubbles sit on the right in the current agent's color, so older
                        // user messages change color when the agent is switched.
                        Text(
                            message.content.ifEmpty { AuthManager.localized("thinking") },
                            Modifier.widthIn(max = 300.dp).background(if (isUser) agent.color else White, RoundedCornerShape(16.dp)).padding(12.dp),
                            if (isUser) White else Gray900,
                            14.sp
                        )
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().background(White).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(AuthManager.localized("type_message")) },
                maxLines = 4
            )
            // Matches the guard in send, so the button is disabled for blank input or while a
            // reply is streaming.
            IconButton(onClick = { send(input) }, enabled = input.isNotBlank() && !isSending) {
                Icon(Icons.AutoMirrored.Filled.Send, AuthManager.localized("send"), tint = agent.color)
            }
        }
    }

    if (showRegisterPrompt) {
        // Confirm navigates to Register without hiding the dialog. Dismissing only hides it, and
        // remaining stays at 0 until a later chunk updates it.
        AlertDialog(
            onDismissRequest = { showRegisterPrompt = false },
            title = { Text(AuthManager.localized("you_love_ixnonia")) },
            text = { Text(AuthManager.localized("create_account_continue")) },
            confirmButton = {
                Button(onClick = { navController.navigate(Screen.Register.route) }) { Text(AuthManager.localized("sign_up_free")) }
            },
            dismissButton = {
                TextButton(onClick = { showRegisterPrompt = false }) { Text(AuthManager.localized("maybe_later")) }
            }
        )
    }
}
