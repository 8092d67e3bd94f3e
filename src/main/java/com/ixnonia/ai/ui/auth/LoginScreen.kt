/*
 * Draws the sign-in form and, when an earlier run left a crash report, a banner above it to copy,
 * send or clear that report. All screen state lives in remembered MutableState holders that the
 * field callbacks and the action objects write to; the getter and setter functions at the top only
 * read or assign those holders. Signing in runs performLogin in a coroutine on the main dispatcher
 * with LoginExceptionHandler in its context. Register and guest chat are pushed on top of this
 * screen.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.CrashLogger
import com.ixnonia.ai.ui.navigation.Screen
import com.ixnonia.ai.ui.theme.Blue600
import com.ixnonia.ai.ui.theme.Gray500
import com.ixnonia.ai.ui.theme.Gray900
import com.ixnonia.ai.ui.theme.Red500
import com.ixnonia.ai.ui.theme.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun setIsLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setErrorMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun getLoginInput(state: MutableState<String>): String = state.value

internal fun getPassword(state: MutableState<String>): String = state.value

internal fun getShowPassword(state: MutableState<Boolean>): Boolean = state.value

internal fun setShowPassword(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun LoginScreen(navController: NavHostController) {
    // Each remember keeps its holder across recompositions but not after this screen leaves
    // composition, so coming back here starts with empty fields.
    val loginInput = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Read once when the screen first enters composition; a crash logged later does not show until
    // the screen is composed again.
    val crashReportText = remember { mutableStateOf(CrashLogger.getLastCrash() ?: "") }
    // A blank or missing report hides the banner from the start.
    val showCrashBanner = remember { mutableStateOf(crashReportText.value.isNotBlank()) }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val clipboardManager = LocalClipboardManager.current

    // A tap on the column's background is handed to ClearFocusOnTap along with the focus manager.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .pointerInput(Unit) { detectTapGestures(onTap = ClearFocusOnTap(focusManager)) }
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (showCrashBanner.value) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFFEF2F2), RoundedCornerShape(12.dp))
                    .padding(12.dp)
            ) {
                Text("The app crashed last time. Send the report?", color = Red500, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                // Shows at most six lines; Copy and Send receive the whole holder, not this
                // shortened view.
                Text(crashReportText.value, color = Gray500, fontSize = 10.sp, maxLines = 6)
                // Each action object gets only the holders it may change: Send also receives the
                // scope and the banner flag, Clear only the banner flag.
                Row {
                    TextButton(onClick = CopyCrashReportAction(clipboardManager, crashReportText)) { Text("Copy") }
                    TextButton(onClick = LaunchCrashUploadAction(scope, crashReportText, showCrashBanner)) { Text("Send") }
                    TextButton(onClick = ClearCrashLogAction(showCrashBanner)) { Text("Clear") }
                }
            }
        }
        Spacer(Modifier.height(48.dp))
        Text("Ixnonia AI", color = Blue600, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text(AuthManager.localized("sign_in_to_continue"), color = Gray500, fontSize = 14.sp)
        Spacer(Modifier.height(32.dp))
        OutlinedTextField(
            value = getLoginInput(loginInput),
            onValueChange = { loginInput.value = it },
            label = { Text(AuthManager.localized("username_email_label")) },
            placeholder = { Text(AuthManager.localized("username_email_placeholder")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("username")
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation masks the text, and the trailing icon flips showPassword,
        // which switches between masked and plain.
        OutlinedTextField(
            value = getPassword(password),
            onValueChange = { password.value = it },
            label = { Text(AuthManager.localized("password_label")) },
            singleLine = true,
            visualTransformation = if (getShowPassword(showPassword)) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { IconButton(onClick = TogglePasswordVisibility(showPassword)) { PasswordVisibilityIcon(showPassword)() } },
            modifier = Modifier.fillMaxWidth().testTag("password")
        )
        // The spacer and message appear only while errorMessage is non-null, so the layout keeps
        // no empty gap.
        errorMessage.value?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = Red500, fontSize = 13.sp)
        }
        Spacer(Modifier.height(20.dp))
        // Disabled while isLoading is true, which keeps a second tap from launching another
        // performLogin during a request.
        Button(
            onClick = {
                // performLogin navigates after its request, which must happen on the main thread.
                scope.launch(LoginExceptionHandler(errorMessage, isLoading) + Dispatchers.Main) {
                    performLogin(navController, isLoading, errorMessage, loginInput, password)
                }
            },
            enabled = !isLoading.value,
            colors = ButtonDefaults.buttonColors(containerColor = Blue600),
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) {
            // The label key follows isLoading, so the same button reads as signing in during a
            // request.
            Text(AuthManager.localized(if (isLoading.value) "signing_in" else "sign_in"), fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(AuthManager.localized("dont_have_account"), color = Gray900, fontSize = 14.sp)
            // navigate pushes Register over Login, which lets Register pop back to this entry
            // later.
            TextButton(onClick = { navController.navigate(Screen.Register.route) }) {
                Text(AuthManager.localized("sign_up"), color = Blue600, fontWeight = FontWeight.Bold)
            }
        }
        // Guest chat is also pushed over Login, leaving Login under it on the back stack.
        OutlinedButton(onClick = { navController.navigate(Screen.GuestChat.route) }, modifier = Modifier.fillMaxWidth()) {
            Text(AuthManager.localized("try_ixnonia_free"), color = Blue600)
        }
    }
}
