package com.ixnonia.ai

import com.ixnonia.ai.data.ApiService
import com.ixnonia.ai.data.AuthManager
import com.ixnonia.ai.data.UserProfile
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * The backend stand-in (stubs/backend.py) for the tests: started once per test JVM on a free
 * port of 127.0.0.1; use() points ApiService at it through the "ixnonia.base.url" property.
 */
object TestBackend {
    private val counter = AtomicInteger()

    val url: String by lazy {
        val process = ProcessBuilder("python3", File("stubs/backend.py").absolutePath, "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("backend stand-in did not start")
        line.substringAfter("listening on ").trim()
    }

    fun use() {
        System.setProperty("ixnonia.base.url", url)
    }

    data class Account(val username: String, val email: String, val password: String, val user: UserProfile)

    /** Registers a new user through the app's own ApiService; with signIn, AuthManager keeps the session. */
    fun newAccount(signIn: Boolean = true, referralCode: String? = null): Account = runBlocking {
        use()
        val username = "user${System.nanoTime() % 1_000_000}${counter.incrementAndGet()}"
        val response = ApiService.register("Test", "User", username, "$username@example.com", "secret1", referralCode)
        if (signIn) AuthManager.login(response.token!!, response.user!!)
        Account(username, "$username@example.com", "secret1", response.user!!)
    }
}
