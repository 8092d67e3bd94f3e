/*
 * Catches exceptions that escape a coroutine whose context holds it, logs them, shows a generic
 * error message and ends the loading state.
 */
package com.ixnonia.ai.ui.auth

import android.util.Log

import androidx.compose.runtime.MutableState

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The superclass is given the CoroutineExceptionHandler key, so adding an instance to a coroutine
 * context makes it that context's exception handler.
 */
internal class FatalCrashHandler(
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("IxnoniaRegister", "FATAL COROUTINE CRASH", exception)
        errorMessage.value = "Unexpected error. Please try again."
        isLoading.value = false
    }
}
