/*
 * Runs one login attempt for a Compose screen and reports the outcome through MutableState holders
 * that the UI reads. performLogin marks the screen busy, sends the trimmed login input and the raw
 * password to ApiService.login, and on success stores the session in AuthManager before moving to
 * the main screen. Any other outcome becomes a user-facing message in the error state. The loading
 * flag is cleared on every path, so the screen does not stay busy.
 */
package com.ixnonia.ai.ui.auth

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.ixnonia.ai.data.ApiError
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.ui.navigation.Screen
import java.io.IOException
import java.net.SocketTimeoutException

internal suspend fun performLogin(
    navController: NavHostController,
    isLoadingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    loginInputState: MutableState<String>,
    passwordState: MutableState<String>
) {
    setIsLoading(isLoadingState, true)
    // Clears any message from a previous attempt so it does not stay on screen while this request
    // runs.
    setErrorMessage(errorMessageState, null)

    Log.d("IxnoniaLogin", "=== LOGIN BUTTON CLICKED ===")
    Log.d("IxnoniaLogin", "Login input: ${getLoginInput(loginInputState).trim()}")

    try {
        val response = ApiService.login(
            getLoginInput(loginInputState).trim(),
            getPassword(passwordState)
        )

        // Only the presence of the token is logged, never its content
        Log.d("IxnoniaLogin", "Response success: ${response.success}, token: ${if (response.token != null) "<redacted>" else "null"}...")

        // Only an explicit true counts as success. Any other value goes to the failure branch.
        if (response.success == true) {
            try {
                // If both token and user are null, neither branch runs, yet the code still goes on
                // to navigate.
                if (response.token != null && response.user != null) {
                    Log.d("IxnoniaLogin", "Login OK, calling AuthManager.login")
                    AuthManager.login(response.token, response.user)
                } else if (response.token == null && response.user != null) {
                    Log.d("IxnoniaLogin", "Token null but user present, using fallback")
                    // The session is stored with an empty token string whenever the user is
                    // present without a token.
                    AuthManager.login("", response.user)
                }
            } catch (e: Throwable) {
                Log.e("IxnoniaLogin", "AuthManager.login crash", e)
                setErrorMessage(errorMessageState, "Login failed. Please try again.")
                setIsLoading(isLoadingState, false)
                // The early return skips both navigation and the final loading reset, so loading
                // is cleared here.
                return
            }

            Log.d("IxnoniaLogin", "Navigating to Main")
            try {
                navController.navigate(Screen.Main.route) {
                    // Popping up to graph id 0 inclusive empties the back stack, so Back cannot
                    // return to the login screen.
                    popUpTo(0) { inclusive = true }
                }
            } catch (e: Throwable) {
                Log.e("IxnoniaLogin", "Navigation crash", e)
                // Loading is not cleared here. The reset at the end of the function handles it.
                setErrorMessage(errorMessageState, "Navigation error. Please try again.")
            }
        } else {
            Log.e("IxnoniaLogin", "Login failed: ${response.message}")
            // The server's own message is preferred, and a generic text is used only when it is
            // null.
            setErrorMessage(errorMessageState, response.message ?: "Login failed. Please check your credentials.")
        }
    } catch (e: ApiError.ValidationError) {
        Log.e("IxnoniaLogin", "Validation error", e)
        setErrorMessage(errorMessageState, e.message)
    } catch (e: ApiError.UnauthorizedWithMessage) {
        Log.e("IxnoniaLogin", "Auth error", e)
        setErrorMessage(errorMessageState, e.message)
    } catch (e: ApiError.Unauthorized) {
        Log.e("IxnoniaLogin", "Unauthorized", e)
        setErrorMessage(errorMessageState, "Invalid credentials. Please check your username and password.")
    } catch (e: ApiError.LimitReached) {
        Log.e("IxnoniaLogin", "Rate limited", e)
        setErrorMessage(errorMessageState, e.message)
    } catch (e: ApiError.ServerError) {
        Log.e("IxnoniaLogin", "Server error", e)
        setErrorMessage(errorMessageState, "Server error. Please try again later.")
    } catch (e: ApiError.NetworkError) {
        Log.e("IxnoniaLogin", "Network error", e)
        setErrorMessage(errorMessageState, "Network error. Please check your internet connection.")
    } catch (e: ApiError.DecodingError) {
        Log.e("IxnoniaLogin", "Decoding error", e)
        setErrorMessage(errorMessageState, "Unable to process response. Please try again.")
    } catch (e: SocketTimeoutException) {
        Log.e("IxnoniaLogin", "Timeout", e)
        setErrorMessage(errorMessageState, "Request timed out. Please check your connection and try again.")
    } catch (e: IOException) {
        Log.e("IxnoniaLogin", "IO error", e)
        setErrorMessage(errorMessageState, "Connection error. Please check your internet and try again.")
    } catch (e: Throwable) {
        Log.e("IxnoniaLogin", "Unexpected error", e)
        setErrorMessage(errorMessageState, "Something went wrong. Please try again.")
    }
    // Every path reaches this line except the early return after a failed AuthManager.login.
    setIsLoading(isLoadingState, false)
}
