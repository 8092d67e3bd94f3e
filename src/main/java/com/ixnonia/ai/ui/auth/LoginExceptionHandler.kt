/*
 * Acts as a last-resort coroutine exception handler for login work. It logs any uncaught
 * exception, shows a generic message and clears the loading flag, so the screen is not left busy.
 */
package com.ixnonia.ai.ui.auth

import android.util.Log
import androidx.compose.runtime.MutableState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoginExceptionHandler(
    private val errorMessageState: MutableState<String?>,
    private val isLoadingState: MutableState<Boolean>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("IxnoniaLogin", "FATAL COROUTINE CRASH", exception)
        setErrorMessage(errorMessageState, "Unexpected error. Please try again.")
        setIsLoading(isLoadingState, false)
    }
}
