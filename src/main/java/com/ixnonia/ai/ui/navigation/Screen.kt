/*
 * Route strings for each destination; Legal's pattern holds a {type} placeholder that createRoute
 * fills, so "privacy" becomes "legal/privacy".
 */
package com.ixnonia.ai.ui.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Login : Screen("login")
    object Register : Screen("register")
    object GuestChat : Screen("guest_chat")
    object Main : Screen("main")
    object Legal : Screen("legal/{type}") {
        fun createRoute(type: String) = "legal/$type"
    }
}
