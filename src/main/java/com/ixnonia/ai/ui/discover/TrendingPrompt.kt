package com.ixnonia.ai.ui.discover

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Trending prompt entry on the Discover screen. */
internal data class TrendingPrompt(
    val prompt: String,
    val category: String,
    val gradient: List<Color>,
    val icon: ImageVector,
)
