package com.ixnonia.ai.ui.discover

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Recently added entry on the Discover screen. */
internal data class RecentlyAddedItem(
    val title: String,
    val icon: ImageVector,
    val color: Color,
)
