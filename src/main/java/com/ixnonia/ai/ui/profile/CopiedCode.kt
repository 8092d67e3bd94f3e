/*
 * Thin helpers that read the affiliate code, and read or set the copied flag, through Compose
 * state objects owned by the caller.
 */
package com.ixnonia.ai.ui.profile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun affiliateCodeOf(affiliateCode: State<String>): String = affiliateCode.value

internal fun setCopiedCode(copiedCode: MutableState<Boolean>, copied: Boolean) {
    copiedCode.value = copied
}

internal fun isCopied(copiedCode: MutableState<Boolean>): Boolean = copiedCode.value
