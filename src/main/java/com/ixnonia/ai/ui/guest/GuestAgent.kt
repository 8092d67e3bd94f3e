package com.ixnonia.ai.ui.guest

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only code in GuestAgent.kt can use it.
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
