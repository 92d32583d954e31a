/*
 * Tests HttpManager's request builders against a local MockWebServer. Each test enqueues canned
 * responses, runs a request with a callback, and waits with awaitMain for the callback to finish
 * on the main thread, then checks what the server received or what the callback recorded. setUp
 * starts the server and points HttpManager at its /api/ URL before every test, and tearDown shuts
 * the server down. The Result callback keeps the body, the error code and message, and the last
 * upload fraction, and sets done in onFinish, which the tests wait on.
 */
package cc.alvador.lib.net

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import cc.alvador.lib.awaitMain
import cc.alvador.lib.net.retrofit.HttpManager
import cc.alvador.lib.net.retrofit.RetrofitConfig
import cc.alvador.lib.net.retrofit.callback.FileCallback
import cc.alvador.lib.net.retrofit.callback.StringCallback
import cc.alvador.lib.util.AppUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private val server = MockWebServer()

    /**
     * Collects callback results in fields, so a test can assert on them once done is set.
     */
    private class Result : StringCallback() {
        var body: String? = null
        var code = 0
        var message = ""
        var progress = 0f
        var done = false
        override fun onSuccess(result: String?) { body = result }
        override fun onError(code: Int, message: String) { this.code = code; this.message = message }
        override fun onProgressEnd(bytesWritten: Long, contentLength: Long, fraction: Float, bytesPerSecond: Long) { progress = fraction }
        override fun onFinish() { done = true }
    }

    @Before
    fun setUp() {
        AppUtil.context = RuntimeEnvironment.getApplication()
        server.start()
        // The base URL ends in /api/, so a relative path such as items resolves to /api/items.
        HttpManager.init(RetrofitConfig.Builder().setUrl(server.url("/api/").toString()).build())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun eachVerbSendsItsMethodParamsAndHeaders() {
        // Four responses are queued in order, one per request. Each request finishes before the
        // next is sent, so takeRequest returns them in the same order.
        repeat(4) { server.enqueue(MockResponse().setBody("ok")) }
        val get = Result()
        HttpManager.createGetRequest("items").addParam("page", "2").addHeader("X-Shop", "7").execute(get)
        awaitMain { get.done }
        assertEquals("ok", get.body)
        server.takeRequest().let {
            assertEquals("GET", it.method)
            // GET parameters travel in the query string, and added headers are sent as given.
            assertEquals("/api/items?page=2", it.path)
            assertEquals("7", it.getHeader("X-Shop"))
        }
        val put = Result()
        HttpManager.createPutRequest("items").addParam("name", "a").execute(put)
        awaitMain { put.done }
        server.takeRequest().let {
            assertEquals("PUT", it.method)
            // PUT parameters travel form-encoded in the body, and DELETE parameters do the same
            // below.
            assertEquals("name=a", it.body.readUtf8())
        }
        val delete = Result()
        HttpManager.createDeleteRequest("items").addParam("id", "3").execute(delete)
        awaitMain { delete.done }
        server.takeRequest().let {
            assertEquals("DELETE", it.method)
            assertEquals("id=3", it.body.readUtf8())
        }
        val file = File.createTempFile("photo", ".jpg").apply { writeText("jpeg-bytes") }
        val post = Result()
        // Adding a file makes the POST multipart: the body holds a part named kind and the file's
        // bytes.
        HttpManager.createPostRequest("upload").addParam("kind", "plate").addFile("file", file).execute(post)
        awaitMain { post.done }
        // The last upload fraction reported is 1, meaning the whole body was sent.
        assertEquals(1f, post.progress)
        server.takeRequest().let {
            assertEquals("POST", it.method)
            val body = it.body.readUtf8()
            assertTrue(body.contains("name=\"kind\"") && body.contains("jpeg-bytes"))
        }
    }

    @Test
    fun singleRequestTimeoutIsNotSentAsHeader() {
        server.enqueue(MockResponse().setBody("ok"))
        val result = Result()
        HttpManager.createGetRequest("slow").setReadTimeout(20000).execute(result)
        awaitMain { result.done }
        assertEquals("ok", result.body)
        // The read timeout set on this request reaches the server as no header of that name.
        assertNull(server.takeRequest().getHeader("singleRequestReadTimeOut"))
    }

    @Test
    fun failuresReportTheirCodes() {
        // A 500 response with the reason Broken is reported as code -4, with the reason as the
        // message.
        server.enqueue(MockResponse().setResponseCode(500).setStatus("HTTP/1.1 500 Broken"))
        val serverError = Result()
        HttpManager.createGetRequest("broken").execute(serverError)
        awaitMain { serverError.done }
        assertEquals(-4, serverError.code)
        assertEquals("Broken", serverError.message)

        // Binding port 0 gets a free port, which is closed again at once, so a connection to it is
        // refused. That failure is reported as code -2.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        HttpManager.init(RetrofitConfig.Builder().setUrl("http://127.0.0.1:$closedPort/").build())
        val refused = Result()
        HttpManager.createGetRequest("gone").execute(refused)
        awaitMain { refused.done }
        assertEquals(-2, refused.code)
    }

    @Test
    fun destroyedOwnerSendsNothing() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        // The owner is already destroyed, so execute returns null and the server gets no request.
        owner.registry.markState(Lifecycle.State.DESTROYED)
        val result = Result()
        assertNull(HttpManager.createGetRequest("items").setLifecycleOwner(owner).execute(result))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun downloadResumesAtTheOffset() {
        val dir = createTempDir()
        // The existing 5-byte file head- matches the offset 5, and the downloaded tail is appended
        // after it, giving head-tail.
        File(dir, "app.apk").writeText("head-")
        server.enqueue(MockResponse().setBody(Buffer().writeUtf8("tail")))
        var file: File? = null
        val callback = object : FileCallback(dir.path, "app.apk", 5L) {
            override fun onSuccess(result: File?) { file = result }
        }
        HttpManager.createGetRequest("app.apk").execute(callback)
        awaitMain { file != null }
        assertEquals("head-tail", file!!.readText())
    }

    @Test
    fun aDownloadWithNoFileOnDiskStartsAtZeroUnderTheNameTheServerGives() {
        val dir = createTempDir()
        server.enqueue(MockResponse().setHeader("Content-Disposition", "attachment; filename=\"app.apk\"; size=4").setBody(Buffer().writeUtf8("full")))
        var file: File? = null
        // The file name is empty and nothing is on disk, so the server's Content-Disposition name
        // app.apk is used and the whole body full is written, despite the offset of 5.
        val callback = object : FileCallback(dir.path, "", 5L) {
            override fun onSuccess(result: File?) { file = result }
        }
        HttpManager.createGetRequest("download").execute(callback)
        awaitMain { file != null }
        assertEquals("app.apk", file!!.name)
        assertEquals("full", file!!.readText())
    }

    @Test
    fun callerHeadersAndParamsOutrankTheCommonOnes() {
        // Common values are set on the config, but the caller's own header and parameter win: the
        // path carries only page=2 and the header is 7.
        HttpManager.config.commonHeaders["X-Shop"] = "0"
        HttpManager.config.commonParams["page"] = "1"
        server.enqueue(MockResponse().setBody("ok"))
        val result = Result()
        HttpManager.createGetRequest("items").addHeader("X-Shop", "7").addParam("page", "2").execute(result)
        awaitMain { result.done }
        server.takeRequest().let {
            assertEquals("/api/items?page=2", it.path)
            assertEquals("7", it.getHeader("X-Shop"))
        }
    }
}
