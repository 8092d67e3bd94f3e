package com.ixnonia.ai.ui.discover

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Featured tool entry on the Discover screen. */
internal data class FeaturedTool(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val color: Color,
)
