/*
 * Holds the signed-in user, coins, affiliate code, daily-claim flag and language as state flows
 * that screens observe, and persists the user and language through PreferencesManager. init must
 * run first, because it creates the preferences and hands them to ApiService, which keeps the
 * token. setUser derives coins and affiliate code from a user, so login, logout, init and
 * refreshProfile all go through it.
 */
package com.ixnonia.ai.data

import android.content.Context
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The signed-in session, the coin balance and the chosen language, kept across starts. */
object AuthManager {
    /**
     * Set only by init, and lateinit, so any call that reaches it earlier throws.
     */
    private lateinit var prefs: PreferencesManager

    private val _currentUser = MutableStateFlow<UserProfile?>(null)
    val currentUser: StateFlow<UserProfile?> = _currentUser.asStateFlow()
    private val _coins = MutableStateFlow(0)
    val coins: StateFlow<Int> = _coins.asStateFlow()
    private val _dailyClaimed = MutableStateFlow(false)
    val dailyClaimed: StateFlow<Boolean> = _dailyClaimed.asStateFlow()
    private val _affiliateCode = MutableStateFlow("")
    val affiliateCode: StateFlow<String> = _affiliateCode.asStateFlow()
    private val _selectedLanguage = MutableStateFlow("en")
    val selectedLanguage: StateFlow<String> = _selectedLanguage.asStateFlow()

    /** A session exists while a token and its user are stored. */
    val isLoggedIn: Boolean get() = _currentUser.value != null

    fun init(context: Context) {
        prefs = PreferencesManager(context)
        ApiService.init(prefs)
        _selectedLanguage.value = prefs.getLanguage()
        _dailyClaimed.value = false
        // A stored user without a token is dropped, and JSON that fails to decode also yields
        // null, so the app starts signed out instead of failing.
        val stored = prefs.getUser()?.takeIf { ApiService.getAuthToken() != null }
        setUser(stored?.let { runCatching { ApiService.json.decodeFromString(UserProfile.serializer(), it) }.getOrNull() })
    }

    fun login(token: String, user: UserProfile) {
        ApiService.setAuthToken(token)
        saveUser(user)
    }

    fun logout() {
        ApiService.logout()
        prefs.setUser(null)
        setUser(null)
        _dailyClaimed.value = false
    }

    fun setCoins(coins: Int) {
        // Changes memory only: the stored user JSON keeps its old coin count until the next
        // saveUser.
        _coins.value = coins
    }

    fun markDailyClaimed() {
        _dailyClaimed.value = true
    }

    fun setSelectedLanguage(language: String) {
        prefs.setLanguage(language)
        _selectedLanguage.value = language
    }

    fun localized(key: String): String = AppLocale.localized(key, _selectedLanguage.value)

    /** Reloads the user and today's claim from the server; on failure the state stays as it is. */
    suspend fun refreshProfile() {
        try {
            saveUser(ApiService.getProfile())
            // Reached only when getProfile succeeded; a null claimed counts as not claimed.
            _dailyClaimed.value = ApiService.dailyStatus().claimed == true
        } catch (e: Exception) {
            Log.w("AuthManager", "Profile refresh failed", e)
        }
    }

    private fun saveUser(user: UserProfile) {
        prefs.setUser(ApiService.json.encodeToString(UserProfile.serializer(), user))
        setUser(user)
    }

    private fun setUser(user: UserProfile?) {
        _currentUser.value = user
        _coins.value = user?.coins ?: 0
        _affiliateCode.value = user?.affiliateCode ?: ""
    }
}
