/*
 * Navigates to the route that Screen.Legal builds from the given type string.
 */
package com.ixnonia.ai.ui.main

import androidx.navigation.NavHostController

import com.ixnonia.ai.ui.navigation.Screen

internal class LegalNavigationAction(
    private val navController: NavHostController?,
) : (String) -> Unit {
    override fun invoke(type: String) {
        // With a null controller the safe call skips navigation and raises no error.
        navController?.navigate(Screen.Legal.createRoute(type))
    }
}
