package com.ixnonia.ai.util

import androidx.compose.ui.graphics.Color

/** "#RRGGBB" (or "#AARRGGBB") to an opaque Compose Color. */
fun String.toColor(): Color {
    val hex = removePrefix("#")
    return Color((if (hex.length == 6) "FF$hex" else hex).toLong(16))
}
