/*
 * Reads and writes the token, the user JSON and the language in one private SharedPreferences
 * file; each write uses apply, so it is queued to disk without blocking the caller.
 */
package com.ixnonia.ai.data

import android.content.Context

/** The app's stored settings: the auth token, the signed-in user (as JSON) and the language. */
class PreferencesManager(context: Context) {
    private val prefs = context.getSharedPreferences("ixnonia_prefs", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    fun setToken(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()
    fun clearToken() = prefs.edit().remove(KEY_TOKEN).apply()

    fun getUser(): String? = prefs.getString(KEY_USER, null)
    /**
     * Passing null removes the key, which is how logout clears the stored user.
     */
    fun setUser(json: String?) = prefs.edit().putString(KEY_USER, json).apply()

    fun getLanguage(): String = prefs.getString(KEY_LANGUAGE, null) ?: "en"
    fun setLanguage(language: String) = prefs.edit().putString(KEY_LANGUAGE, language).apply()

    private companion object {
        const val KEY_TOKEN = "auth_token"
        const val KEY_USER = "user"
        const val KEY_LANGUAGE = "language"
    }
}
