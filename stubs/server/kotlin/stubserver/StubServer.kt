// A stand-in for the app's own server (the 芝麻商单 backend), used for tests and local runs.
// It serves the endpoints the app calls, keeps everything in memory (StubState) and computes every
// answer from what was stored or sent. It sends no SMS: codes and captcha answers go to stdout.
package stubserver

import com.belretix.selfmediastats.BuildConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The server of one JVM. Tests call [ensureStarted] (idempotent) and then read or change [state]
 * directly; `main` starts it alone.
 */
object StubServer {
    /** Everything the server holds. Test code may read it and change it directly. */
    val state = StubState()

    private val baseUri = URI(BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL.trim().trimEnd('/'))

    /** The port of the app's configured base URL (8787 by default). */
    val port: Int = baseUri.port.takeIf { it > 0 } ?: 80

    /** The path prefix of the base URL ("/api" by default); avatars are served from the origin. */
    val apiPrefix: String = baseUri.path.orEmpty().trimEnd('/')

    private val router = Router().apply {
        authRoutes()
        syncRoutes()
        membershipRoutes()
        pointsRoutes()
        accountRoutes()
        opportunityRoutes()
    }
    private var server: HttpServer? = null
    private val owner = AutoCloseable { stop() }

    /**
     * Starts the server unless this copy already serves. Robolectric loads test classes once per
     * sandbox, so a JVM may hold several copies of this object: the copy that serves is recorded in
     * the system properties, and a call from another copy stops it and serves in its place, so the
     * caller's [state] is always the one that answers.
     */
    fun ensureStarted() {
        val registry = System.getProperties()
        synchronized(registry) {
            val current = registry[OWNER_KEY]
            if (current === owner && server != null) return
            (current as? AutoCloseable)?.close()
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                executor = Executors.newFixedThreadPool(8) { task ->
                    Thread(task, "stub-server").apply { isDaemon = true }
                }
                createContext("/") { exchange ->
                    try {
                        handle(exchange)
                    } finally {
                        exchange.close()
                    }
                }
                start()
            }
            registry[OWNER_KEY] = owner
        }
    }

    fun stop() {
        val registry = System.getProperties()
        synchronized(registry) {
            server?.stop(0)
            server = null
            registry.remove(OWNER_KEY, owner)
        }
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes()
            val path = exchange.requestURI.rawPath
            when {
                exchange.requestMethod == "GET" && path.startsWith("/uploads/") ->
                    synchronized(state) { state.avatarFile(path) } ?: throw HttpError(404, "NOT_FOUND", "Not found")
                path.startsWith("$apiPrefix/") -> {
                    val call = Call(exchange, path.removePrefix(apiPrefix), body)
                    synchronized(state) { router.dispatch(state, call) }
                }
                else -> throw HttpError(404, "NOT_FOUND", "Not found")
            }
        } catch (error: HttpError) {
            error
        } catch (error: JSONException) {
            HttpError(400, "INVALID_REQUEST", "Invalid JSON: ${error.message}")
        } catch (error: Exception) {
            error.printStackTrace()
            HttpError(500, "INTERNAL_ERROR", "Internal server error")
        }
        send(exchange, reply)
    }

    private fun send(exchange: HttpExchange, reply: Any?) {
        var status = 200
        var contentType = "application/json; charset=utf-8"
        val bytes = when (reply) {
            is RawBody -> reply.bytes.also { contentType = reply.contentType }
            is HttpError -> {
                status = reply.status
                reply.retryAfterSeconds?.let { exchange.responseHeaders.add("Retry-After", it.toString()) }
                reply.body().toString().toByteArray()
            }
            null, Unit -> "{}".toByteArray()
            JSONObject.NULL -> "null".toByteArray()
            else -> reply.toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private const val OWNER_KEY = "stubserver.StubServer.owner"
}

/** Starts the stand-in server alone, on the port of the app's base URL, until the process ends. */
fun main() {
    StubServer.ensureStarted()
    println(
        "[stub-server] listening on http://${InetAddress.getLoopbackAddress().hostAddress}:" +
            "${StubServer.port}${StubServer.apiPrefix}",
    )
    Thread.currentThread().join()
}

/** One request: [path] is relative to the API prefix, [params] the values of its `{…}` parts. */
class Call(val exchange: HttpExchange, val path: String, val body: ByteArray) {
    var params: List<String> = emptyList()

    val query: Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            decode(key) to decode(pair.substringAfter('=', ""))
        }

    val json: JSONObject by lazy {
        val text = body.toString(Charsets.UTF_8)
        if (text.isBlank()) JSONObject() else JSONObject(text)
    }

    val bearer: String?
        get() = exchange.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    /** The origin the client reached, for absolute download links. */
    val origin: String
        get() = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "localhost:${StubServer.port}")

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
}

internal fun decode(value: String): String = URLDecoder.decode(value, Charsets.UTF_8)

/** An error answer: always a JSON body `{"code","message"}` plus any [extra] fields. */
class HttpError(
    val status: Int,
    val code: String?,
    message: String,
    private val extra: Map<String, Any?> = emptyMap(),
    val retryAfterSeconds: Long? = null,
) : RuntimeException(message) {
    /** A null [code] is left out: the app reads a JSON null code as the text "null". */
    fun body(): JSONObject = JSONObject().also { json ->
        code?.let { json.put("code", it) }
        json.put("message", message)
        extra.forEach { (key, value) -> json.put(key, value ?: JSONObject.NULL) }
    }
}

/** A non-JSON answer (images, APK files). */
class RawBody(val bytes: ByteArray, val contentType: String)

typealias Handler = StubState.(Call) -> Any?

class Router {
    private class Route(val method: String, val pattern: Regex, val handler: Handler)

    private val routes = mutableListOf<Route>()

    /** Registers [handler] for [method] and a path template whose `{name}` parts match one segment. */
    fun on(method: String, template: String, handler: Handler) {
        val pattern = Regex(template.split('/').joinToString("/") { part ->
            if (part.startsWith("{")) "([^/]+)" else Regex.escape(part)
        })
        routes += Route(method, pattern, handler)
    }

    fun dispatch(state: StubState, call: Call): Any? {
        val matching = routes.mapNotNull { route -> route.pattern.matchEntire(call.path)?.let { route to it } }
        if (matching.isEmpty()) throw HttpError(404, "NOT_FOUND", "Not found")
        val (route, match) = matching.firstOrNull { it.first.method == call.exchange.requestMethod }
            ?: throw HttpError(405, "METHOD_NOT_ALLOWED", "Method not allowed")
        call.params = match.groupValues.drop(1).map(::decode)
        return route.handler(state, call)
    }
}

/** A JSON object in which a null value stays as an explicit JSON null. */
fun obj(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().also { json ->
    pairs.forEach { (key, value) -> json.put(key, value ?: JSONObject.NULL) }
}

fun <T> jsonArray(items: Iterable<T>, transform: (T) -> Any?): JSONArray =
    JSONArray().also { array -> items.forEach { array.put(transform(it) ?: JSONObject.NULL) } }

/** A string field, or null when it is absent, a JSON null or blank. */
fun JSONObject.text(name: String): String? =
    if (has(name) && !isNull(name)) optString(name).trim().takeIf { it.isNotEmpty() } else null

fun badRequest(message: String, code: String = "INVALID_REQUEST"): HttpError = HttpError(400, code, message)

/** One page of [items] from an offset cursor, as `{items, nextCursor}`. */
fun <T> page(items: List<T>, call: Call, maxLimit: Int, transform: (T) -> JSONObject): JSONObject {
    val limit = call.query["limit"]?.toIntOrNull()?.coerceIn(1, maxLimit) ?: 20
    val offset = call.query["cursor"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
    val end = minOf(items.size, offset + limit)
    return obj(
        "items" to jsonArray(items.subList(minOf(offset, end), end), transform),
        "nextCursor" to end.takeIf { it < items.size }?.toString(),
    )
}
