/*
 * Checks AuthManager's session state: it survives init() and is cleared by logout(). localized()
 * lookups follow the chosen language. refreshProfile() applies its two responses, and a failed
 * refresh changes nothing. init() is called after each change to stand for a new start reading
 * what was stored.
 */
package com.ixnonia.ai.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AuthManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val user = UserProfile(id = 1, name = "Ann", email = "ann@example.com", affiliateCode = "ANN12345", coins = 7)

    @Test
    fun sessionSurvivesANewStartUntilLogout() {
        // login() runs before init(), so init() has to reload the stored token and user instead of
        // starting empty.
        AuthManager.login("token-1", user)
        AuthManager.init(context)
        assertTrue(AuthManager.isLoggedIn)
        assertEquals("Ann", AuthManager.currentUser.value?.name)
        assertEquals(7, AuthManager.coins.value)
        assertEquals("ANN12345", AuthManager.affiliateCode.value)
        // ApiService reads the token AuthManager holds, so signing in also sets the header source.
        assertEquals("token-1", ApiService.getAuthToken())

        AuthManager.logout()
        AuthManager.init(context)
        assertFalse(AuthManager.isLoggedIn)
        assertNull(ApiService.getAuthToken())
        // After logout and a new start, coins fall back to 0.
        assertEquals(0, AuthManager.coins.value)
    }

    @Test
    fun localizedFollowsTheChosenLanguageWithEnglishFallback() {
        assertEquals("Home", AuthManager.localized("home"))
        AuthManager.setSelectedLanguage("ko")
        AuthManager.init(context)
        // After init() with "ko" chosen, keys come from koStrings. "please_wait" is expected in
        // English, so that key resolves through the English fallback.
        assertEquals(AppLocale.koStrings["home"], AuthManager.localized("home"))
        assertEquals("Please wait...", AuthManager.localized("please_wait"))
    }

    @Test
    fun refreshProfileUpdatesStateAndAFailedOneChangesNothing() = runBlocking {
        MockWebServer().use { server ->
            System.setProperty("ixnonia.base.url", server.url("/").toString().trimEnd('/'))
            AuthManager.login("token-1", user)
            // The first queued response answers the profile call and the second the daily status;
            // coins arrive as the string "42" and must still be read as 42.
            server.enqueue(MockResponse().setBody("""{"success":true,"user":{"id":1,"name":"Ann","email":"ann@example.com","coins":"42"}}"""))
            server.enqueue(MockResponse().setBody("""{"success":true,"claimed":true,"coins":5}"""))
            AuthManager.refreshProfile()
            assertEquals(42, AuthManager.coins.value)
            assertTrue(AuthManager.dailyClaimed.value)

            // Only the first call of this refresh gets a response, an HTTP 500, and the values
            // from the earlier refresh stay.
            server.enqueue(MockResponse().setResponseCode(500))
            AuthManager.refreshProfile()
            assertEquals(42, AuthManager.coins.value)
            assertTrue(AuthManager.dailyClaimed.value)
            // takeRequest() returns the earliest request, the first refresh's profile call, which
            // carried the bearer token.
            assertEquals("Bearer token-1", server.takeRequest().getHeader("Authorization"))
        }
    }
}
