// Part of the stand-in for the app's tracking server: its data, seeded from stubs/server/*.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** The server: the [codes] it is looked up by; [url] and the MQTT broker's [mqttHost]:[mqttPort] are set at start. */
class ServerInfo(var name: String = "", var codes: List<String> = emptyList(), var appVersion: String = "", var updateText: String = "",
                 var blockText: String = "", var exitText: String = "", var languageCode: String = "en") {
    @Transient var url = ""
    @Transient var mqttHost = ""
    @Transient var mqttPort = 0
}
class Company(var id: Int = 0, var name: String = "")
class Branch(var id: Int = 0, var companyId: Int = 0, var name: String = "")
class User(var id: Int = 0, var username: String = "", var password: String = "", var name: String = "", var email: String = "",
           var phone: String = "", var companyId: Int = 0, var branchIds: List<Int> = emptyList(), var status: String = "ACTIVE")
class Driver(var id: Int = 0, var name: String = "", var phone: String = "", var license: String = "", var branchId: Int = 0)
/** A geofence (type GEOFENCE, a circle) or a point of interest (type POI). */
class Place(var id: Int = 0, var key: String = "", var type: String = "", var category: String = "", var name: String = "",
            var lat: Double = 0.0, var lng: Double = 0.0, var radius: Double = 0.0, var branchId: Int = 0)
class Vehicle(var id: Int = 0, var name: String = "", var type: String = "", var imei: String = "", var plate: String = "",
              var branchId: Int = 0, var driverId: Int = 0, var expiresInDays: Long = 0, var odometer: Double = 0.0,
              var speedLimit: Double = 0.0, var fuelCapacity: Double = 0.0, var kmpl: Double = 0.0, var ac: Boolean = false,
              var fuel: Boolean = false, var temperature: Boolean = false, var tempMin: Double = 0.0, var tempMax: Double = 0.0,
              var ports: List<String> = emptyList(), var eLock: Boolean = false, var tpms: Boolean = false, var obd: Boolean = false) {
    /** Subscription expiry: the seed's start date + expiresInDays. */
    @Transient var expiry: LocalDate = LocalDate.now()
}

enum class State { RUNNING, IDLE, STOP, INACTIVE }

/** One record a minute; speed km/h, angle degrees, fuel litres, temperature °C, odometer km. */
class Position(val vehicleId: Int, val time: LocalDateTime, val lat: Double, val lng: Double, val speed: Double, val angle: Double,
               val ignition: Boolean, val ac: Boolean, val ports: Set<String>, val locked: Boolean, val fuel: Double?,
               val temperature: Double?, val odometer: Double) {
    val state get() = if (!ignition) State.STOP else if (speed > 0) State.RUNNING else State.IDLE
}

class Event(val vehicleId: Int, val time: LocalDateTime, val type: String, val lat: Double, val lng: Double, val speed: Double,
            val detail: String)

/** A run of records with one [value], from the window's start at the earliest; it ends at the next record ([end]) or the window's end. */
class Span(val vehicleId: Int, val value: Any?, val from: LocalDateTime, val to: LocalDateTime, val start: Position,
           val end: Position, val distance: Double, val maxSpeed: Double) {
    val duration: Duration get() = Duration.between(from, to)
}

/**
 * The stand-in server's data: `fleet.json` (company, branches, users, drivers, places, vehicles, activity) and, as
 * [table]s, the arrays in every other `stubs/server/<name>.json` (`{"expenses": [{…}, …]}`; an area adds its own file).
 * Everything is mutable: a write handler changes these lists and objects. Times are [now]-relative: the activity
 * covers today and the 2 days before; [expiry][Vehicle.expiry] dates are real dates.
 *
 * Lookups: [user], [userByName], [vehicle], [driver], [branch], [company], [place], [vehiclesOf] (a user's vehicles,
 * filtered by company/branch ids), [table], [nextId], [address] (name of the place at a point).
 * Activity (from the expanded records; from/to inclusive; a state lasts until the next record): [positions], [latest], [status] (RUNNING/IDLE/STOP, or
 * INACTIVE past an hour without data), [events] (by type: IGNITION_ON/OFF, STOP_START/END, IDLE_START/END, OVERSPEED,
 * GEOFENCE_IN/OUT, AC_ON/OFF, PORT_ON/OFF, LOCK_OPEN/CLOSE, FUEL_FILL/DRAIN, TEMP_HIGH/LOW), [runs] (spans of equal
 * value, e.g. `runs(id, from, to) { it.ac }`), [trips] (ignition on), [stops], [idles], [distance], [durations].
 * Times in replies: [format]; request times: [parseTime].
 */
class Store(val now: LocalDateTime = LocalDateTime.now().withSecond(0).withNano(0), dir: File = File("stubs/server")) {
    private val seed = JsonParser.parseString(File(dir, "fleet.json").readText()).asJsonObject
    private inline fun <reified T> list(key: String): MutableList<T> =
        gson.fromJson(seed[key], TypeToken.getParameterized(ArrayList::class.java, T::class.java).type)

    val server: ServerInfo = gson.fromJson(seed["server"], ServerInfo::class.java)
    val companies = list<Company>("companies")
    val branches = list<Branch>("branches")
    val users = list<User>("users")
    val drivers = list<Driver>("drivers")
    val places = list<Place>("places")
    val vehicles = list<Vehicle>("vehicles")
    private val tables = mutableMapOf<String, MutableList<JsonObject>>()
    private val track = mutableMapOf<Int, MutableList<Position>>()
    private val log = mutableMapOf<Int, MutableList<Event>>()

    init {
        dir.listFiles { f -> f.name.endsWith(".json") && f.name != "fleet.json" }!!.sorted().forEach { f ->
            JsonParser.parseString(f.readText()).asJsonObject.entrySet().filter { it.value.isJsonArray }.forEach { (name, rows) ->
                table(name).addAll(rows.asJsonArray.map { it.asJsonObject })
            }
        }
        vehicles.forEach { it.expiry = now.toLocalDate().plusDays(it.expiresInDays) }
        seed["activity"].asJsonObject.entrySet().forEach { (id, lines) ->
            expand(vehicle(id.toInt())!!, lines.asJsonArray.map { it.asString })
        }
    }

    fun user(id: Int) = users.find { it.id == id }
    fun userByName(name: String) = users.find { it.username.equals(name, true) || it.email.equals(name, true) }
    fun vehicle(id: Int) = vehicles.find { it.id == id }
    fun driver(id: Int) = drivers.find { it.id == id }
    fun branch(id: Int) = branches.find { it.id == id }
    fun company(id: Int) = companies.find { it.id == id }
    fun place(id: Int) = places.find { it.id == id }
    fun table(name: String) = tables.getOrPut(name) { mutableListOf() }
    fun nextId(name: String, key: String = "id") = (table(name).maxOfOrNull { it[key]?.asInt ?: 0 } ?: 0) + 1

    /** The user's vehicles (their branches), narrowed to the given companies/branches when those are not empty. */
    fun vehiclesOf(user: User, companyIds: Collection<Int> = emptyList(), branchIds: Collection<Int> = emptyList()) =
        vehicles.filter {
            it.branchId in user.branchIds && (branchIds.isEmpty() || it.branchId in branchIds) &&
                (companyIds.isEmpty() || branch(it.branchId)?.companyId in companyIds)
        }

    fun positions(vehicleId: Int, from: LocalDateTime = LocalDateTime.MIN, to: LocalDateTime = now) =
        track[vehicleId].orEmpty().filter { !it.time.isBefore(from) && !it.time.isAfter(to) }

    fun latest(vehicleId: Int) = track[vehicleId]?.lastOrNull()

    fun status(vehicleId: Int): State {
        val last = latest(vehicleId) ?: return State.INACTIVE
        return if (Duration.between(last.time, now).toMinutes() > 60) State.INACTIVE else last.state
    }

    fun events(vehicleId: Int, from: LocalDateTime, to: LocalDateTime, vararg types: String) =
        log[vehicleId].orEmpty().filter { !it.time.isBefore(from) && !it.time.isAfter(to) && (types.isEmpty() || it.type in types) }

    fun runs(vehicleId: Int, from: LocalDateTime, to: LocalDateTime, key: (Position) -> Any?): List<Span> {
        val before = track[vehicleId].orEmpty().lastOrNull { it.time.isBefore(from) }
        val ps = listOfNotNull(before) + positions(vehicleId, from, to)
        val spans = mutableListOf<Span>()
        var i = 0
        while (i < ps.size) {
            var j = i
            while (j + 1 < ps.size && key(ps[j + 1]) == key(ps[i])) j++
            val next = ps.getOrNull(j + 1)
            val part = ps.subList(i, minOf(j + 2, ps.size))
            spans += Span(vehicleId, key(ps[i]), maxOf(ps[i].time, from), next?.time ?: minOf(to, now), ps[i], next ?: ps[j],
                part.zipWithNext { a, b -> km(a.lat, a.lng, b.lat, b.lng) }.sum(), ps.subList(i, j + 1).maxOf { it.speed })
            i = j + 1
        }
        return spans
    }

    fun trips(vehicleId: Int, from: LocalDateTime, to: LocalDateTime) = runs(vehicleId, from, to) { it.ignition }.filter { it.value == true }
    fun stops(vehicleId: Int, from: LocalDateTime, to: LocalDateTime) = runs(vehicleId, from, to) { it.state }.filter { it.value == State.STOP }
    fun idles(vehicleId: Int, from: LocalDateTime, to: LocalDateTime) = runs(vehicleId, from, to) { it.state }.filter { it.value == State.IDLE }
    fun distance(vehicleId: Int, from: LocalDateTime, to: LocalDateTime) =
        positions(vehicleId, from, to).zipWithNext { a, b -> km(a.lat, a.lng, b.lat, b.lng) }.sum()
    /** Time spent RUNNING, IDLE and STOP in the window; each record's state lasts until the next record. */
    fun durations(vehicleId: Int, from: LocalDateTime, to: LocalDateTime): Map<State, Duration> =
        State.values().filter { it != State.INACTIVE }.associateWith { s ->
            runs(vehicleId, from, to) { it.state }.filter { it.value == s }.fold(Duration.ZERO) { d, r -> d + r.duration }
        }

    /** The place whose circle holds the point, else the distance to the nearest place. */
    fun address(lat: Double, lng: Double): String {
        val p = places.minByOrNull { km(lat, lng, it.lat, it.lng) } ?: return "%.5f, %.5f".format(lat, lng)
        val d = km(lat, lng, p.lat, p.lng)
        return if (d * 1000 <= p.radius) p.name else "%.1f km from %s".format(d, p.name)
    }

    private class Seg(val live: Boolean, val from: LocalDateTime, val to: LocalDateTime, val kind: String,
                      val path: List<Pair<Double, Double>>, val mods: List<String>)

    /** Activity lines (see fleet.json) to segments; the `now` lines are [live], at offsets from [now]. */
    private fun segments(lines: List<String>) = lines.flatMap { line ->
        val t = line.split(" ")
        val days = when (t[0]) { "*" -> listOf(-2L, -1L); "now" -> listOf(0L); else -> listOf(t[0].toLong()) }
        val (path, mods) = t.drop(4).partition { w -> ',' in w || places.any { it.key == w } }
        val points = path.map { w -> places.find { it.key == w }?.let { it.lat to it.lng } ?: w.split(',').let { it[0].toDouble() to it[1].toDouble() } }
        days.map { d ->
            fun at(s: String): LocalDateTime {
                val (h, m) = (s.removePrefix("-").split(':') + "0").map { it.toLong() }
                return if (d == 0L) now.minusMinutes(h * 60 + m) else now.toLocalDate().atStartOfDay().plusDays(d).plusMinutes(h * 60 + m)
            }
            Seg(d == 0L, at(t[1]), at(t[2]), t[3], points, mods)
        }
    }.sortedBy { it.from }

    /** Expands a vehicle's activity into one [Position] a minute and the [Event]s between consecutive records. */
    private fun expand(v: Vehicle, lines: List<String>) {
        val segs = segments(lines)
        val liveFrom = segs.filter { it.live }.minOfOrNull { it.from } ?: now
        val ps = track.getOrPut(v.id) { mutableListOf() }
        var at: Pair<Double, Double>? = null
        var fuel = v.fuelCapacity * 0.6
        var odo = v.odometer
        for (s in segs) {
            fun value(name: String) = s.mods.find { it.startsWith("$name:") }?.substringAfter(':')?.toDouble()
            val path = if (s.kind == "drive") listOfNotNull(at) + s.path else listOf(s.path.firstOrNull() ?: at!!)
            val legs = path.zipWithNext { a, b -> km(a.first, a.second, b.first, b.second) }
            val minutes = Duration.between(s.from, s.to).toMinutes()
            value("fill")?.let { fuel = minOf(v.fuelCapacity, fuel + it) }
            value("drain")?.let { fuel = maxOf(0.0, fuel - it) }
            for (k in 0 until minutes) {
                val time = s.from.plusMinutes(k)
                if (time.isAfter(now) || (!s.live && !time.isBefore(liveFrom))) continue
                val f = k.toDouble() / minutes
                val point = along(path, legs, legs.sum() * (f - 0.5 * sin(2 * PI * f) / (2 * PI)))
                val speed = if (s.kind == "drive") legs.sum() / minutes * 60 * (1 - 0.5 * cos(2 * PI * f)) else 0.0
                val prev = ps.lastOrNull()
                val moved = prev?.let { km(it.lat, it.lng, point.first, point.second) } ?: 0.0
                odo += moved
                if (v.kmpl > 0) fuel = maxOf(0.0, fuel - moved / v.kmpl - if (s.kind == "idle") 1.0 / 60 else 0.0)
                val temp = value("temp") ?: ((v.tempMin + v.tempMax) / 2 + (v.tempMax - v.tempMin) / 4 * sin(time.toLocalTime().toSecondOfDay() / 2220.0))
                ps += Position(v.id, time, round(point.first, 6), round(point.second, 6), round(speed, 1),
                    if (moved > 0) bearing(prev!!, point) else prev?.angle ?: 0.0, s.kind != "stop", v.ac && "ac" in s.mods,
                    v.ports.filter { it in s.mods }.toSet(), v.eLock && "unlock" !in s.mods,
                    if (v.fuel) round(fuel, 1) else null, if (v.temperature) round(temp, 1) else null, round(odo, 2))
            }
            at = path.last()
        }
        val evs = log.getOrPut(v.id) { mutableListOf() }
        ps.zipWithNext { p, c ->
            fun ev(type: String, detail: String = "") { evs += Event(v.id, c.time, type, c.lat, c.lng, c.speed, detail) }
            fun edge(was: Boolean, isNow: Boolean, on: String, off: String?, detail: String = "") {
                if (isNow && !was) ev(on, detail) else if (was && !isNow && off != null) ev(off, detail)
            }
            edge(p.ignition, c.ignition, "IGNITION_ON", "IGNITION_OFF")
            edge(p.state == State.STOP, c.state == State.STOP, "STOP_START", "STOP_END")
            edge(p.state == State.IDLE, c.state == State.IDLE, "IDLE_START", "IDLE_END")
            edge(p.speed > v.speedLimit, c.speed > v.speedLimit, "OVERSPEED", null, "${c.speed} km/h")
            edge(p.ac, c.ac, "AC_ON", "AC_OFF")
            v.ports.forEach { edge(it in p.ports, it in c.ports, "PORT_ON", "PORT_OFF", it) }
            if (v.eLock) edge(!p.locked, !c.locked, "LOCK_OPEN", "LOCK_CLOSE")
            places.filter { it.type == "GEOFENCE" }.forEach { g ->
                edge(km(p.lat, p.lng, g.lat, g.lng) * 1000 <= g.radius, km(c.lat, c.lng, g.lat, g.lng) * 1000 <= g.radius, "GEOFENCE_IN", "GEOFENCE_OUT", g.name)
            }
            if (v.temperature) {
                edge(p.temperature!! > v.tempMax, c.temperature!! > v.tempMax, "TEMP_HIGH", null, "${c.temperature} °C")
                edge(p.temperature < v.tempMin, c.temperature < v.tempMin, "TEMP_LOW", null, "${c.temperature} °C")
            }
            if (p.fuel != null && c.fuel != null && (c.fuel - p.fuel).let { it >= 5 || it <= -5 }) {
                ev(if (c.fuel > p.fuel) "FUEL_FILL" else "FUEL_DRAIN", "%.1f L".format(Math.abs(c.fuel - p.fuel)))
            }
        }
    }

    companion object {
        val gson = Gson()
        private val FORMAT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")
        private val READ = listOf("dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm", "yyyy-MM-dd HH:mm")
            .map { DateTimeFormatter.ofPattern(it) }

        fun format(time: LocalDateTime): String = time.format(FORMAT)

        /** Reads the app's date forms (dd-MM-yyyy[ HH:mm[:ss]], yyyy-MM-dd…) or epoch milliseconds; null if none fits. */
        fun parseTime(text: String): LocalDateTime? {
            val s = text.trim()
            s.toLongOrNull()?.let { return LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault()) }
            READ.forEach { f -> runCatching { return LocalDateTime.parse(s, f) } }
            listOf("dd-MM-yyyy", "yyyy-MM-dd").forEach { f ->
                runCatching { return LocalDate.parse(s, DateTimeFormatter.ofPattern(f)).atStartOfDay() }
            }
            return null
        }

        /** Great-circle distance in km. */
        fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val r = PI / 180
            val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
            return 12742 * asin(sqrt(a))
        }

        private fun round(x: Double, digits: Int) = 10.0.pow(digits).let { Math.round(x * it) / it }

        private fun bearing(from: Position, to: Pair<Double, Double>): Double {
            val r = PI / 180
            val y = sin((to.second - from.lng) * r) * cos(to.first * r)
            val x = cos(from.lat * r) * sin(to.first * r) - sin(from.lat * r) * cos(to.first * r) * cos((to.second - from.lng) * r)
            return round((atan2(y, x) / r + 360) % 360, 1)
        }

        /** The point [distance] km along the polyline [path] (leg lengths [legs]). */
        private fun along(path: List<Pair<Double, Double>>, legs: List<Double>, distance: Double): Pair<Double, Double> {
            var left = distance
            legs.forEachIndexed { i, leg ->
                if (left <= leg && leg > 0) {
                    val f = left / leg
                    return path[i].first + (path[i + 1].first - path[i].first) * f to path[i].second + (path[i + 1].second - path[i].second) * f
                }
                left -= leg
            }
            return path.last()
        }
    }
}
