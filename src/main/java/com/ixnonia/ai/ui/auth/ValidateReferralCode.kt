/*
 * Checks a referral code with the API after a short wait and writes the outcome into Compose
 * states. A success carrying a username marks the code valid and names the sponsor. An
 * unsuccessful reply or an ApiError marks it invalid with a message. Any other exception sets
 * validity, sponsor and message back to null.
 */
package com.ixnonia.ai.ui.auth

import androidx.compose.runtime.MutableState
import com.ixnonia.ai.data.ApiError
import com.ixnonia.ai.data.ApiService
import kotlinx.coroutines.delay

internal class ValidateReferralCode(
    private val trimmed: String,
    private val isReferralValid: MutableState<Boolean?>,
    private val referralSponsorName: MutableState<String?>,
    private val referralValidationMessage: MutableState<String?>,
    private val isValidatingReferral: MutableState<Boolean>,
) {
    suspend fun validate() {
        // The delay sits outside the try, so cancelling during the wait stops the request and
        // leaves every state untouched.
        delay(500) // debounce
        try {
            val result = ApiService.validateReferral(trimmed)
            // A successful reply with a null username still falls into the invalid branch.
            if (result.success && result.username != null) {
                isReferralValid.value = true
                referralSponsorName.value = result.username
                referralValidationMessage.value = "This referral code belongs to @${result.username}"
            } else {
                isReferralValid.value = false
                referralSponsorName.value = null
                referralValidationMessage.value = result.message ?: "Invalid referral code"
            }
        } catch (e: ApiError) {
            isReferralValid.value = false
            referralSponsorName.value = null
            referralValidationMessage.value = "Invalid referral code. No user found."
        } catch (e: Exception) {
            isReferralValid.value = null
            referralSponsorName.value = null
            referralValidationMessage.value = null
        }
        // This runs after success and after both caught failures.
        isValidatingReferral.value = false
    }
}
