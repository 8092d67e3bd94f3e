package com.ixnonia.ai.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.white

/**
 * Each lambda is built once and shared by every caller, so editing one changes every button that
 * uses it.
 */
internal object ChatScreenIcons {
  // Shared icon contents used by the chat screen's buttons.
  internal val errorDismissIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Dismiss",
          modifier = Modifier.size(16.dp),
          tint = white,
      )
  }

  internal val newChatIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Add,
          contentDescription = "Add",
          modifier = Modifier.size(22.dp),
          tint = gray500,
      )
  }

  /**
   * grayDismissIcon and grayDismissIconCopy draw the same 18 dp gray Close icon but are separate
   * values, so edit both to keep them matching.
   */
  internal val grayDismissIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Dismiss",
          modifier = Modifier.size(18.dp),
          tint = gray500,
      )
  }

  internal val grayDismissIconCopy: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Dismiss",
          modifier = Modifier.size(18.dp),
          tint = gray500,
      )
  }
}
