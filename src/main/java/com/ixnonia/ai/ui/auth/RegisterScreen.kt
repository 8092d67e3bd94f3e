/*
 * Shows the sign-up form, checks the referral code as the user types, and switches to a welcome
 * view with the bonus coins once showWelcome is set. Every field and flag is a remembered
 * MutableState; the referral effect writes the four referral holders, and RegisterSubmit receives
 * the form holders plus bonusCoins and showWelcome, which decide which of the two views renders. A
 * password mismatch is caught here before any submit starts. From the welcome view the user goes
 * to Main, and from the form back to Login or to the legal pages.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.ui.main.LegalNavigationAction
import com.ixnonia.ai.ui.navigation.Screen
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Gold500
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import com.ixnonia.ai.ui.theme.Green600
import com.ixnonia.ai.ui.theme.Red500
import com.ixnonia.ai.ui.theme.background
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(navController: NavHostController) {
    val fullName = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val referralCode = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val showConfirmPassword = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val bonusCoins = remember { mutableStateOf(0) }
    val showWelcome = remember { mutableStateOf(false) }
    val isReferralValid = remember { mutableStateOf<Boolean?>(null) }
    val referralSponsorName = remember { mutableStateOf<String?>(null) }
    val referralValidationMessage = remember { mutableStateOf<String?>(null) }
    val isValidatingReferral = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // A new code cancels the check of the previous one, so ValidateReferralCode's delay debounces typing.
    val trimmedCode = referralCode.value.trim()
    // Keyed on the trimmed code, so adding or removing only outer spaces does not restart the
    // check.
    LaunchedEffect(trimmedCode) {
        // A blank code resets all four referral holders, so no stale message or loading text stays
        // after the field is cleared.
        if (trimmedCode.isBlank()) {
            isReferralValid.value = null
            referralSponsorName.value = null
            referralValidationMessage.value = null
            isValidatingReferral.value = false
        } else {
            // Set before the check starts, so the form shows the loading text in place of the last
            // result at once.
            isValidatingReferral.value = true
            ValidateReferralCode(trimmedCode, isReferralValid, referralSponsorName, referralValidationMessage, isValidatingReferral).validate()
        }
    }

    // One modifier serves both the welcome view and the form, so both get the same scroll, padding
    // and tap-to-clear-focus handling.
    val modifier = Modifier
        .fillMaxSize()
        .background(background)
        .pointerInput(Unit) { detectTapGestures(onTap = ClearFocusOnTap(focusManager)) }
        .verticalScroll(rememberScrollState())
        .padding(24.dp)
    // While showWelcome is true only this view is drawn; the form's holders stay remembered
    // underneath.
    if (showWelcome.value) {
        Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(120.dp))
            Text(AuthManager.localized("welcome_aboard"), color = Gray900, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(AuthManager.localized("account_created_successfully"), color = Gray500, fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            // Prints whatever RegisterSubmit left in bonusCoins, for example 50 as +50; it reads
            // +0 if nothing set it.
            Text("+${bonusCoins.value}", color = Gold500, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            Text(AuthManager.localized("bonus_coins"), color = Gray500, fontSize = 14.sp)
            Spacer(Modifier.height(32.dp))
            // Login sits under Register (and a guest chat), so popping it inclusively removes them all.
            Button(
                onClick = { navController.navigate(Screen.Main.route, LoginNavigationOptions) },
                colors = ButtonDefaults.buttonColors(containerColor = Blue600),
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) {
                Text(AuthManager.localized("start_exploring"), fontWeight = FontWeight.Bold)
            }
        }
        // Ends this composition pass for the welcome branch; without it the form would be drawn
        // below the welcome view.
        return
    }

    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(24.dp))
        Text(AuthManager.localized("create_account"), color = Gray900, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(AuthManager.localized("register_subtitle"), color = Gray500, fontSize = 14.sp)
        Text(AuthManager.localized("signup_coin_bonus"), color = Gold500, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(20.dp))
        RegisterField(fullName, "full_name")
        RegisterField(username, "username")
        RegisterField(email, "email")
        // The negated flag is the hidden argument: with showPassword false the field is masked.
        RegisterField(password, "password", !showPassword.value) {
            IconButton(onClick = TogglePasswordVisibility(showPassword)) { PasswordVisibilityIcon(showPassword)() }
        }
        // The confirm field has its own visibility flag and toggle, so each of the two fields is
        // shown or hidden on its own.
        RegisterField(confirmPassword, "confirm_password", !showConfirmPassword.value) {
            IconButton(onClick = ToggleConfirmPasswordVisibility(showConfirmPassword)) { ConfirmPasswordVisibilityIcon(showConfirmPassword)() }
        }
        RegisterField(referralCode, "referral_code")
        // While a check runs, the loading text replaces the result; a message is green only when
        // isReferralValid is true, and false and null both draw red.
        if (isValidatingReferral.value) {
            Text(AuthManager.localized("loading"), color = Gray500, fontSize = 12.sp)
        } else {
            referralValidationMessage.value?.let {
                Text(it, color = if (isReferralValid.value == true) Green600 else Red500, fontSize = 12.sp)
            }
        }
        errorMessage.value?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = Red500, fontSize = 13.sp)
        }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                if (password.value != confirmPassword.value) {
                    errorMessage.value = AuthManager.localized("password_mismatch")
                } else {
                    // FatalCrashHandler receives the error and loading holders as part of the
                    // context of the launched submit.
                    scope.launch(FatalCrashHandler(errorMessage, isLoading)) {
                        RegisterSubmit(isLoading, errorMessage, fullName, username, email, password, referralCode, bonusCoins, showWelcome).submit()
                    }
                }
            },
            enabled = !isLoading.value,
            colors = ButtonDefaults.buttonColors(containerColor = Blue600),
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) {
            Text(AuthManager.localized(if (isLoading.value) "creating_account" else "create_free_account"), fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        // Built on each composition from the controller and called with a page key.
        val openLegal = LegalNavigationAction(navController)
        Text(AuthManager.localized("i_agree_to"), color = Gray500, fontSize = 12.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { openLegal("terms") }) { Text(AuthManager.localized("terms_of_service"), color = Blue600, fontSize = 12.sp) }
            Text(AuthManager.localized("and"), color = Gray500, fontSize = 12.sp)
            TextButton(onClick = { openLegal("privacy") }) { Text(AuthManager.localized("privacy_policy"), color = Blue600, fontSize = 12.sp) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(AuthManager.localized("already_have_account"), color = Gray900, fontSize = 14.sp)
            // Pops down to the existing Login entry and keeps it, since inclusive is false, so
            // Login becomes the visible screen.
            TextButton(onClick = { navController.popBackStack(Screen.Login.route, false) }) {
                Text(AuthManager.localized("sign_in"), color = Blue600, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shared field: the label is looked up by key, hidden masks the text, and an optional trailing
 * icon is passed through unchanged.
 */
@Composable
private fun RegisterField(state: MutableState<String>, labelKey: String, hidden: Boolean = false, trailingIcon: (@Composable () -> Unit)? = null) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(AuthManager.localized(labelKey)) },
        singleLine = true,
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = trailingIcon,
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
    )
}
