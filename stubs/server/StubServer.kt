// Stands in for the app's server, which cannot be had here: the api under /api/v1/ (envelope
// {code, message, resp}, 1000 = success), web pages under /m/, the version server at /version with
// its Range download, and the upload host for plate photos. In-memory, filled from seed.json and by
// the app's own calls. Runs on the JDK's com.sun.net.httpserver with Gson.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer private constructor(private val http: HttpServer, private val pool: ExecutorService, seed: Seed) {
    val port: Int = http.address.port
    /** e.g. "http://127.0.0.1:PORT/"; the api is at baseUrl + "api/v1/", web pages at "m/", the version server at "version". */
    val baseUrl = "http://127.0.0.1:$port/"
    val apiBaseUrl = baseUrl + "api/v1/"
    val webBaseUrl = baseUrl + "m/"
    val versionUrl = baseUrl + "version"
    /** The server's state, for a test to read what the app's calls changed. Lock on it when reading while the app runs. */
    val store = Store(seed, baseUrl)
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private var appFile = ByteArray(0)

    init {
        setApp(store.app)
        http.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, gson.toJson(obj("code" to 500, "message" to (e.message ?: e.toString()), "resp" to obj())).toByteArray())
            } finally {
                ex.close()
            }
        }
        http.executor = pool
        http.start()
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    // ---- what other parties do ----
    /** The plate camera sees a vehicle enter the shop (an empty plate is an unreadable one). Returns the record id. */
    fun addCameraArrival(sf: String, hphm: String): Int = synchronized(store) { store.addArrival(sf, hphm).id }
    /** The shop's operator turns the plate-camera service on or off (off answers 1401). */
    fun setCameraEnabled(enabled: Boolean) = synchronized(store) { store.shop.camera = enabled }
    /** The platform publishes a notice to the shop. Returns its id. */
    fun addNotice(title: String, body: String): Int = synchronized(store) { store.addNotice(Notice(title = title, body = body)).id }
    /** The platform finds a business lead for a vehicle (businessNumber 310, 320, 610, 660, 670, 680 …). Returns its id. */
    fun addLead(sf: String, hphm: String, businessNumber: Int, content: String, reportNumber: String = ""): Int =
            synchronized(store) { store.addLead(Lead(sf = sf, hphm = hphm, businessNumber = businessNumber, content = content, reportNumber = reportNumber)).id }
    /** An insurer or agency quotes for a vehicle (see [Record] for status); `ago` is minutes. */
    fun addQuote(r: Record) = synchronized(store) { r.time = System.currentTimeMillis() - r.ago * 60000; store.quotes.add(r) }
    /** A query (violations, valuation …) was run for a vehicle; `ago` is minutes. */
    fun addQueryRecord(r: Record) = synchronized(store) { r.time = System.currentTimeMillis() - r.ago * 60000; store.queryRecords.add(r) }
    /** A new app build is published: the version server offers it to older versions. */
    fun setLatestVersion(version: String, content: ByteArray, isForce: Int = 0, desc: String = "") = synchronized(store) {
        store.app = App(store.app.product, version, isForce, desc); appFile = content
    }
    /** The token expires: the next call with it answers [code] (1303/1304 make the app re-authorize; 1301/1302/1305/1307/1310 log it out). */
    fun expireToken(token: String, code: Int = 1303) = synchronized(store) { store.tokens[token]?.code = code }

    private fun setApp(a: App) {
        appFile = if (a.content.isNotEmpty() || a.size <= 0) a.content.toByteArray()
        else ByteArray(a.size.toInt()) { i -> ((i * 31 + 7) % 251).toByte() }
    }

    // ---- HTTP ----
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val method = ex.requestMethod.toUpperCase()
        val body = ex.requestBody.readBytes()
        val params = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, ByteArray>()
        form(ex.requestURI.rawQuery, params)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/form-data")) multipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        else if (type.startsWith("application/x-www-form-urlencoded")) form(String(body, Charsets.UTF_8), params)
        when {
            path.startsWith("/api/v1/") -> api(ex, method, path.removePrefix("/api/v1/").trimEnd('/'), path.endsWith("/"), params, files)
            path == "/version" && method == "POST" -> version(ex, params)
            path.startsWith("/version/") && method == "GET" -> download(ex)
            path == "/upload" && method == "POST" -> upload(ex, params, files)
            path.startsWith("/upload/") -> synchronized(store) { store.uploads[decode(path.removePrefix("/upload/"))] }
                    ?.let { send(ex, 200, it, "application/octet-stream") } ?: send(ex, 404, ByteArray(0))
            path.startsWith("/static/") -> send(ex, 200, PNG, "image/png")
            path.startsWith("/m/") || path == "/m" -> page(ex, path)
            else -> send(ex, 404, "not found".toByteArray(), "text/plain")
        }
    }

    private fun api(ex: HttpExchange, method: String, path: String, slash: Boolean, params: Map<String, String>, files: Map<String, ByteArray>) {
        val route = store.routes["$method $path"]
        if (route == null) {
            if (method == "GET" && slash) return page(ex, ex.requestURI.rawPath)  // H5 pages the app opens on the api base
            val known = store.routes.keys.any { it.substringAfter(' ') == path }
            return reply(ex, if (known) 405 else 404, Reply(if (known) 405 else 404, if (known) "method not allowed" else "not found", obj()))
        }
        val req = Req(params, files)
        val r = synchronized(store) {
            try {
                if (route.auth) req.user = store.check(req.p("token")).first
                route.fn(req)
            } catch (e: ApiError) {
                Reply(e.code, e.message ?: "", obj())
            }
        }
        reply(ex, 200, r)
    }

    private fun reply(ex: HttpExchange, status: Int, r: Reply) =
            send(ex, status, gson.toJson(obj("code" to r.code, "message" to r.message, "resp" to r.resp)).toByteArray())

    /** POST {version, product}: 30000 with the update when the seed's version is newer, else 30001. */
    private fun version(ex: HttpExchange, params: Map<String, String>) {
        val (a, file) = synchronized(store) { store.app to appFile }
        val out = when {
            params["product"] != a.product -> obj("code" to 30002, "message" to "unknown product", "data" to obj())
            newer(a.version, params["version"] ?: "") -> obj("code" to 30000, "message" to "有新版本", "data" to obj(
                    "isForce" to a.isForce, "isUpdate" to 1, "size" to file.size, "path" to "${versionUrl}/app-${a.version}.apk",
                    "version" to a.version, "md5" to md5(file), "desc" to a.desc))
            else -> obj("code" to 30001, "message" to "已是最新版本", "data" to obj())
        }
        send(ex, 200, gson.toJson(out).toByteArray())
    }

    private fun newer(a: String, b: String): Boolean {
        val x = a.split(Regex("\\D+")).mapNotNull { it.toIntOrNull() }
        val y = b.split(Regex("\\D+")).mapNotNull { it.toIntOrNull() }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    /** GET of the app file, honouring "Range: bytes=a-b" with 206 and Content-Range. */
    private fun download(ex: HttpExchange) {
        val (a, file) = synchronized(store) { store.app to appFile }
        if (ex.requestURI.rawPath != "/version/app-${a.version}.apk") return send(ex, 404, ByteArray(0))
        val range = ex.requestHeaders.getFirst("Range")
        ex.responseHeaders.set("Accept-Ranges", "bytes")
        if (range == null) return send(ex, 200, file, "application/vnd.android.package-archive")
        val m = Regex("bytes=(\\d*)-(\\d*)").matchEntire(range.trim())
        val n = file.size.toLong()
        var start = m?.groupValues?.get(1)?.toLongOrNull()
        var end = m?.groupValues?.get(2)?.toLongOrNull()
        if (start == null && end != null) { start = maxOf(0, n - end); end = n - 1 }
        val s = start ?: 0L
        val e = minOf(end ?: n - 1, n - 1)
        if (m == null || s >= n || s > e) {
            ex.responseHeaders.set("Content-Range", "bytes */$n")
            return send(ex, 416, ByteArray(0))
        }
        ex.responseHeaders.set("Content-Range", "bytes $s-$e/$n")
        send(ex, 206, file.copyOfRange(s.toInt(), e.toInt() + 1), "application/vnd.android.package-archive")
    }

    /** The form post of a photo to the host named by upload/hphm/ossArg; checks the policy's signature, expiry and key prefix. */
    private fun upload(ex: HttpExchange, params: Map<String, String>, files: Map<String, ByteArray>) {
        val policy = params["policy"] ?: ""
        val key = params["key"] ?: ""
        val file = files["file"]
        val err = synchronized(store) {
            val p = try { String(Base64.getDecoder().decode(policy)) } catch (e: Exception) { "" }
            val exp = Regex("\"expiration\":(\\d+)").find(p)?.groupValues?.get(1)?.toLong() ?: 0
            val dir = Regex("\"\\\$key\",\"([^\"]*)\"").find(p)?.groupValues?.get(1) ?: ""
            when {
                policy.isEmpty() || store.sign(policy) != params["signature"] -> "SignatureDoesNotMatch"
                exp < System.currentTimeMillis() / 1000 -> "PolicyExpired"
                key.isEmpty() || !key.startsWith(dir) -> "InvalidKey"
                file == null -> "FileMissing"
                else -> { store.uploads[key] = file; null }
            }
        }
        if (err != null) return send(ex, 403, "<Error><Code>$err</Code></Error>".toByteArray(), "application/xml")
        val status = params["success_action_status"]?.toIntOrNull()?.takeIf { it == 200 || it == 201 } ?: 204
        send(ex, status, if (status == 204) ByteArray(0) else "<PostResponse><Key>$key</Key></PostResponse>".toByteArray(), "application/xml")
    }

    private fun page(ex: HttpExchange, path: String) = send(ex, 200,
            "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$path</title></head><body><h1>$path</h1><p>Stand-in page</p></body></html>".toByteArray(),
            "text/html; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String = "application/json; charset=utf-8") {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    companion object {
        private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")

        /** stubs/server/seed.json, or the file named by the system property stubserver.seed. */
        fun defaultSeed() = File(System.getProperty("stubserver.seed") ?: "stubs/server/seed.json")

        /** Starts the stand-in on 127.0.0.1 ([port] 0 picks a free one) with the store filled from [seedFile]. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, seedFile: File = defaultSeed()): StubServer {
            val seed = Gson().fromJson(seedFile.readText(Charsets.UTF_8), Seed::class.java)
            // The app's OkHttp pool keeps an idle connection five minutes and does not retry: keep it open longer (JDK default 30 s).
            System.setProperty("sun.net.httpserver.idleInterval", "600")
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            return StubServer(http, Executors.newCachedThreadPool(), seed)
        }

        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

        private fun form(s: String?, into: MutableMap<String, String>) {
            if (s.isNullOrEmpty()) return
            s.split('&').filter { it.isNotEmpty() }.forEach {
                into[decode(it.substringBefore('='))] = if ('=' in it) decode(it.substringAfter('=')) else ""
            }
        }

        private fun indexOf(b: ByteArray, p: ByteArray, from: Int): Int {
            outer@ for (i in from..b.size - p.size) {
                for (j in p.indices) if (b[i + j] != p[j]) continue@outer
                return i
            }
            return -1
        }

        private fun multipart(b: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
            val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            var pos = indexOf(b, delim, 0)
            while (pos >= 0) {
                val start = pos + delim.size
                if (start + 1 >= b.size || (b[start] == '-'.toByte() && b[start + 1] == '-'.toByte())) break
                val headEnd = indexOf(b, "\r\n\r\n".toByteArray(), start)
                if (headEnd < 0) break
                val head = String(b, start, headEnd - start, Charsets.UTF_8)
                val next = indexOf(b, delim, headEnd + 4)
                if (next < 0) break
                val data = b.copyOfRange(headEnd + 4, maxOf(headEnd + 4, next - 2))
                val name = Regex("[;\\s]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                if ("filename=" in head) files[name] = data else params[name] = String(data, Charsets.UTF_8)
                pos = next
            }
        }
    }
}

/** Starts the stand-in alone: `StubServerKt [port] [seed.json]` (port 8080 and stubs/server/seed.json by default). */
fun main(args: Array<String>) {
    val s = StubServer.start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.let { File(it) } ?: StubServer.defaultSeed())
    println("stand-in for the app's server at ${s.baseUrl} (api ${s.apiBaseUrl}, web ${s.webBaseUrl}, version ${s.versionUrl})")
}
