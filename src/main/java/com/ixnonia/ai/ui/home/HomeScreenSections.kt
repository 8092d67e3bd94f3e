/*
 * Supplies the home screen's AI modules section header as a lazy-list item lambda, with a
 * localized title and 28dp padding above and 12dp below.
 */
package com.ixnonia.ai.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnonia.ai.data.AuthManager

object HomeScreenSections {
    // Header item shown above the AI module list
    internal val aiModulesHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(
            AuthManager.localized("ai_modules"),
            Modifier.padding(top = 28.dp, bottom = 12.dp)
        )
    }
}
