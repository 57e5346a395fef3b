// Part of the stand-in for the app's tracking server: the HTTP side (okhttp MockWebServer) and its handler registry.
package stubs.server

import com.google.gson.JsonParser
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.time.LocalDateTime

/**
 * The stand-in tracking server, run in-process on 127.0.0.1 with its MQTT [broker]. Point the app's server-URL
 * preference at [url] (and its MQTT host/port at [broker]). A request `POST <url>/<method>` (the MobileApiService
 * method name) goes to the handler registered under that name; its query string, form fields and JSON body keys are
 * merged into one [Call.params] map. The reply is the envelope `{"RESULT","MSG","DATA"}`; an unknown method gets FAIL
 * with HTTP 404, a [Fail] thrown by a handler (unknown id, wrong password…) gets FAIL.
 *
 * An area adds its handlers in its own file `stubs/server/<Area>Routes.kt`; every such object is found at start:
 * ```
 * object StopRoutes : Routes() { init {
 *     on("getStopReport") { call -> Reply.ok(call.vehicles().flatMap { v ->
 *         call.store.stops(v.id, call.time("from_date_time"), call.time("to_date_time"))
 *             .map { mapOf("vehicle_name" to v.name, "start" to Store.format(it.from), "minutes" to it.duration.toMinutes()) } }) }
 * } }
 * ```
 * Answers are computed from the request and [store] (see [Store] for its queries); writes change the store.
 */
class StandInServer(val store: Store = Store()) {
    private val web = MockWebServer()
    val broker = Broker()
    val handlers = areas().flatMap { it.handlers.entries }.associateTo(linkedMapOf()) { it.key to it.value }
    lateinit var url: String
        private set
    /** Runs before each request is answered (the tests hold it there until the app's main thread is back in its loop). */
    var beforeAnswer: () -> Unit = {}

    fun on(method: String, handler: Handler) { handlers[method] = handler }

    fun start(): StandInServer {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = respond(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        url = web.url("/").toString()
        broker.start()
        store.server.apply { url = this@StandInServer.url; mqttHost = broker.host; mqttPort = broker.port }
        return this
    }

    fun shutdown() {
        web.shutdown()
        broker.stop()
    }

    private fun respond(request: RecordedRequest): MockResponse {
        beforeAnswer()
        val method = request.requestUrl!!.pathSegments.last()
        val handler = handlers[method]
        val reply = when {
            handler == null -> Reply.fail("Unknown method $method", 404)
            else -> try {
                synchronized(store) { handler.handle(Call(method, params(request), store)) }
            } catch (e: Fail) {
                Reply.fail(e.message!!)
            } catch (e: Exception) {
                e.printStackTrace()
                Reply.fail("$method: $e", 500)
            }
        }
        return MockResponse().setResponseCode(reply.status).setHeader("Content-Type", "application/json").setBody(reply.json())
    }

    private fun params(request: RecordedRequest): Map<String, String> {
        val url = request.requestUrl!!
        val map = url.queryParameterNames.associateWithTo(linkedMapOf()) { url.queryParameter(it).orEmpty() }
        val body = request.body.clone().readUtf8()
        if (request.getHeader("Content-Type").orEmpty().contains("form-urlencoded")) {
            body.split('&').filter { it.isNotEmpty() }.forEach {
                map[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        } else if (request.getHeader("Content-Type").orEmpty().contains("multipart")) {
            // Multipart (saveExpense, setAnnouncementData): a text part's value, or a file part's file name.
            MultipartReader(request.body.clone(), request.getHeader("Content-Type")!!.substringAfter("boundary=")).use { reader ->
                generateSequence { reader.nextPart() }.forEach { part ->
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: return@forEach
                    map[name] = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: part.body.readUtf8()
                }
            }
        } else if (body.isNotBlank()) {
            val json = JsonParser.parseString(body)
            if (!json.isJsonObject) map["body"] = body
            else json.asJsonObject.entrySet().filter { !it.value.isJsonNull }.forEach { (k, v) ->
                map[k] = if (v.isJsonPrimitive) v.asString else v.toString()
            }
        }
        return map
    }

    /** Every `object <Area>Routes : Routes()` compiled beside this class. */
    private fun areas(): List<Routes> {
        val dir = File(StandInServer::class.java.getResource("StandInServer.class")!!.toURI()).parentFile
        return dir.list()!!.filter { it.endsWith("Routes.class") && it != "Routes.class" }.sorted().map {
            Class.forName("stubs.server." + it.removeSuffix(".class")).getField("INSTANCE").get(null) as Routes
        }
    }
}

/** An area's handlers, registered in `init` with [on]. */
abstract class Routes {
    val handlers = linkedMapOf<String, Handler>()
    fun on(method: String, handler: Handler) { handlers[method] = handler }
}

fun interface Handler {
    fun handle(call: Call): Reply
}

/** A handler throws this for the FAIL envelope with [message]. */
class Fail(message: String) : Exception(message)

/** One request: [params] merges the query string (UserId, ProjectId, …), form fields and JSON body keys. */
class Call(val method: String, val params: Map<String, String>, val store: Store) {
    fun opt(key: String) = params[key]?.takeIf { it.isNotBlank() }
    fun str(key: String) = opt(key) ?: throw Fail("Missing $key")
    fun int(key: String) = str(key).toIntOrNull() ?: throw Fail("Invalid $key")
    /** A comma-separated id list; empty, "0" or absent means none. */
    fun ids(key: String) = opt(key)?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.filter { it > 0 }.orEmpty()
    fun time(key: String): LocalDateTime = Store.parseTime(str(key)) ?: throw Fail("Invalid $key")

    /** The caller: user_id, else the UserId the app's interceptor adds. */
    val user: User get() = (opt("user_id") ?: opt("UserId"))?.toIntOrNull()?.let(store::user) ?: throw Fail("Unknown user")

    /** The user's vehicles, narrowed by company_id, branch_id and vehicle_id lists; an id the user can't see fails. */
    fun vehicles(): List<Vehicle> {
        val visible = store.vehiclesOf(user, ids("company_id"), ids("branch_id"))
        val wanted = ids("vehicle_id")
        wanted.find { id -> visible.none { it.id == id } }?.let { throw Fail("Unknown vehicle $it") }
        return if (wanted.isEmpty()) visible else visible.filter { it.id in wanted }
    }

    fun vehicle(key: String = "vehicle_id") = int(key).let { id -> store.vehiclesOf(user).find { it.id == id } ?: throw Fail("Unknown vehicle $id") }
}

/** The envelope; [extra] adds top-level keys (e.g. AppTexts' title, updatetext, exittext, LNGCODE). */
class Reply(val result: String, val msg: String = "", val data: Any? = null, val status: Int = 200,
            val extra: Map<String, Any?> = emptyMap()) {
    fun json(): String = Store.gson.toJson(linkedMapOf<String, Any?>("RESULT" to result, "MSG" to msg, "DATA" to data) + extra)

    companion object {
        fun ok(data: Any?, msg: String = "") = Reply("SUCCESS", msg, data)
        fun fail(msg: String, status: Int = 200) = Reply("FAIL", msg, status = status)
    }
}
