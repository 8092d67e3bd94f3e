/*
 * Defines the app's four tabs, each pairing a filled Material icon with a label key string; the
 * declaration order sets each tab's ordinal and its place in entries.
 */
package com.ixnonia.ai.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppTab(val icon: ImageVector, val labelKey: String) {
    HOME(Icons.Filled.Home, "home"),
    CHAT(Icons.Filled.QuestionAnswer, "chat"),
    REWARDS(Icons.Filled.CardGiftcard, "rewards"),
    PROFILE(Icons.Filled.Person, "profile")
}
