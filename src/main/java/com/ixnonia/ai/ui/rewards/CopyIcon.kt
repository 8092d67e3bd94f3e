/*
 * Draws the copy button's icon, whose look depends only on the copiedCode flag passed in. A caller
 * that toggles that flag, as CopyCodeAction does, changes the glyph, label and color together.
 */
package com.ixnonia.ai.ui.rewards

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnonia.ai.ui.theme.gray500
import com.ixnonia.ai.ui.theme.green600

/** Copy button icon that switches to a check mark while the code is marked as copied. */
@Composable
internal fun CopyIcon(copiedCode: Boolean) {
    val icon = if (copiedCode) Icons.Filled.Check else Icons.Filled.ContentCopy
    // The description changes along with the glyph, so screen readers announce "Copied" while the
    // check mark shows.
    val description = if (copiedCode) "Copied" else "Copy"
    val tint = if (copiedCode) green600 else gray500

    // The size is fixed at 16 dp because the function takes no modifier.
    Icon(
        imageVector = icon,
        contentDescription = description,
        modifier = Modifier.size(16.dp),
        tint = tint
    )
}
