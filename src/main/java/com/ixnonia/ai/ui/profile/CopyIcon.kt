/*
 * Draws an 18 dp icon that shows a check mark in green or a copy glyph in blue, chosen by isCopied
 * on the copiedCode state that copyCodeAction and resetCopiedAfterDelay update.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Green600

@Composable
internal fun CopyIcon(copiedCode: MutableState<Boolean>) {
    // The glyph, description and tint each call isCopied separately, so all three must keep using
    // the same test to stay in step.
    Icon(
        imageVector = if (isCopied(copiedCode)) Icons.Filled.Check else Icons.Filled.ContentCopy,
        contentDescription = if (isCopied(copiedCode)) "Copied" else "Copy",
        modifier = Modifier.size(18.dp),
        tint = if (isCopied(copiedCode)) Green600 else Blue600,
    )
}
