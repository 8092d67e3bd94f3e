package com.ixnonia.ai

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A MockWebServer in front of the stand-in, set as the app's base URL: it passes every call on,
 * except those [fail] picks (by path and how many calls to that path came so far, this one
 * included), which get HTTP 500.
 */
class StandInProxy(private val fail: (path: String, nth: Int) -> Boolean) : Dispatcher(), Closeable {
    val paths = CopyOnWriteArrayList<String>()
    private val client = OkHttpClient()
    private val server = MockWebServer().also { it.dispatcher = this; it.start() }

    init {
        System.setProperty("ixnonia.base.url", server.url("/").toString().trimEnd('/'))
    }

    fun count(suffix: String) = paths.count { it.endsWith(suffix) }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path!!
        paths += path
        if (fail(path, paths.count { it == path })) return MockResponse().setResponseCode(500)
        val body = if (request.method == "GET") null
            else request.body.readByteArray().toRequestBody(request.getHeader("Content-Type")?.toMediaTypeOrNull())
        val forward = Request.Builder().url(TestBackend.url + path).method(request.method!!, body)
        request.getHeader("Authorization")?.let { forward.header("Authorization", it) }
        client.newCall(forward.build()).execute().use {
            return MockResponse().setResponseCode(it.code).setBody(it.body!!.string())
        }
    }

    override fun close() {
        server.shutdown()
        TestBackend.use()
    }
}
