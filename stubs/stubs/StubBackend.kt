/*
 * Stand-in for the planner's backend, which can't be had here: a small HTTP server on 127.0.0.1
 * serving the endpoints of RhythmApiService that the app calls, over in-memory state seeded from a
 * JSON data file (stubs/sample-data.json is one). It does the real work: registration checks the
 * token and issues a device key, every client-api call needs a known Bearer key (401 otherwise),
 * task completion and planned activities change the state, unregister forgets the device.
 *
 * Run on its own: see README ("The stand-in backend"). Tests start it in-process.
 */
package stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.UUID

class StubBackend(dataFile: File, port: Int = 0) {
    private val json = Moshi.Builder().build().adapter<Any>(Any::class.java)
    @Suppress("UNCHECKED_CAST")
    private val data = normalize(json.fromJson(dataFile.readText())) as Map<String, Any?>
    private val registrationTokens = list(data["registrationTokens"]).map { it as String }.toSet()
    private val connectTokens = map(data["connectTokens"])
    private val timeBlocks = list(data["timeBlocks"]).map { block ->
        // Dates are given relative to today: "specificDateOffset": 3 is three days from now.
        map(block).toMutableMap().also { b ->
            (b.remove("specificDateOffset") as? Long)?.let { b["specificDate"] = LocalDate.now().plusDays(it).toString() }
            b["tasks"] = list(b["tasks"]).map { map(it).toMutableMap() }
        }
    }
    private val activities = list(data["activities"]).map { map(it) }
    private val rules = list(data["rules"]).map { map(it) }

    /** Device keys and caregiver session tokens that may call client-api, with their holder's name. */
    val sessions = mutableMapOf<String, String>()
    val planned = mutableListOf<MutableMap<String, Any?>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    fun task(blockId: String, taskId: String): MutableMap<String, Any?>? =
        timeBlocks.find { it["id"] == blockId }?.let { b -> list(b["tasks"]).map { map(it) as MutableMap<String, Any?> }.find { it["id"] == taskId } }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trim('/').split('/')
        val method = ex.requestMethod
        val body = ex.requestBody.readBytes().decodeToString().takeIf { it.isNotBlank() }?.let { map(normalize(json.fromJson(it))) }
        try {
            when {
                method == "GET" && path.size == 2 && path[0] == "connect" -> {
                    val caregiver = connectTokens[path[1]] ?: return send(ex, 404, error("Onbekende koppelcode"))
                    val session = UUID.randomUUID().toString()
                    sessions[session] = map(caregiver)["caregiverName"] as String
                    send(ex, 200, map(caregiver) + ("sessionToken" to session))
                }
                method == "POST" && path == listOf("api", "register-device") -> {
                    if (body?.get("token") !in registrationTokens) return send(ex, 401, error("Ongeldige registratiecode"))
                    val name = body!!["name"] as? String ?: return send(ex, 400, error("Naam ontbreekt"))
                    val key = UUID.randomUUID().toString()
                    sessions[key] = name
                    send(ex, 200, mapOf("name" to name, "deviceKey" to key))
                }
                path.take(2) != listOf("client-api", "v1") -> send(ex, 404, error("Niet gevonden"))
                bearer(ex) !in sessions -> send(ex, 401, error("Niet geautoriseerd"))
                else -> clientApi(ex, method, path.drop(2), body)
            }
        } catch (e: Exception) {
            send(ex, 400, error(e.message ?: "Ongeldig verzoek"))
        }
    }

    private fun clientApi(ex: HttpExchange, method: String, path: List<String>, body: Map<String, Any?>?) {
        when {
            method == "POST" && path == listOf("devices", "unregister") -> {
                sessions.remove(bearer(ex))
                send(ex, 204, null)
            }
            method == "GET" && path == listOf("week-planning") -> send(ex, 200, mapOf("timeBlocks" to timeBlocks))
            method == "GET" && path == listOf("available-activities") -> send(ex, 200, activities)
            method == "GET" && path.size == 2 && path[0] == "planning-requirements" -> {
                val day = date(path[1]).dayOfWeek.value.toLong()
                send(ex, 200, mapOf("rules" to rules.filter { it["dayOfWeek"] == null || it["dayOfWeek"] == day }))
            }
            method == "GET" && path.size == 3 && path[0] == "planned" && path[1] == "date" -> {
                val day = date(path[2])
                send(ex, 200, planned.filter { date(it["plannedForDate"] as String) == day })
            }
            method == "GET" && path == listOf("planned") -> send(ex, 200, planned)
            method == "POST" && path == listOf("planned") -> {
                val activity = activities.find { it["id"] == body?.get("activityId") }
                    ?: return send(ex, 404, error("Onbekende activiteit"))
                val block = timeBlocks.find { it["id"] == body!!["timeBlockId"] }
                val entry = mutableMapOf<String, Any?>(
                    "id" to UUID.randomUUID().toString(),
                    "activity" to activity,
                    "timeBlock" to block?.let { mapOf("id" to it["id"], "name" to it["name"]) },
                    "plannedForDate" to date(body!!["plannedForDate"] as String).toString(),
                    "completed" to false,
                )
                planned += entry
                send(ex, 200, entry)
            }
            path.size == 2 && path[0] == "planned" -> {
                val entry = planned.find { it["id"] == path[1] } ?: return send(ex, 404, error("Niet gevonden"))
                when (method) {
                    "DELETE" -> { planned.remove(entry); send(ex, 204, null) }
                    "PATCH" -> { entry["completed"] = body!!["completed"] as Boolean; send(ex, 200, entry) }
                    else -> send(ex, 405, error("Methode niet toegestaan"))
                }
            }
            method == "PATCH" && path.size == 4 && path[0] == "timeblocks" && path[2] == "tasks" -> {
                val task = task(path[1], path[3]) ?: return send(ex, 404, error("Onbekende taak"))
                task["completed"] = body!!["completed"] as Boolean
                send(ex, 204, null)
            }
            else -> send(ex, 404, error("Niet gevonden"))
        }
    }

    private fun bearer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    /** "2024-05-03", "2024-05-03T00:00:00Z" or any ISO timestamp: the calendar date it starts with. */
    private fun date(text: String) = LocalDate.parse(text.take(10))

    private fun error(message: String) = mapOf("error" to message)

    private fun send(ex: HttpExchange, status: Int, value: Any?) {
        val bytes = value?.let { json.toJson(it).toByteArray() }
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun map(value: Any?) = (value ?: emptyMap<String, Any?>()) as Map<String, Any?>
        fun list(value: Any?) = (value ?: emptyList<Any?>()) as List<Any?>

        /** Moshi reads every JSON number as a Double; whole numbers become Longs so they print as 1, not 1.0. */
        fun normalize(value: Any?): Any? = when (value) {
            is Double -> if (value % 1.0 == 0.0) value.toLong() else value
            is Map<*, *> -> value.mapValues { normalize(it.value) }
            is List<*> -> value.map { normalize(it) }
            else -> value
        }
    }
}

/** Usage: StubBackend <data.json> [port]; serves until stopped. */
fun main(args: Array<String>) {
    val backend = StubBackend(File(args.getOrElse(0) { "stubs/sample-data.json" }), args.getOrElse(1) { "8080" }.toInt())
    println("Stand-in backend listening on ${backend.url}")
}
