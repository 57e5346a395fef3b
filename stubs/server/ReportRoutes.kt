// Part of the stand-in for the app's tracking server: the report framework (column headers, filter vehicles, view
// mode), object status, travel, trips, fuel trips, stoppage, idle, ignition, AC, AC misuse and RFID reports.
package stubs.server

import com.google.gson.JsonParser
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Column headers come from the table `reportHeaders` (rows `{"screen_id", "columns": [name, …]}`, any area's json may
 * add its screens); every other answer is computed from the store's activity in the request's window
 * (`from_date`..`to_date`, capped at now) for the user's vehicles narrowed by `vehicle_ids`.
 */
object ReportRoutes : Routes() {
    private val DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    private val TIME = DateTimeFormatter.ofPattern("HH:mm:ss")

    /** The user's vehicles, narrowed by the comma-separated [key]; an id the user can't see fails. */
    private fun Call.fleet(key: String = "vehicle_ids"): List<Vehicle> {
        val visible = store.vehiclesOf(user)
        val wanted = ids(key)
        wanted.find { id -> visible.none { it.id == id } }?.let { throw Fail("Unknown vehicle $it") }
        return if (wanted.isEmpty()) visible else visible.filter { it.id in wanted }
    }

    private fun Call.window(): Pair<LocalDateTime, LocalDateTime> {
        val from = time("from_date")
        val to = minOf(time("to_date"), store.now)
        if (to.isBefore(from)) throw Fail("Invalid date range")
        return from to to
    }

    private fun hm(d: Duration) = "%02d:%02d".format(d.toHours(), d.toMinutesPart())
    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun km(x: Double) = Math.round(x * 10) / 10.0
    private fun Store.driverName(v: Vehicle) = driver(v.driverId)?.name.orEmpty()
    private fun Store.where(p: Position) = address(p.lat, p.lng)
    private fun total(spans: List<Span>) = spans.fold(Duration.ZERO) { d, s -> d + s.duration }

    private fun Store.fuelPrice() = table("fuelPrices").firstOrNull()?.get("price_per_litre")?.asDouble ?: 0.0
    private fun used(s: Span) = if (s.start.fuel != null && s.end.fuel != null) maxOf(0.0, s.start.fuel - s.end.fuel) else 0.0
    private fun Store.overspeeds(v: Vehicle, s: Span) = events(v.id, s.from, s.to, "OVERSPEED").size

    /** The fuel columns of a trip row, or of a vehicle's trips together. */
    private fun MutableMap<String, Any?>.putFuel(store: Store, spans: List<Span>) {
        val used = spans.sumOf(::used)
        put("fuel_usage", "%.1f L".format(used))
        put("fuel_cost", "%.2f".format(used * store.fuelPrice()))
    }

    /** The columns of a trip (or fuel trip) row, grouped by the day it starts. */
    private fun trips(call: Call, fuel: Boolean): List<Map<String, Any?>> {
        val v = call.vehicle()
        val (from, to) = call.window()
        return call.store.trips(v.id, from, to).groupBy { it.from.toLocalDate() }.map { (day, spans) ->
            mapOf("date" to day.format(DATE), "trip_data" to spans.map { s ->
                linkedMapOf<String, Any?>("driver_name" to call.store.driverName(v), "start_date" to s.from.format(DATE),
                    "start_time" to s.from.format(TIME), "start_location" to call.store.where(s.start),
                    "end_date" to s.to.format(DATE), "end_time" to s.to.format(TIME), "end_location" to call.store.where(s.end),
                    "travel_distance" to km(s.distance), "distance_unit" to "km", "travel_duration" to hm(s.duration),
                    "alerts" to call.store.overspeeds(v, s), "start_millis" to millis(s.from), "end_millis" to millis(s.to)).apply {
                    if (fuel) putFuel(call.store, listOf(s))
                }
            })
        }
    }

    /** Each vehicle's trips (or fuel trips) in the window, totalled: the rows of the detail's lists. */
    private fun tripTotals(call: Call, fuel: Boolean): List<Map<String, Any?>> {
        val (from, to) = call.window()
        return call.fleet().map { v ->
            val trips = call.store.trips(v.id, from, to)
            val distance = trips.sumOf { it.distance }
            val minutes = total(trips).toMinutes()
            linkedMapOf<String, Any?>("vehicle_id" to v.id, "vehicle_no" to v.name, "vehicle_type" to v.type,
                "driver_name" to call.store.driverName(v), "total_trips" to trips.size, "distance" to km(distance), "distance_unit" to "km",
                "duration" to hm(total(trips)), "alerts" to trips.sumOf { call.store.overspeeds(v, it) },
                "avg" to if (minutes == 0L) 0.0 else km(distance / minutes * 60), "max" to (trips.maxOfOrNull { it.maxSpeed } ?: 0.0),
                "speed_unit" to "km/h").apply { if (fuel) putFuel(call.store, trips) }
        }
    }

    /** The longest of [spans] under [keys]: its duration, place, start and end. */
    private fun longest(store: Store, spans: List<Span>, vararg keys: String): List<Pair<String, String>> {
        val max = spans.maxByOrNull { it.duration }
        return keys.zip(listOf(max?.let { hm(it.duration) } ?: "00:00", max?.let { store.where(it.start) }.orEmpty(),
            max?.let { Store.format(it.from) }.orEmpty(), max?.let { Store.format(it.to) }.orEmpty()))
    }

    /** AC misuse: the AC runs while the vehicle stands with its engine on. */
    private fun Store.acMisuse(v: Vehicle, from: LocalDateTime, to: LocalDateTime) =
        runs(v.id, from, to) { it.ac && it.state == State.IDLE }.filter { it.value == true }

    init {
        on("getReportCustomization") { call ->
            val id = call.int("screen_id")
            val row = call.store.table("reportHeaders").find { it["screen_id"].asInt == id }
                ?: throw Fail("No report customization for screen $id")
            Reply.ok(mapOf("header" to row["columns"].asJsonArray.mapIndexed { i, name ->
                mapOf("name" to name.asString, "caption" to name.asString.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() },
                    "index" to i + 1, "showable" to true, "screen_id" to id)
            }))
        }
        on("getReportVehicle") { call ->
            call.int("screen_id")
            Reply.ok(call.store.vehiclesOf(call.user).map { v ->
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "company_id" to call.store.branch(v.branchId)?.companyId,
                    "branch_id" to v.branchId, "vehicle_status" to call.store.status(v.id).name)
            })
        }
        on("setReportViewSelection") { call ->
            val user = call.user.id
            val modes = JsonParser.parseString(call.str("data")).asJsonArray
                .map { (if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it).asJsonObject }
            val table = call.store.table("reportViewModes")
            modes.forEach { m ->
                table.removeIf { it["user_id"].asInt == user && it["report_id"].asInt == m["report_id"].asInt }
                table += m.deepCopy().apply { addProperty("user_id", user) }
            }
            Reply.ok(true)
        }
        on("getDashboardData") { call ->
            val status = call.str("vehicle_status").uppercase()
            val rows = call.fleet().map { v ->
                val last = call.store.latest(v.id)
                val state = if (last == null) "NODATA" else call.store.status(v.id).name
                val since = last?.let { call.store.runs(v.id, call.store.now.minusDays(3), call.store.now) { p -> p.state }.lastOrNull()?.from }
                mapOf("vehicle_id" to v.id, "vehicle_number" to v.name, "vehiclestatus" to state, "vehicletype" to v.type,
                    "data_received_time" to last?.let { Store.format(it.time) }.orEmpty(),
                    "location" to last?.let { call.store.where(it) }.orEmpty(), "lat" to (last?.lat ?: 0.0), "lon" to (last?.lng ?: 0.0),
                    "speed" to (last?.speed ?: 0.0).toString(), "speedunit" to "km/h",
                    "duration" to (since?.let { hm(Duration.between(it, call.store.now)) } ?: "00:00"),
                    "ignition" to if (last?.ignition == true) 1 else 0, "power" to if (last != null) 1 else 0,
                    "ac" to if (last?.ac == true) 1 else 0, "gps" to if (state == "RUNNING" || state == "IDLE" || state == "STOP") 1 else 0)
            }
            when (status) {
                "TOTAL" -> Reply.ok(rows)
                "RUNNING", "IDLE", "STOP", "INACTIVE", "NODATA" -> Reply.ok(rows.filter { it["vehiclestatus"] == status })
                else -> throw Fail("Invalid vehicle_status")
            }
        }
        on("getTravelSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.fleet().map { v ->
                val d = call.store.durations(v.id, from, to)
                val running = d[State.RUNNING]!!
                val distance = call.store.distance(v.id, from, to)
                val inactive = Duration.between(from, to) - running - d[State.IDLE]!! - d[State.STOP]!!
                mapOf("vehicle_id" to v.id, "vehicle_number" to v.name, "vehicle_type" to v.type,
                    "driver_name" to call.store.driverName(v), "running_time" to hm(running), "stop_time" to hm(d[State.STOP]!!),
                    "idle_time" to hm(d[State.IDLE]!!), "inactive_time" to hm(maxOf(Duration.ZERO, inactive)),
                    "running_distance" to km(distance), "distance_unit" to "km",
                    "avg_speed" to if (running.isZero) "0" else "%.1f".format(distance / running.toMinutes() * 60),
                    "max_speed" to (call.store.positions(v.id, from, to).maxOfOrNull { it.speed } ?: 0.0).toString(),
                    "speed_unit" to "km/h")
            })
        }
        on("getTravelDetailData") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            val days = generateSequence(from.toLocalDate()) { it.plusDays(1) }.takeWhile { !it.isAfter(to.toLocalDate()) }.map { day ->
                val a = maxOf(from, day.atStartOfDay())
                val b = minOf(to, day.plusDays(1).atStartOfDay().minusSeconds(1))
                val d = call.store.durations(v.id, a, b)
                val distance = call.store.distance(v.id, a, b)
                val trips = call.store.trips(v.id, a, b)
                mapOf("millisecond" to millis(day.atStartOfDay()), "rdate" to day.format(DATE),
                    "ignition_on" to trips.firstOrNull()?.from?.let(Store::format).orEmpty(),
                    "ignition_off" to trips.lastOrNull()?.to?.let(Store::format).orEmpty(), "driver" to call.store.driverName(v),
                    "running_time" to hm(d[State.RUNNING]!!), "stop_time" to hm(d[State.STOP]!!), "idle_time" to hm(d[State.IDLE]!!),
                    "inactive_time" to hm(maxOf(Duration.ZERO, Duration.between(a, b) - d.values.fold(Duration.ZERO, Duration::plus))),
                    "running_distance" to km(distance), "distance_unit" to "km",
                    "avg_speed" to if (d[State.RUNNING]!!.isZero) "0" else "%.1f".format(distance / d[State.RUNNING]!!.toMinutes() * 60),
                    "max_speed" to (call.store.positions(v.id, a, b).maxOfOrNull { it.speed } ?: 0.0).toString(), "speed_unit" to "km/h")
            }.toList()
            Reply.ok(mapOf("report_data" to days, "graph_data" to days.map { mapOf("rdate" to it["rdate"], "distance" to it["running_distance"]) }))
        }
        on("getTripSummary") { call -> Reply.ok(tripTotals(call, false)) }
        on("getTripDetail") { call -> Reply.ok(trips(call, false)) }
        on("getFuelTripSummary") { call -> Reply.ok(tripTotals(call, true)) }
        on("getFuelTripDetail") { call -> Reply.ok(trips(call, true)) }
        on("getQuasaVo") { call ->
            val (from, to) = call.window()
            Reply.ok(call.fleet().map { v ->
                val stops = call.store.stops(v.id, from, to)
                mapOf("vehicle_id" to v.id, "vehicle_number" to v.name, "total_stop" to stops.size, "stop_time" to hm(total(stops)),
                    "alert" to call.store.events(v.id, from, to, "OVERSPEED").size) +
                    longest(call.store, stops, "max_stop", "max_stoppage_address", "max_stoppage_start_time", "max_stoppage_end_time")
            })
        }
        on("getStopPageDetailSummary") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(call.store.stops(v.id, from, to).mapIndexed { i, s ->
                mapOf("stop_no" to (i + 1).toString(), "arrival" to Store.format(s.from), "departure" to Store.format(s.to),
                    "arrival_date" to s.from.format(DATE), "arrival_time" to s.from.format(TIME), "duration" to hm(s.duration),
                    "location" to call.store.where(s.start), "parking" to if (s.duration.toMinutes() >= 60) "Yes" else "No",
                    "lat" to s.start.lat, "lon" to s.start.lng)
            })
        }
        on("getIdleSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.fleet().map { v ->
                val idles = call.store.idles(v.id, from, to)
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "total_no_of_idle" to idles.size, "total_idle_time" to hm(total(idles))) +
                    longest(call.store, idles, "max_idle_time", "max_idle_address", "max_idle_start_time", "max_idle_end_time")
            })
        }
        on("getIdleDetailSummaryReport") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(call.store.idles(v.id, from, to).mapIndexed { i, s ->
                mapOf("idle_no" to (i + 1).toString(), "start_date" to s.from.format(DATE), "start_time" to s.from.format(TIME),
                    "end_date" to s.to.format(DATE), "end_time" to s.to.format(TIME), "duration" to hm(s.duration),
                    "location" to call.store.where(s.start), "lat" to s.start.lat, "lon" to s.start.lng)
            })
        }
        on("getIxlaRelData") { call ->
            val (from, to) = call.window()
            Reply.ok(call.fleet().map { v ->
                val runs = call.store.runs(v.id, from, to) { it.ignition }
                val on = runs.filter { it.value == true }
                val off = runs.filter { it.value == false }
                val d = call.store.durations(v.id, from, to)
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "driver" to call.store.driverName(v), "on_times" to on.size,
                    "on_duration" to hm(total(on)), "off_times" to off.size, "off_duration" to hm(total(off)),
                    "running" to hm(d[State.RUNNING]!!), "idle" to hm(d[State.IDLE]!!))
            })
        }
        on("getIgnitionDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(call.store.trips(v.id, from, to).map { s ->
                val d = call.store.durations(v.id, s.from, s.to)
                mapOf("start_time" to Store.format(s.from), "start_millis" to millis(s.from), "start_location" to call.store.where(s.start),
                    "end_time" to Store.format(s.to), "reach_millis" to millis(s.to), "end_location" to call.store.where(s.end),
                    "running" to hm(d[State.RUNNING]!!), "idle" to hm(d[State.IDLE]!!), "vehicle_no" to v.name)
            })
        }
        on("getAcSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.fleet().filter { it.ac }.map { v ->
                val runs = call.store.runs(v.id, from, to) { it.ac }
                val on = runs.filter { it.value == true }
                val off = runs.filter { it.value == false }
                val d = call.store.durations(v.id, from, to)
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "driver" to call.store.driverName(v),
                    "on_duration" to hm(total(on)), "off_duration" to hm(total(off)), "on_times" to on.size.toString(),
                    "off_times" to off.size.toString(), "on_distance" to km(on.sumOf { it.distance }).toString(),
                    "off_distance" to km(off.sumOf { it.distance }).toString(), "distance_unit" to "km",
                    "running" to hm(d[State.RUNNING]!!), "idle" to hm(d[State.IDLE]!!))
            })
        }
        on("getAcDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            val runs = call.store.runs(v.id, from, to) { it.ac }
            Reply.ok(runs.withIndex().filter { it.value.value == true }.map { (i, s) ->
                mapOf("start_time" to Store.format(s.from), "start_location" to call.store.where(s.start), "end_time" to Store.format(s.to),
                    "end_location" to call.store.where(s.end), "on_duration" to hm(s.duration),
                    "off_duration" to hm(runs.getOrNull(i + 1)?.duration ?: Duration.ZERO))
            })
        }
        on("getAcMisusedSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.fleet().filter { it.ac }.map { v ->
                val misuse = call.store.acMisuse(v, from, to)
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "imei_no" to v.imei, "driver" to call.store.driverName(v),
                    "no_of_times" to misuse.size, "total_duration" to hm(total(misuse)),
                    "avg_duration" to hm(if (misuse.isEmpty()) Duration.ZERO else total(misuse).dividedBy(misuse.size.toLong())),
                    "lng_duration" to hm(misuse.maxOfOrNull { it.duration } ?: Duration.ZERO))
            })
        }
        on("getAcMisusedDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(call.store.acMisuse(v, from, to).mapIndexed { i, s ->
                mapOf("no" to i + 1, "from_time" to Store.format(s.from), "to_time" to Store.format(s.to), "duration" to hm(s.duration),
                    "location" to call.store.where(s.start), "lat" to s.start.lat, "lng" to s.start.lng)
            })
        }
        on("getRIFDData") { call ->
            val (from, to) = call.window()
            val tags = call.store.table("rfidTags")
            // A driver's tag is read in when a trip starts and out when it ends.
            Reply.ok(call.fleet().flatMap { v ->
                val tag = tags.find { it["driver_id"].asInt == v.driverId } ?: return@flatMap emptyList()
                call.store.trips(v.id, from, to).flatMap { s ->
                    listOf("IN" to s.start, "OUT" to s.end).map { (step, p) ->
                        mapOf("vehicle_number" to v.name, "rfid_tag" to tag["tag"].asString, "allocated_to" to call.store.driverName(v),
                            "step_in_out" to step, "time" to Store.format(if (step == "IN") s.from else s.to), "location" to call.store.where(p))
                    }
                }
            })
        }
    }
}
