/*
 * Top-level Compose colour constants that the screens import directly by name; ColorAliases
 * re-exports most of them under lower-case names.
 */
package com.ixnonia.ai.ui.theme

import androidx.compose.ui.graphics.Color

// Tailwind palette values, the ones the screens already use.
val Blue50 = Color(0xFFEFF6FF)
val Blue500 = Color(0xFF3B82F6)
val Blue600 = Color(0xFF2563EB)
val Gold500 = Color(0xFFF59E0B)
val Gray400 = Color(0xFF9CA3AF)
val Gray500 = Color(0xFF6B7280)
val Gray900 = Color(0xFF111827)
val Green600 = Color(0xFF16A34A)
val Purple500 = Color(0xFFA855F7)
val Purple600 = Color(0xFF9333EA)
val Red500 = Color(0xFFEF4444)
/**
 * This one is declared in lower case here, so it has no alias, and CoinDetailSheet imports it
 * under this name.
 */
val red600 = Color(0xFFDC2626)
val White = Color(0xFFFFFFFF)
val background = Color(0xFFF9FAFB)
