/*
 * Declares the app's navigation graph, starting at the splash and offering login, register, guest
 * chat, main and the legal route. Most destinations receive the controller and navigate on their
 * own. The splash chooses the next route itself after a fixed delay, and the legal page reads its
 * type from the route.
 */
package com.ixnonia.ai.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.ui.auth.LoginScreen
import com.ixnonia.ai.ui.auth.RegisterScreen
import com.ixnonia.ai.ui.auth.SplashScreen
import com.ixnonia.ai.ui.guest.GuestChatScreen
import com.ixnonia.ai.ui.legal.LegalScreen
import com.ixnonia.ai.ui.main.MainScreen
import kotlinx.coroutines.delay

@Composable
fun NavGraph(navController: NavHostController) {
    NavHost(navController = navController, startDestination = Screen.Splash.route) {
        composable(Screen.Splash.route) {
            SplashScreen()
            // The effect runs once when the splash enters composition. Login state is read only
            // after the 1500 ms wait. Popping up to Splash with inclusive removes the splash from
            // the back stack, so Back can never return to it.
            LaunchedEffect(Unit) {
                delay(1500)
                val next = if (AuthManager.isLoggedIn) Screen.Main.route else Screen.Login.route
                navController.navigate(next) { popUpTo(Screen.Splash.route) { inclusive = true } }
            }
        }
        composable(Screen.Login.route) { LoginScreen(navController) }
        composable(Screen.Register.route) { RegisterScreen(navController) }
        composable(Screen.GuestChat.route) { GuestChatScreen(navController) }
        composable(Screen.Main.route) { MainScreen(navController) }
        // The "type" argument is filled from the "legal/{type}" pattern; when it is absent,
        // "terms" is used.
        composable(Screen.Legal.route) { entry ->
            LegalScreen(entry.arguments?.getString("type") ?: "terms") { navController.popBackStack() }
        }
    }
}
