/*
 * Draws one statistic tile: a white rounded card holding an icon, a bold value and a small centred
 * label beneath it. The caller sizes the tile through the modifier, for example a weight inside a
 * row of tiles. The value arrives as an already formatted string.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import com.ixnonia.ai.ui.theme.White

/**
 * There is no default modifier, so every caller must pass one; it is applied to the card itself,
 * not to the inner column.
 */
@Composable
internal fun StatBox(modifier: Modifier, value: String, label: String, icon: ImageVector, iconColor: Color) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, tint = iconColor, modifier = Modifier.size(22.dp))
            Spacer(Modifier.height(6.dp))
            Text(value, color = Gray900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // The label is centred and may wrap across lines, and neither text has a line limit,
            // so long text makes the card taller.
            Text(label, color = Gray500, fontSize = 11.sp, textAlign = TextAlign.Center)
        }
    }
}
