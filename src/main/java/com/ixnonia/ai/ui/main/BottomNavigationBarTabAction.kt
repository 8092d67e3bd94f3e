/*
 * Binds one fixed tab to a callback; invoking it passes that tab on.
 */
package com.ixnonia.ai.ui.main

internal class BottomNavigationBarTabAction(
    private val onTabSelected: (AppTab) -> Unit,
    private val tab: AppTab,
) : () -> Unit {
    override fun invoke() = onTabSelected(tab)
}
