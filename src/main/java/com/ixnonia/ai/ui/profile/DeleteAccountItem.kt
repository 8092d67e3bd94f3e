/*
 * Shows a full-width, red-outlined delete button as one lazy-list item, followed by a gap below
 * it. The two state flags belong to the caller. This code only sets showDeleteDialogState to true
 * and only reads isDeletingAccountState. While deleting is true, the button is disabled and shows
 * a progress label instead of the icon.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnonia.ai.ui.theme.Red500

@Composable
internal fun LazyItemScope.DeleteAccountItem(
    isDeletingAccountState: MutableState<Boolean>,
    showDeleteDialogState: MutableState<Boolean>
) {
    // A click only raises the dialog flag. Clearing it and starting the deletion are left to
    // whoever observes it.
    OutlinedButton(
        onClick = {
            showDeleteDialogState.value = true
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
        enabled = !isDeletingAccountState.value,
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, Red500)
    ) {
        // Reading the state here recomposes the content whenever the flag flips.
        if (isDeletingAccountState.value) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Deleting...",
                color = Red500,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
        } else {
            // A null description hides the icon from screen readers, because the Text label
            // already names the action.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                tint = Red500,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Delete Account",
                color = Red500,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
    // This spacer is emitted in the same item, so the gap scrolls with the button.
    Spacer(Modifier.height(16.dp))
}
