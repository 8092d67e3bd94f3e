/*
 * Wraps HTTP access to one backend server in suspend functions that return decoded model objects
 * or throw ApiError subclasses. Most calls go through request: it builds a JSON body from a map,
 * attaches the bearer token, runs the call on the IO dispatcher, maps status codes to errors and
 * then decodes the body. Streaming chat goes through streamRequest, which reads server-sent event
 * lines and hands each decoded chunk to a callback. The bearer token is held in memory and
 * mirrored into PreferencesManager, so init must run before any token change. Endpoints that need
 * auth throw Unauthorized when no token is held.
 */
package com.ixnonia.ai.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object ApiService {

    /** The server; the system property "ixnonia.base.url" points the app elsewhere (the stand-in). */
    val BASE_URL: String get() = System.getProperty("ixnonia.base.url", "https://backend.example")

    /**
     * ignoreUnknownKeys lets a response carry fields the model classes don't declare without
     * making decoding fail.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    /**
     * Used for ordinary request and response calls, where OkHttp may retry a failed connection on
     * its own.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * A read timeout of zero disables it, so a stream can stay open between chunks for as long as
     * the server keeps it. Connection failures are not retried, so they reach the caller as
     * NetworkError.
     */
    private val streamClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    /**
     * Must be set by init before setAuthToken or logout is called; otherwise accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: PreferencesManager
    /**
     * This in-memory copy is what request and streamRequest read. It is loaded from prefs in init
     * and changed only through setAuthToken.
     */
    private var authToken: String? = null

    data class HttpResponse(val code: Int, val body: String)

    /**
     * Runs the blocking call on the IO dispatcher and reads the whole body as a string, turning a
     * missing body into an empty string. use closes the response even if reading fails, and no
     * status check happens here.
     */
    internal suspend fun executeRequest(httpRequest: Request): HttpResponse = withContext(Dispatchers.IO) {
        client.newCall(httpRequest).execute().use { response ->
            HttpResponse(response.code, response.body?.string() ?: "")
        }
    }

    fun getAuthToken(): String? = authToken

    fun init(preferencesManager: PreferencesManager) {
        prefs = preferencesManager
        // Restores a token saved in an earlier session, so authenticated calls work right after
        // start.
        authToken = prefs.getToken()
    }

    fun setAuthToken(token: String?) {
        authToken = token
        // Keeps memory and preferences in step: a null token clears the stored one rather than
        // saving null.
        if (token != null) prefs.setToken(token) else prefs.clearToken()
    }

    // ===== Generic request =====

    internal suspend fun <T> request(
        serializer: KSerializer<T>,
        endpoint: String,
        method: String = "GET",
        body: Map<*, *>? = null,
        requiresAuth: Boolean = true
    ): T {
        // endpoint is appended as it stands, so it must begin with a slash.
        val url = "$BASE_URL$endpoint"
        var requestBuilder = Request.Builder().url(url)

        // A non-null body is sent with the given method (POST, or PUT for updateProfile).
        if (body != null) {
            val jsonBody = buildJsonObjectFromMap(body).toString()
            requestBuilder = requestBuilder.method(method, jsonBody.toRequestBody("application/json".toMediaType()))
        } else if (method != "GET") {
            // A non-GET call without a body first gets an empty JSON object as its body.
            requestBuilder = requestBuilder.method(method, "{}".toRequestBody("application/json".toMediaType()))
        }

        requestBuilder = requestBuilder.header("Content-Type", "application/json")
            .header("Accept", "application/json")

        if (requiresAuth) {
            // Fails before any network traffic when no token is held.
            val token = authToken ?: throw ApiError.Unauthorized()
            requestBuilder = requestBuilder.header("Authorization", "Bearer $token")
        }

        // This strips the body again for every method except POST. In effect, a body-less POST
        // sends "{}" and a body-less DELETE sends no body.
        if (method != "POST" && body == null) {
            requestBuilder = requestBuilder.method(method, null)
        }

        val request = requestBuilder.build()

        Log.d("IxnoniaAPI", "=== REQUEST START ===")
        Log.d("IxnoniaAPI", "URL: $url")
        Log.d("IxnoniaAPI", "Method: $method")
        // The Authorization header is removed only from the logged copy; the request itself keeps
        // it.
        Log.d("IxnoniaAPI", "Headers: ${request.headers.newBuilder().removeAll("Authorization").build()}")
        if (body != null) {
            Log.d("IxnoniaAPI", "Body keys: ${body.keys}")
        }

        val response = executeRequest(request)
        val code = response.code
        val responseBody = response.body

        Log.d("IxnoniaAPI", "Response code: $code")
        // Only the body's length is logged: a login or register body carries the auth token.
        Log.d("IxnoniaAPI", "Response body: ${responseBody.length} chars")

        // The status checks run in this order, so 401, 429 and 422 each get their own error type,
        // and any other code of 400 or more becomes ServerError. An error body that doesn't parse
        // as APIErrorResponse falls back to a generic message.
        if (code == 401) {
            val apiError = runCatching { json.decodeFromString<APIErrorResponse>(responseBody) }.getOrNull()
            if (apiError?.message?.isNotEmpty() == true) {
                throw ApiError.UnauthorizedWithMessage(apiError.message)
            }
            throw ApiError.Unauthorized()
        }
        if (code == 429) {
            val apiError = runCatching { json.decodeFromString<APIErrorResponse>(responseBody) }.getOrNull()
            throw ApiError.LimitReached(apiError?.message ?: "Limit reached")
        }
        if (code == 422) {
            val apiError = runCatching { json.decodeFromString<APIErrorResponse>(responseBody) }.getOrNull()
            // Field errors win over the top-level message. For example, errors {"email":
            // ["taken"], "name": ["too short"]} give the message "taken\ntoo short".
            val message = if (apiError?.errors?.isNotEmpty() == true) {
                apiError.errors.values.flatten().joinToString("\n")
            } else if (apiError?.message?.isNotEmpty() == true) {
                apiError.message
            } else {
                "Validation failed. Please check your input."
            }
            throw ApiError.ValidationError(message)
        }
        if (code >= 400) {
            throw ApiError.ServerError(code, "Server error ($code)")
        }

        return try {
            Log.d("IxnoniaAPI", "Decoding response with ${serializer.descriptor.serialName}")
            // Any decoding failure, including one caused by an empty body, is reported as
            // DecodingError, and the log keeps the start of the raw body.
            json.decodeFromString(serializer, responseBody)
        } catch (e: Throwable) {
            Log.e("IxnoniaAPI", "Decoding FAILED. Raw body: ${responseBody.take(500)}", e)
            throw ApiError.DecodingError()
        }
    }

    /**
     * Converts a flat map into a JSON object. Keys must be Strings or the cast throws
     * ClassCastException, and nested maps or lists are written as their toString text.
     */
    internal fun buildJsonObjectFromMap(map: Map<*, *>): JsonObject = buildJsonObject {
        for ((key, value) in map) {
            // Number types not matched above, such as Float or Short, are truncated to whole
            // numbers; for example, 2.7f becomes 2.
            when (value) {
                is String -> put(key as String, value)
                is Int -> put(key as String, value)
                is Long -> put(key as String, value)
                is Double -> put(key as String, value)
                is Boolean -> put(key as String, value)
                is Number -> put(key as String, value.toDouble().toLong())
                // A null value leaves its key out entirely, so optional fields such as chat_id are
                // absent rather than sent as JSON null.
                null -> { }
                else -> put(key as String, value.toString())
            }
        }
    }

    // ===== Stream request (SSE) =====

    suspend fun streamRequest(
        endpoint: String,
        body: Map<*, *>,
        requiresAuth: Boolean = true,
        onReceive: (StreamResponse) -> Unit
    ) {
        val url = "$BASE_URL$endpoint"
        val jsonBody = buildJsonObjectFromMap(body).toString()

        Log.d("IxnoniaAPI", "=== STREAM REQUEST START ===")
        Log.d("IxnoniaAPI", "URL: $url, Body: $jsonBody")

        // The body always goes by POST, and the Accept header asks for text/event-stream.
        var requestBuilder = Request.Builder()
            .url(url)
            .post(jsonBody.toRequestBody("application/json".toMediaType()))
            .header("Content-Type", "application/json")
            .header("Accept", "text/event-stream")

        if (requiresAuth) {
            val token = authToken
            if (token == null) {
                Log.e("IxnoniaAPI", "streamRequest: no auth token stored")
                throw ApiError.Unauthorized()
            }
            Log.d("IxnoniaAPI", "streamRequest: using stored token")
            requestBuilder = requestBuilder.header("Authorization", "Bearer $token")
        }

        val request = requestBuilder.build()

        // Use streamClient with 0 read timeout for SSE connections
        Log.d("IxnoniaAPI", "streamRequest: executing via async enqueue...")
        // Bridges OkHttp's asynchronous callback to the coroutine, so waiting for the headers
        // blocks no thread. Cancelling the coroutine cancels the call.
        val response: Response = suspendCancellableCoroutine { cont ->
            val call = streamClient.newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (cont.isCancelled) return
                    cont.resumeWithException(ApiError.NetworkError(e.message ?: "Network error"))
                }
                override fun onResponse(call: Call, response: Response) {
                    // A response that arrives after cancellation is closed here, since nothing
                    // else would release its connection.
                    if (cont.isCancelled) { response.close(); return }
                    cont.resume(response)
                }
            })
            cont.invokeOnCancellation { call.cancel() }
        }
        Log.d("IxnoniaAPI", "streamRequest: response status ${response.code}")

        if (response.code >= 400) {
            // The error body is read on the IO dispatcher because string() blocks until the body
            // ends.
            val errorBody = withContext(Dispatchers.IO) { response.body?.string() ?: "" }
            response.close()
            if (response.code == 401) {
                val apiErr = runCatching { json.decodeFromString<APIErrorResponse>(errorBody) }.getOrNull()
                if (apiErr?.message?.isNotEmpty() == true) {
                    throw ApiError.UnauthorizedWithMessage(apiErr.message)
                }
                throw ApiError.Unauthorized()
            }
            if (response.code == 429) {
                // This message is fixed and does not come from the server body.
                throw ApiError.LimitReached("Chat limit reached. Please register to continue.")
            }
            throw ApiError.ServerError(response.code)
        }

        val responseBody = response.body ?: throw ApiError.NoData()
        val source = responseBody.source()
        // Tracks whether at least one chunk decoded, so a stream that ends with nothing usable
        // fails with NoData.
        var receivedContent = false
        try {
            // CRLF line endings are handled by trimming the trailing '\r' below. The blocking reads
            // run on the IO dispatcher, and each one first checks that the caller is not cancelled.
            while (withContext(Dispatchers.IO) { !source.exhausted() }) {
                // readUtf8Line returns null only at the end of input; continue then re-checks
                // exhausted and the loop ends.
                val line = withContext(Dispatchers.IO) { source.readUtf8Line() } ?: continue
                val trimmed = line.trimEnd('\r')
                // Only "data: " lines count; event names, comments, blank separators and other
                // fields are ignored.
                if (trimmed.startsWith("data: ")) {
                    val dataLine = trimmed.removePrefix("data: ")
                    // The [DONE] marker ends the call at once through the finally block. It skips
                    // the NoData check, even if no chunk came before it.
                    if (dataLine == "[DONE]") return
                    // A data line that doesn't decode as StreamResponse is skipped silently
                    // instead of ending the stream.
                    val streamChunk = runCatching { json.decodeFromString<StreamResponse>(dataLine) }.getOrNull()
                    if (streamChunk != null) {
                        receivedContent = true
                        // onReceive runs between the IO reads on the caller's own dispatcher, not
                        // on the IO dispatcher.
                        onReceive(streamChunk)
                    }
                }
            }
        } finally {
            // Closing here releases the connection on every exit path, including [DONE], an
            // exception from onReceive and cancellation.
            response.close()
        }
        if (!receivedContent) throw ApiError.NoData()
    }

    // ===== Auth =====

    suspend fun login(email: String, password: String): AuthResponse {
        return request(AuthResponse.serializer(), "/api/mobile/login", "POST",
            mapOf("email" to email, "password" to password), requiresAuth = false)
    }

    suspend fun register(name: String, surname: String, username: String, email: String, password: String, referralCode: String?): AuthResponse {
        // password_confirmation repeats the password, and phone and country are always sent as
        // empty strings.
        val body = mutableMapOf<String, Any?>(
            "name" to name, "surname" to surname, "username" to username,
            "email" to email, "password" to password, "password_confirmation" to password,
            "phone" to "", "country" to ""
        )
        // affiliate_code is added only when a referral code is given, so an empty string is still
        // sent.
        if (referralCode != null) body["affiliate_code"] = referralCode
        return request(AuthResponse.serializer(), "/api/mobile/register", "POST", body, requiresAuth = false)
    }

    // ===== Chat =====

    suspend fun streamChat(
        message: String,
        agentType: String = "chat",
        chatId: Int? = null,
        language: String? = null,
        onReceive: (StreamResponse) -> Unit
    ) {
        // A null chatId or language is dropped from the body by buildJsonObjectFromMap.
        streamRequest("/api/mobile/chat", mapOf(
            "message" to message, "agent" to agentType,
            "chat_id" to chatId, "language" to language
        ), onReceive = onReceive)
    }

    suspend fun guestChat(message: String, language: String? = null, onReceive: (StreamResponse) -> Unit) {
        // Guest chat needs no token, and its language defaults to "en".
        streamRequest("/api/mobile/guest-chat", mapOf(
            "message" to message, "language" to (language ?: "en")
        ), requiresAuth = false, onReceive = onReceive)
    }

    suspend fun getChatHistory(id: Int): ChatHistory {
        return request(ChatHistory.serializer(), "/api/chat-history/$id")
    }

    suspend fun deleteChat(id: Int): RedeemResponse {
        return request(RedeemResponse.serializer(), "/api/delete-chat/$id", "DELETE")
    }

    // ===== Daily / Rewards =====

    suspend fun claimDailyReward(): DailyRewardResponse {
        return request(DailyRewardResponse.serializer(), "/api/mobile/claim-daily", "POST")
    }

    suspend fun dailyStatus(): DailyStatusResponse {
        return request(DailyStatusResponse.serializer(), "/api/mobile/daily-status", "GET")
    }

    suspend fun checkQuestionReward(): QuestionRewardResponse {
        return request(QuestionRewardResponse.serializer(), "/api/mobile/check-question-reward", "POST")
    }

    suspend fun getCoinTransactions(): List<CoinTransaction> {
        return try {
            // Only a decoding failure becomes an empty list; HTTP and auth errors still propagate
            // to the caller.
            request(ListSerializer(CoinTransaction.serializer()), "/api/mobile/coins")
        } catch (e: ApiError.DecodingError) {
            Log.w("IxnoniaAPI", "Coin transactions decoding failed, returning empty list")
            emptyList()
        }
    }

    suspend fun withdrawCoins(amount: Int, address: String): RedeemResponse {
        return request(RedeemResponse.serializer(), "/withdraw", "POST",
            mapOf("amount" to amount, "bsc_address" to address))
    }

    // ===== Profile =====

    suspend fun getProfile(): UserProfile {
        val response = request(ProfileResponse.serializer(), "/api/mobile/profile")
        // A response with no user is treated as a decoding failure.
        return response.user ?: throw ApiError.DecodingError()
    }

    suspend fun updateProfile(data: Map<String, String>): AuthResponse {
        // Every value in data is a String, so each goes into the JSON body as a string, sent with
        // PUT.
        return request(AuthResponse.serializer(), "/profile", "PUT", data)
    }

    suspend fun getReferrals(): ReferralInfo {
        return request(ReferralInfo.serializer(), "/api/mobile/referral")
    }

    suspend fun validateReferral(code: String): ReferralValidationResponse {
        // Escape spaces so the code can be used as a URL path segment
        val clean = code.trim().replace(" ", "%20")
        return request(ReferralValidationResponse.serializer(), "/api/mobile/validate-referral/$clean", requiresAuth = false)
    }

    suspend fun guestChatCount(): Map<String, Int> {
        // No body is passed, so under request's rules this POST sends "{}".
        return request(MapSerializer(String.serializer(), Int.serializer()), "/api/mobile/guest-chat-count", "POST", requiresAuth = false)
    }

    // ===== Account =====

    suspend fun deleteAccount(): RedeemResponse {
        return request(RedeemResponse.serializer(), "/api/mobile/delete-account", "DELETE")
    }

    // ===== Coin Settings =====

    suspend fun getCoinSettings(): CoinSettings {
        val response = request(CoinSettingsResponse.serializer(), "/api/mobile/coin-settings", "GET", requiresAuth = false)
        // A missing settings object falls back to the default CoinSettings.
        return response.settings ?: CoinSettings()
    }

    // ===== Crash Report =====

    suspend fun sendCrashReport(crashText: String): Boolean {
        return try {
            // Sent as plain text with no token and outside request, so no status mapping or
            // decoding applies.
            val request = Request.Builder()
                .url("$BASE_URL/api/mobile/crash-report")
                .post(crashText.toRequestBody("text/plain".toMediaType()))
                .header("Content-Type", "text/plain")
                .build()
            val response = executeRequest(request)
            Log.d("IxnoniaAPI", "Crash report sent, response: ${response.code}")
            // Only 200 counts as success; any other code, or any thrown error, returns false.
            response.code == 200
        } catch (e: Throwable) {
            Log.e("IxnoniaAPI", "Failed to send crash report", e)
            false
        }
    }

    // ===== Logout =====

    fun logout() {
        // Clears both the in-memory token and the stored one; nothing is sent to the server.
        setAuthToken(null)
    }
}
