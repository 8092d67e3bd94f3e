/*
 * Runs one chat with an AI module: send adds the user's message, then streams the reply into a
 * single assistant message that grows chunk by chunk, while coins, chat id and the question reward
 * are updated from the stream. All state is remembered in this composable; job is the in-flight
 * request and doubles as the busy flag, turning the send button into a stop button and blocking a
 * second send. The new-chat button cancels the job and forgets the chat id, so the next message
 * goes out without one. Two effects clear the notice after three seconds and scroll to the newest
 * message.
 */
package com.ixnonia.ai.ui.chat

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.data.AIModule
import com.ixnonia.ai.data.ApiError
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.ChatMessage
import com.ixnonia.ai.ui.theme.Green600
import com.ixnonia.ai.ui.theme.Red500
import com.ixnonia.ai.ui.theme.background
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.gray900
import com.ixnonia.ai.ui.theme.white
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

@Composable
fun ChatScreen(module: AIModule, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val messages = remember { mutableStateListOf<ChatMessage>() }
    var input by remember { mutableStateOf("") }
    // Null until the stream returns an id; after that each send passes it, so replies continue the
    // same chat.
    var chatId by remember { mutableStateOf<Int?>(null) }
    var job by remember { mutableStateOf<Job?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // Observed so the labels recompose when the language changes
    AuthManager.selectedLanguage.collectAsState()

    fun send(text: String) {
        val message = text.trim()
        // Example: "  hi " is sent as "hi", while "   " or any send during a running reply is
        // ignored.
        if (message.isEmpty() || job != null) return
        input = ""
        error = null
        messages.add(ChatMessage.userMessage(message, module.id))
        // Fixed for this send, so every chunk rewrites the same assistant entry instead of adding
        // one per chunk.
        val replyId = UUID.randomUUID().toString()
        job = scope.launch {
            try {
                var reply = ""
                // Each chunk lands in the snapshot state; a stop (cancel) ends the read at the next chunk.
                ApiService.streamChat(message, module.id, chatId, AuthManager.selectedLanguage.value) { chunk ->
                    chunk.chatId?.let { chatId = it }
                    chunk.content?.let {
                        reply += it
                        val assistant = ChatMessage(replyId, "assistant", reply, module.id)
                        // The first chunk adds the reply after the user's message and later ones
                        // replace it in place, so the list size changes once per reply.
                        if (messages.last().id == replyId) messages[messages.lastIndex] = assistant else messages.add(assistant)
                    }
                    // A total from the server replaces the balance; otherwise a reward is added,
                    // so 10 coins plus a reward of 2 gives 12.
                    val total = chunk.totalCoins
                    val reward = chunk.rewardCoins
                    if (total != null) AuthManager.setCoins(total)
                    else if (reward != null) AuthManager.setCoins(AuthManager.coins.value + reward)
                }
                // Asked only after the stream finishes without throwing; a stop or an error skips
                // it.
                val questions = ApiService.checkQuestionReward()
                if (questions.rewarded) {
                    AuthManager.setCoins(questions.coins)
                    notice = AuthManager.localized("questions_today")
                }
            } catch (e: CancellationException) {
                // Rethrown so a stop is not shown as an error and the coroutine ends as cancelled.
                throw e
            } catch (e: ApiError.LimitReached) {
                error = e.message
            } catch (e: ApiError.NetworkError) {
                error = e.message
            } catch (e: Exception) {
                // Any other failure gets the generic localized text instead of its own message.
                error = AuthManager.localized("something_went_wrong")
            } finally {
                // A stopped reply may still be finishing while the next one runs: clear only our own.
                if (job == coroutineContext.job) job = null
            }
        }
    }

    // Keyed on notice, so a new notice restarts the three-second timer and setting it to null ends
    // the effect.
    LaunchedEffect(notice) {
        if (notice != null) {
            delay(3000)
            notice = null
        }
    }
    // Keyed on size, so it scrolls only when the count changes and is non-zero; a streaming reply
    // that grows in place does not move the list.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }

    Column(Modifier.fillMaxSize().background(background).imePadding()) {
        Row(Modifier.fillMaxWidth().background(white).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, AuthManager.localized("back"), tint = gray900)
            }
            Text(module.name, Modifier.weight(1f), color = gray900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Cancelling and nulling job first makes the send button usable again at once, then
            // the chat id and messages are dropped.
            IconButton(
                onClick = {
                    job?.cancel()
                    job = null
                    messages.clear()
                    chatId = null
                    error = null
                },
                content = ChatScreenIcons.newChatIcon,
            )
        }
        error?.let {
            Row(
                Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(12.dp)).background(Red500).padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(it, Modifier.weight(1f), color = white, fontSize = 13.sp)
                IconButton(onClick = { error = null }, content = ChatScreenIcons.errorDismissIcon)
            }
        }
        notice?.let {
            Text(it, Modifier.fillMaxWidth().padding(8.dp), color = Green600, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The greeting and suggestion chips show only on an empty chat; tapping a chip sends
            // its text as if it were typed.
            if (messages.isEmpty()) {
                item {
                    Column(Modifier.fillMaxWidth().padding(top = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(module.greeting, color = module.color, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(6.dp))
                        Text(module.subtitle, color = gray500, fontSize = 14.sp, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(20.dp))
                        module.suggestions.forEach { suggestion ->
                            Text(
                                suggestion,
                                Modifier.padding(vertical = 4.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp))
                                    .background(module.bgColor).clickable { send(suggestion) }.padding(12.dp),
                                color = module.color, fontSize = 14.sp,
                            )
                        }
                    }
                }
            }
            // Keyed by message id, so the growing reply stays one list item.
            items(messages, key = { it.id }) { message -> MessageBubble(message, module) }
            // Shown between sending and the first chunk; once the assistant message exists, the
            // last role is no longer user.
            if (job != null && messages.lastOrNull()?.role == "user") {
                item { Text(AuthManager.localized("thinking"), color = gray500, fontSize = 13.sp) }
            }
        }
        Row(Modifier.fillMaxWidth().background(white).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(AuthManager.localized("type_message")) },
                shape = RoundedCornerShape(20.dp),
                maxLines = 4,
            )
            if (job != null) {
                // job is nulled here at once, so the finally block later sees a different job and
                // leaves any newer one alone.
                IconButton(onClick = { job?.cancel(); job = null }) {
                    Icon(Icons.Filled.Stop, AuthManager.localized("stop"), tint = Red500)
                }
            } else {
                // Disabled on blank input, and send also rejects it after trimming.
                IconButton(onClick = { send(input) }, enabled = input.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Filled.Send, AuthManager.localized("send"), tint = module.color)
                }
            }
        }
    }
}

@Composable
private fun MessageBubble(message: ChatMessage, module: AIModule) {
    // Any role other than user, such as assistant, is drawn left-aligned on white.
    val isUser = message.role == "user"
    Box(Modifier.fillMaxWidth(), contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart) {
        Text(
            message.content,
            Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(16.dp))
                .background(if (isUser) module.color else white).padding(12.dp),
            color = if (isUser) white else gray900,
            fontSize = 15.sp,
        )
    }
}
