/*
 * Runs one sign-up attempt for a form whose fields and status live in Compose MutableState objects
 * passed in at construction. submit must run in a coroutine: it splits the full name, sends the
 * trimmed fields to ApiService.register, logs in through AuthManager, copies the coin balance into
 * bonusCoins and raises showWelcome. Each failure is logged and turned into a user-facing text in
 * errorMessage. isLoading is set at the start and cleared on every path except cancellation, which
 * is rethrown and leaves it true.
 */
package com.ixnonia.ai.ui.auth

import android.util.Log

import androidx.compose.runtime.MutableState

import com.ixnonia.ai.data.ApiError
import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager

import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

internal class RegisterSubmit(
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val fullName: MutableState<String>,
    private val username: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val referralCode: MutableState<String>,
    private val bonusCoins: MutableState<Int>,
    private val showWelcome: MutableState<Boolean>,
) {
    suspend fun submit() {
        isLoading.value = true
        errorMessage.value = null
        try {
            // Splits on runs of whitespace after trimming, so "  Ana Maria Lopez " gives name
            // "Ana" and surname "Maria Lopez". A blank field still yields one empty part, so
            // parts[0] does not throw and both name and surname come out empty.
            val parts = fullName.value.trim().split("\\s+".toRegex())
            val name = parts[0]
            val surname = if (parts.size >= 2) parts.subList(1, parts.size).joinToString(" ") else ""

            Log.d("IxnoniaRegister", "=== REGISTER BUTTON CLICKED ===")
            Log.d("IxnoniaRegister", "name=$name, surname=$surname, username=${username.value.trim()}, email=${email.value.trim()}")

            // The password is sent exactly as typed. A referral code that is empty after trimming
            // is sent as null.
            val response = ApiService.register(
                name = name,
                surname = surname,
                username = username.value.trim(),
                email = email.value.trim(),
                password = password.value,
                referralCode = referralCode.value.trim().ifEmpty { null },
            )

            // Only the presence of the token is logged, never its content
            Log.d("IxnoniaRegister", "Response success: ${response.success}, token: ${if (response.token != null) "<redacted>" else "null"}...")

            // A null success counts as failure, and a missing server message falls back to a fixed
            // text. The explicit isLoading reset is needed because the return skips the reset at
            // the end.
            if (response.success != true) {
                Log.e("IxnoniaRegister", "Register failed: ${response.message}")
                errorMessage.value = response.message ?: "Registration failed. Please try again."
                isLoading.value = false
                return
            }

            // Auto-login with token
            try {
                // With both token and user present, login gets the real token. With no token it
                // gets an empty string. With no user neither branch logs in, yet the flow still
                // reaches the welcome step.
                if (response.token != null && response.user != null) {
                    Log.d("IxnoniaRegister", "Register OK, calling AuthManager.login")
                    AuthManager.login(response.token, response.user)
                }
                if (response.token == null && response.user != null) {
                    Log.d("IxnoniaRegister", "Token null but user present, using fallback")
                    AuthManager.login("", response.user)
                }
            } catch (authError: Throwable) {
                Log.e("IxnoniaRegister", "AuthManager.login crash", authError)
                errorMessage.value = "Registration failed. Please try again."
                isLoading.value = false
                return
            }

            // Read after login, so bonusCoins takes whatever balance AuthManager.coins holds once
            // login has returned.
            bonusCoins.value = AuthManager.coins.value
            showWelcome.value = true
        } catch (error: ApiError.ValidationError) {
            Log.e("IxnoniaRegister", "Validation error", error)
            errorMessage.value = error.message
        } catch (error: ApiError.UnauthorizedWithMessage) {
            Log.e("IxnoniaRegister", "Auth error", error)
            errorMessage.value = error.message
        } catch (error: ApiError.Unauthorized) {
            Log.e("IxnoniaRegister", "Unauthorized", error)
            errorMessage.value = "Session expired. Please try again."
        } catch (error: ApiError.ServerError) {
            Log.e("IxnoniaRegister", "Server error", error)
            errorMessage.value = "Server error. Please try again later."
        } catch (error: ApiError.NetworkError) {
            Log.e("IxnoniaRegister", "Network error", error)
            errorMessage.value = "Network error. Please check your internet connection."
        } catch (error: ApiError.DecodingError) {
            Log.e("IxnoniaRegister", "Decoding error", error)
            errorMessage.value = "Unable to process response. Please try again."
        } catch (error: SocketTimeoutException) {
            Log.e("IxnoniaRegister", "Timeout", error)
            errorMessage.value = "Request timed out. Please check your connection and try again."
        } catch (error: IOException) {
            Log.e("IxnoniaRegister", "IO error", error)
            errorMessage.value = "Connection error. Please check your internet and try again."
        } catch (cancelled: CancellationException) {
            // Leaving the screen cancels the request: nothing more is written to its state.
            throw cancelled
        } catch (throwable: Throwable) {
            // Only throwables not matched above land here. Cancellation is caught and rethrown
            // before this clause, so it never becomes this message.
            Log.e("IxnoniaRegister", "Unexpected error", throwable)
            errorMessage.value = "Something went wrong. Please try again."
        }
        // Runs after success and after every caught error. The two early returns clear isLoading
        // themselves because they skip this line.
        isLoading.value = false
    }
}
