// Part of the stand-in for the app's tracking server: the reports on efficiency, tires, fuel, temperature, RPM, object
// expiry, credit/debit, speed vs distance, inactive objects, vehicle cost and report schedules (seed: reportsf.json).
package stubs.server

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.roundToLong

object ReportsFRoutes : Routes() {
    private val DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    private val CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss")
    private val TIME_12H = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm:ss a", java.util.Locale.ENGLISH)

    private fun hm(d: Duration) = "%02d:%02d".format(d.toHours(), d.toMinutesPart())
    private fun r1(x: Double) = (x * 10).roundToLong() / 10.0
    private fun r2(x: Double) = (x * 100).roundToLong() / 100.0
    private fun millis(t: LocalDateTime) = t.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** The report window [from_date, to_date]; a to_date without a time of day means the end of that day. */
    private fun Call.window(fromKey: String = "from_date", toKey: String = "to_date"): Pair<LocalDateTime, LocalDateTime> {
        val from = time(fromKey)
        val to = time(toKey).let { if (str(toKey).trim().length <= 10) it.plusDays(1).minusSeconds(1) else it }
        if (to.isBefore(from)) throw Fail("Invalid date range")
        return from to to
    }

    /** Each day of the window, clipped to it. */
    private fun days(from: LocalDateTime, to: LocalDateTime) =
        generateSequence(from.toLocalDate()) { it.plusDays(1) }.takeWhile { !it.isAfter(to.toLocalDate()) }.map { d: LocalDate ->
            Triple(d, maxOf(from, d.atStartOfDay()), minOf(to, d.plusDays(1).atStartOfDay().minusSeconds(1)))
        }

    private fun JsonObject.int(key: String) = this[key].asInt
    private fun JsonObject.text(key: String) = this[key]?.asString.orEmpty()
    private fun JsonObject.num(key: String) = this[key]?.asDouble ?: 0.0
    private fun Store.ago(row: JsonObject) = now.minusMinutes((row.num("hoursAgo") * 60).roundToLong())

    /** Fuel moves in the window: litres filled and drained (jumps of 5 L or more) and consumed (the smaller drops). */
    private class Fuel(val fill: Double, val drain: Double, val consumed: Double, val last: Double?)

    private fun fuel(store: Store, vehicleId: Int, from: LocalDateTime, to: LocalDateTime): Fuel {
        val ps = store.positions(vehicleId, from, to).filter { it.fuel != null }
        var fill = 0.0; var drain = 0.0; var used = 0.0
        ps.zipWithNext { a, b ->
            val d = b.fuel!! - a.fuel!!
            when { d >= 5 -> fill += d; d <= -5 -> drain -= d; d < 0 -> used -= d }
        }
        return Fuel(r1(fill), r1(drain), r1(used), ps.lastOrNull()?.fuel)
    }

    /** The vehicles of a user narrowed by the form's comma-separated id list under [key] ("0" or empty: all). */
    private fun Call.vehiclesIn(key: String): List<Vehicle> {
        val all = store.vehiclesOf(user)
        val wanted = ids(key)
        wanted.find { id -> all.none { it.id == id } }?.let { throw Fail("Unknown vehicle $it") }
        return if (wanted.isEmpty()) all else all.filter { it.id in wanted }
    }

    /** An engine speed from the record: 0 with ignition off, 750 rpm idling, rising with road speed. */
    private fun rpm(p: Position) = if (!p.ignition) 0.0 else r1(750 + p.speed * 28)

    /** Periods with no data for over an hour inside the window (also up to its end). */
    private fun inactive(store: Store, v: Vehicle, from: LocalDateTime, to: LocalDateTime): List<Pair<Position?, Pair<LocalDateTime, LocalDateTime>>> {
        val end = minOf(to, store.now)
        val before = store.positions(v.id, LocalDateTime.MIN, from).lastOrNull()
        val ps = listOfNotNull(before) + store.positions(v.id, from, end)
        val gaps = mutableListOf<Pair<Position?, Pair<LocalDateTime, LocalDateTime>>>()
        ps.zipWithNext().filter { (a, b) -> Duration.between(a.time, b.time).toMinutes() > 60 }
            .forEach { (a, b) -> gaps += a to (maxOf(a.time, from) to b.time) }
        val last = ps.lastOrNull()
        if (last == null) gaps += null to (from to end)
        else if (Duration.between(last.time, end).toMinutes() > 60) gaps += last to (maxOf(last.time, from) to end)
        return gaps.filter { it.second.first.isBefore(it.second.second) }
    }

    /** One vehicle's days in the window that have data: the day, its part up to now (at least a minute) and its durations. */
    private fun workDays(store: Store, v: Vehicle, from: LocalDateTime, to: LocalDateTime) = days(from, to)
        .filter { (_, a, b) -> store.positions(v.id, a, b).isNotEmpty() }
        .map { (day, a, b) ->
            Triple(day, Duration.between(a, minOf(b, store.now)).coerceAtLeast(Duration.ofMinutes(1)), store.durations(v.id, a, b))
        }
        .toList()

    private fun hours(x: Duration) = "%.2f".format(x.toMinutes() / 60.0)
    private fun working(d: Map<State, Duration>) = d[State.RUNNING]!! + d[State.IDLE]!!
    private fun efficiency(work: Duration, span: Duration) = "%.1f".format(work.toMinutes() * 100.0 / span.toMinutes().coerceAtLeast(1))

    private fun tires(store: Store) = store.table("tires")
    private fun tireEvents(store: Store, tireId: Int) = store.table("tireEvents").filter { it.int("tireId") == tireId }.sortedBy { -it.num("hoursAgo") }

    /**
     * the daily charges in the window per application and entity type (rate x active entities x days), the wallet
     * balance running from the credits (net of tax) less the charges since the first credit.
     */
    private fun debits(call: Call): List<Map<String, Any?>> {
        val u = call.user
        val (from, to) = call.window()
        val credits = call.store.table("credits").filter { it.int("userId") == u.id }.map { it to call.store.ago(it) }
        val start = credits.minOfOrNull { it.second } ?: throw Fail("No wallet for ${u.name}")
        val counts = mapOf("Vehicle" to call.store.vehiclesOf(u).count { !it.expiry.isBefore(call.store.now.toLocalDate()) },
            "User" to call.store.users.count { it.companyId == u.companyId && it.status == "ACTIVE" })
        val rates = call.store.table("debitRates")
        val daily = rates.sumOf { it.num("cost") * counts[it.text("entity")]!! }
        val days = { a: LocalDateTime, b: LocalDateTime -> if (b.isAfter(a)) Duration.between(a, b).toMinutes() / 1440.0 else 0.0 }
        var balance = r2(credits.filter { it.second.isBefore(from) }.sumOf { it.first.num("amount") - it.first.num("tax") } - daily * days(start, from)) +
            credits.filter { !it.second.isBefore(from) && !it.second.isAfter(to) }.sumOf { it.first.num("amount") - it.first.num("tax") }
        val span = days(maxOf(from, start), minOf(to, call.store.now))
        return rates.map { r ->
            val debit = r2(r.num("cost") * counts[r.text("entity")]!! * span)
            val opening = r2(balance)
            balance -= debit
            mapOf("application_name" to r.text("application"), "entity_type" to r.text("entity"), "active_entity_count" to counts[r.text("entity")],
                "cost" to r.num("cost"), "opening_balance" to opening, "debit_amount" to debit, "closing_balance" to r2(balance))
        }
    }

    init {
        // per vehicle, its days' hours together (with the average and the least working hours of a day), and one
        // vehicle's efficiency per day, in hours (working = running + idle; efficiency = working share of the days' window, %).
        on("getEfficiencySummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehiclesIn("vehicle_id").map { v ->
                val days = workDays(call.store, v, from, to)
                val total = { f: (Map<State, Duration>) -> Duration -> days.fold(Duration.ZERO) { sum, d -> sum + f(d.third) } }
                val work = total(::working)
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "vehicle_category" to v.type,
                    "efficiency" to efficiency(work, days.fold(Duration.ZERO) { sum, d -> sum + d.second }), "working_time" to hours(work),
                    "avg_working_time" to hours(work.dividedBy(days.size.coerceAtLeast(1).toLong())),
                    "min_working_hrs" to hours(days.minOfOrNull { working(it.third) } ?: Duration.ZERO),
                    "running_duration" to hours(total { it[State.RUNNING]!! }), "idle_time" to hours(total { it[State.IDLE]!! }),
                    "stop_duration" to hours(total { it[State.STOP]!! }))
            })
        }
        on("getEfficiencyDetailReport") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(workDays(call.store, v, from, to).map { (day, span, d) ->
                mapOf("date" to day.format(DAY), "working_time" to hours(working(d)), "travel_time" to hours(d[State.RUNNING]!!),
                    "idle_time" to hours(d[State.IDLE]!!), "stop_time" to hours(d[State.STOP]!!), "efficiency" to efficiency(working(d), span))
            })
        }

        // tires of the user's vehicles (query = company ids, brand_id = branch ids, vehicle_id 0 = all) with their events.
        on("getVelraTroSummaryData") { call ->
            val vehicles = call.store.vehiclesOf(call.user, call.ids("query"), call.ids("brand_id"))
                .filter { v -> call.opt("vehicle_id")?.toIntOrNull()?.takeIf { it > 0 }?.let { it == v.id } ?: true }
            Reply.ok(tires(call.store).filter { t -> vehicles.any { it.id == t.int("vehicleId") } }.map { t ->
                val events = tireEvents(call.store, t.int("id"))
                mapOf("tire_id" to t.int("id"), "serial_no" to t.text("serial"), "tire_brand" to t.text("brand"), "total_events" to events.size,
                    "last_event_date" to events.lastOrNull()?.let { Store.format(call.store.ago(it)) }.orEmpty())
            })
        }

        // the events of one tire (brand_id carries the tire id).
        on("getVelraTroDetailData") { call ->
            val tire = tires(call.store).find { it.int("id") == call.int("brand_id") } ?: throw Fail("Unknown tire ${call.str("brand_id")}")
            if (call.store.vehiclesOf(call.user).none { it.id == tire.int("vehicleId") }) throw Fail("Unknown tire ${tire.int("id")}")
            Reply.ok(tireEvents(call.store, tire.int("id")).map { e ->
                mapOf("event" to e.text("event"), "event_date" to Store.format(call.store.ago(e)), "event_by" to e.text("by"),
                    "vehicle_no" to call.store.vehicle(e.int("vehicleId"))!!.name, "mileage" to "%.0f".format(e.num("km")),
                    "mileage_unit" to "km", "description" to e.text("description"))
            })
        }

        // the vehicles (of the chosen companies, branches and vehicles) with tires fitted, with their tires' events.
        on("getObjectTireReport") { call ->
            Reply.ok(call.vehicles().mapNotNull { v ->
                val fitted = tires(call.store).filter { it.int("vehicleId") == v.id }.ifEmpty { return@mapNotNull null }
                mapOf("vehicle_id" to v.id, "vehicle" to v.name, "total_events" to fitted.sumOf { tireEvents(call.store, it.int("id")).size })
            })
        }

        // the tires fitted to one vehicle; mileage = the vehicle's odometer now less its reading when the tire was fitted.
        on("getObjectVelraTroSummaryReport") { call ->
            val v = call.vehicle()
            val odometer = call.store.latest(v.id)?.odometer ?: v.odometer
            Reply.ok(tires(call.store).filter { it.int("vehicleId") == v.id }.map { t ->
                mapOf("vehicle_id" to v.id, "tire_id" to t.int("id"), "tire_serial_no" to t.text("serial"), "tire_brand" to t.text("brand"),
                    "axle_number" to t.text("axle"), "tire_position" to t.text("position"), "tire_condition" to t.text("condition"),
                    "mileage" to "%.0f km".format(odometer - t.num("fittedKm")), "total_events" to tireEvents(call.store, t.int("id")).size,
                    "description" to t.text("description"))
            })
        }

        // the events of one tire on one vehicle.
        on("getEventList") { call ->
            val v = call.vehicle()
            val tire = tires(call.store).find { it.int("id") == call.int("tire_id") && it.int("vehicleId") == v.id }
                ?: throw Fail("Unknown tire ${call.str("tire_id")}")
            Reply.ok(tireEvents(call.store, tire.int("id")).map { e ->
                mapOf("event" to e.text("event"), "event_date" to Store.format(call.store.ago(e)), "event_by" to e.text("by"),
                    "description" to e.text("description"))
            })
        }

        // fuel used per vehicle with a fuel sensor, against what its distance should take.
        on("getFuelConsumption") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehicles().filter { it.fuel }.map { v ->
                val d = call.store.durations(v.id, from, to)
                val km = call.store.distance(v.id, from, to)
                val used = fuel(call.store, v.id, from, to).consumed
                mapOf("vehicle_number" to v.name, "distance" to r1(km), "duration" to hm(d[State.RUNNING]!!),
                    "working_duration" to hm(d[State.RUNNING]!! + d[State.IDLE]!!), "sensor" to used,
                    "fuel_distance" to r1(if (v.kmpl > 0) km / v.kmpl else 0.0), "mileage_sensor" to r2(if (used > 0) km / used else 0.0))
            })
        }

        // fills, drains and consumption per vehicle with a fuel sensor.
        on("getFuelFillDrainReport") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehicles().filter { it.fuel }.map { v ->
                val d = call.store.durations(v.id, from, to)
                val f = fuel(call.store, v.id, from, to)
                mapOf("vehicle_number" to v.name, "vehicle_id" to v.id, "fill" to "%.1f".format(f.fill), "drain" to "%.1f".format(f.drain),
                    "distance" to r1(call.store.distance(v.id, from, to)), "running" to hm(d[State.RUNNING]!!), "idle" to hm(d[State.IDLE]!!),
                    "fuel_consumed" to "%.1f".format(f.consumed), "last_fuel_level" to f.last?.let { "%.1f".format(it) }.orEmpty())
            })
        }

        // one vehicle's fills and drains by date.
        on("getFuelFillDrainDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(call.store.events(v.id, from, to, "FUEL_FILL", "FUEL_DRAIN").groupBy { it.time.toLocalDate() }.map { (date, events) ->
                mapOf("date" to date.format(DAY), "report_data" to events.map { e ->
                    mapOf("event_type" to if (e.type == "FUEL_FILL") "Fill" else "Drain", "location" to call.store.address(e.lat, e.lng),
                        "diff" to e.detail.removeSuffix(" L"), "date_time" to e.time.format(TIME_12H))
                })
            })
        }

        // fuel used on each trip (ignition on) of one vehicle.
        on("getFuelUsageDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(call.store.trips(v.id, from, to).map { t ->
                val used = fuel(call.store, v.id, t.from, t.to).consumed
                val idle = call.store.idles(v.id, t.from, t.to).fold(Duration.ZERO) { s, i -> s + i.duration }
                val hours = t.duration.toMinutes() / 60.0
                mapOf("start_time" to Store.format(t.from), "start_millis" to millis(t.from), "start_location" to call.store.address(t.start.lat, t.start.lng),
                    "start_fuel" to (t.start.fuel ?: 0.0), "reach_time" to Store.format(t.to), "reach_millis" to millis(t.to),
                    "reach_location" to call.store.address(t.end.lat, t.end.lng), "ending_fuel" to (t.end.fuel ?: 0.0), "distance" to r1(t.distance),
                    "idle" to hm(idle), "fuel_used" to used, "fuel_mileage" to r2(if (used > 0) t.distance / used else 0.0),
                    "fuel_hour" to "%.2f".format(if (hours > 0) used / hours else 0.0), "show_path" to (t.distance > 0))
            })
        }

        // per vehicle with a fuel sensor, its trips (as in the detail) and the fuel they used.
        on("getFuelUsageSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehicles().filter { it.fuel }.map { v ->
                val trips = call.store.trips(v.id, from, to)
                mapOf("vehicle_id" to v.id.toString(), "vehicle_number" to v.name, "trips" to trips.size, "distance" to r1(trips.sumOf { it.distance }),
                    "fuel_used" to r1(trips.sumOf { fuel(call.store, v.id, it.from, it.to).consumed }))
            })
        }

        // per vehicle with a fuel sensor, its refill and pilferage events and the fuel it used.
        on("getEventWiseFuelUsageSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehicles().filter { it.fuel }.map { v ->
                mapOf("vehicle_id" to v.id, "object_number" to v.name, "refills" to call.store.events(v.id, from, to, "FUEL_FILL").size,
                    "pilferages" to call.store.events(v.id, from, to, "FUEL_DRAIN").size,
                    "fuel_usage" to "%.1f".format(fuel(call.store, v.id, from, to).consumed))
            })
        }

        // fuel between one vehicle's events (ignition on/off, fill, drain): the level at the event, what it added or
        // removed, the level at the next event and the fuel and distance in between.
        on("getEventWiseFuelUsageDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            val events = call.store.events(v.id, from, to, "IGNITION_ON", "IGNITION_OFF", "FUEL_FILL", "FUEL_DRAIN")
            val names = mapOf("IGNITION_ON" to "Ignition On", "IGNITION_OFF" to "Ignition Off", "FUEL_FILL" to "Refill", "FUEL_DRAIN" to "Pilferage")
            Reply.ok(events.mapIndexed { i, e ->
                val end = events.getOrNull(i + 1)?.time ?: minOf(to, call.store.now)
                val level = { t: LocalDateTime -> call.store.positions(v.id, LocalDateTime.MIN, t).lastOrNull()?.fuel ?: 0.0 }
                val before = call.store.positions(v.id, LocalDateTime.MIN, e.time.minusMinutes(1)).lastOrNull()?.fuel ?: 0.0
                val f = fuel(call.store, v.id, e.time, end)
                mapOf("event" to names[e.type], "event_time" to Store.format(e.time), "location" to call.store.address(e.lat, e.lng),
                    "start_fuel" to "%.1f".format(before), "refill_volume" to "%.1f".format(if (e.type == "FUEL_FILL") level(e.time) - before else 0.0),
                    "pilfrage_volume" to "%.1f".format(if (e.type == "FUEL_DRAIN") before - level(e.time) else 0.0),
                    "ending_fuel" to "%.1f".format(level(end)), "fuel_usage" to "%.1f".format(f.consumed),
                    "distance_covered" to "%.1f".format(call.store.distance(v.id, e.time, end)))
            })
        }

        // one vehicle's temperature per day.
        on("getTemperatureDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(days(from, to).mapNotNull { (day, a, b) ->
                val ps = call.store.positions(v.id, a, b).filter { it.temperature != null }
                if (ps.isEmpty()) return@mapNotNull null
                mapOf("date" to day.format(DAY), "port_id" to call.int("port_id"), "min_temperature" to ps.minOf { it.temperature!! },
                    "max_temperature" to ps.maxOf { it.temperature!! }, "average_temperature" to r1(ps.sumOf { it.temperature!! } / ps.size),
                    "start_location" to call.store.address(ps.first().lat, ps.first().lng),
                    "end_location" to call.store.address(ps.last().lat, ps.last().lng), "distance" to r1(call.store.distance(v.id, a, b)))
            }.toList())
        }

        // per vehicle with temperature readings in the window, its lowest, highest and average reading (port 1).
        on("getTemperatureSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehicles().mapNotNull { v ->
                val readings = call.store.positions(v.id, from, to).mapNotNull { it.temperature }
                if (readings.isEmpty()) return@mapNotNull null
                mapOf("object_id" to v.id.toString(), "object_name" to v.name, "port_id" to 1, "temperature_unit" to "°C", "distance_unit" to "km",
                    "min_temperature" to readings.min(), "max_temperature" to readings.max(), "average_temperature" to r1(readings.average()))
            })
        }

        // the day's temperature readings, one each quarter hour.
        on("getTemperatureDetailSummary") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(call.store.positions(v.id, from, to).filter { it.temperature != null && it.time.minute % 15 == 0 }.map { p ->
                mapOf("time" to p.time.format(CLOCK), "temperature_value" to p.temperature, "ac_status" to if (p.ac) "ON" else "OFF",
                    "ignition_status" to if (p.ignition) "ON" else "OFF", "speed" to p.speed, "location" to call.store.address(p.lat, p.lng))
            })
        }

        // each vehicle's engine speed now.
        on("getRpmStatusReport") { call ->
            Reply.ok(call.vehiclesIn("vehicle_id").mapNotNull { v ->
                val p = call.store.latest(v.id) ?: return@mapNotNull null
                mapOf("vehicle_status" to call.store.status(v.id).name.lowercase(), "vehicle_type" to v.type.lowercase(), "vehicle" to v.name,
                    "port_no" to "RPM", "rpm_value" to rpm(p), "location" to call.store.address(p.lat, p.lng), "last_update_time" to Store.format(p.time))
            })
        }

        // per vehicle, distance and time with the engine turning (running, working = running + idle) and stopped.
        on("getRpmSummaryReport") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehiclesIn("vehicle_id").map { v ->
                val d = call.store.durations(v.id, from, to)
                mapOf("vehicle_id" to v.id, "vehicle" to v.name, "port_no" to "RPM", "running_km" to "%.1f".format(call.store.distance(v.id, from, to)),
                    "running_duration" to hm(d[State.RUNNING]!!), "working_duration" to hm(d[State.RUNNING]!! + d[State.IDLE]!!),
                    "stop_duration" to hm(d[State.STOP]!!))
            })
        }

        // one vehicle's periods with the engine turning, with the working time so far.
        on("getRpmDetailSummaryReport") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            var total = Duration.ZERO
            Reply.ok(call.store.runs(v.id, from, to) { rpm(it) > 0 }.filter { it.value == true }.map { s ->
                total += s.duration
                mapOf("from_date_time" to Store.format(s.from), "to_date_time" to Store.format(s.to), "duration" to hm(s.duration),
                    "total_woking_duration" to hm(total), "location" to call.store.address(s.start.lat, s.start.lng))
            })
        }

        // the subscription of each of the user's vehicles: 0 expired, 2 expiring within 7 days, 1 active.
        on("getObjectExpirySummary") { call ->
            Reply.ok(call.store.vehiclesOf(call.user).sortedBy { it.expiry }.map { v ->
                val left = Duration.between(call.store.now.toLocalDate().atStartOfDay(), v.expiry.atStartOfDay()).toDays()
                val status = if (left < 0) 0 else if (left <= 7) 2 else 1
                mapOf("id" to v.id, "name" to v.name, "expiry_date" to v.expiry.format(DAY), "expiry_status" to status,
                    "status" to listOf("Expired", "Active", "Expiring in $left days")[status], "is_suspended" to false)
            })
        }

        // the credits to the user's wallet in the window.
        on("getCreditReport") { call ->
            val u = call.user
            val (from, to) = call.window()
            Reply.ok(call.store.table("credits").filter { it.int("userId") == u.id }.map { it to call.store.ago(it) }
                .filter { (_, t) -> !t.isBefore(from) && !t.isAfter(to) }.sortedBy { it.second }.map { (c, t) ->
                    mapOf("credit_date" to Store.format(t), "credited_amount" to c.num("amount"), "wallet_amount" to c.num("amount") - c.num("tax"),
                        "tax_deducted" to c.num("tax"), "name" to u.name, "email" to u.email, "phone_number" to u.phone,
                        "payment_mode" to c.text("mode"), "payment_type" to c.text("type"),
                        "extended_date" to t.toLocalDate().plusDays(c.num("extendDays").toLong()).format(DAY))
                })
        }

        // the charges per application and entity type.
        on("getDebitDetail") { call -> Reply.ok(debits(call)) }

        // the user's wallet over the window: the detail's first opening balance, its charges and last closing balance.
        on("getDebitSummary") { call ->
            val rows = debits(call)
            Reply.ok(listOf(mapOf("name" to call.user.name, "opening_balance" to rows.first()["opening_balance"],
                "debit_amount" to r2(rows.sumOf { it["debit_amount"] as Double }), "closing_balance" to rows.last()["closing_balance"])))
        }

        // per vehicle, the distance driven in each 20 km/h speed band.
        on("getSpeedVsDistance") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehiclesIn("vehicle_ids").map { v ->
                val bands = DoubleArray(10)
                call.store.positions(v.id, from, to).zipWithNext { a, b ->
                    bands[((b.speed.toInt() - 1).coerceAtLeast(0) / 20).coerceAtMost(9)] += Store.km(a.lat, a.lng, b.lat, b.lng)
                }
                val row = linkedMapOf<String, Any?>("vehicle_number" to v.name, "driver_name" to call.store.driver(v.driverId)?.name.orEmpty(),
                    "total_distance" to r1(bands.sum()))
                bands.forEachIndexed { i, km -> row["speed_${if (i == 0) 0 else i * 20 + 1}_${(i + 1) * 20}"] = r1(km) }
                row
            })
        }

        // per vehicle, how often and how long it sent no data for over an hour.
        on("getInactiveSummary") { call ->
            val (from, to) = call.window()
            Reply.ok(call.vehiclesIn("vehicle_ids").map { v ->
                val gaps = inactive(call.store, v, from, to).map { Duration.between(it.second.first, it.second.second) }
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "total_no_of_inactive" to gaps.size,
                    "total_inactive_time" to hm(gaps.fold(Duration.ZERO, Duration::plus)), "max_inactive_time" to hm(gaps.maxOrNull() ?: Duration.ZERO))
            })
        }

        // one vehicle's periods without data: where it went silent and where it came back.
        on("getInactiveDetail") { call ->
            val v = call.vehicle()
            val (from, to) = call.window()
            Reply.ok(inactive(call.store, v, from, to).mapIndexed { i, (p, span) ->
                val back = call.store.positions(v.id, span.second, span.second).firstOrNull()
                mapOf("inactive_no" to "${i + 1}", "start_date" to span.first.format(DAY), "start_time" to span.first.format(CLOCK),
                    "end_date" to span.second.format(DAY), "end_time" to span.second.format(CLOCK),
                    "location" to p?.let { call.store.address(it.lat, it.lng) }.orEmpty(),
                    "active_location" to back?.let { call.store.address(it.lat, it.lng) }.orEmpty(),
                    "inactive_duration" to hm(Duration.between(span.first, span.second)), "driver" to call.store.driver(v.driverId)?.name.orEmpty())
            })
        }

        // per vehicle, its expenses (table "expenses"; one over a period counts pro rata) per km, per period
        // (time_frame weekly/monthly) and per engine hour in the window.
        on("getVehicleCostReport") { call ->
            val (from, to) = call.window()
            val end = minOf(to, call.store.now)
            val days = Duration.between(from, end).toMinutes().coerceAtLeast(1) / 1440.0
            val period = if (call.opt("time_frame") == "weekly") 7 else 30
            Reply.ok(call.vehiclesIn("vehicle_id").map { v ->
                val cost = call.store.table("expenses").filter { it.int("vehicle_id") == v.id }.sumOf { e ->
                    val start = e["from"]?.asLong?.let { Store.parseTime("$it") } ?: call.store.now.toLocalDate().plusDays(e.num("day").toLong()).atStartOfDay()
                    val stop = (e["to"]?.asLong?.let { Store.parseTime("$it") } ?: e["to_day"]?.let { call.store.now.toLocalDate().plusDays(it.asLong).atStartOfDay() })
                        ?.takeIf { it.isAfter(start) }
                        ?: return@sumOf if (start.toLocalDate() in from.toLocalDate()..end.toLocalDate()) e.num("amount") else 0.0
                    val overlap = Duration.between(maxOf(start, from), minOf(stop, end)).toMinutes()
                    if (overlap <= 0) 0.0 else e.num("amount") * overlap / Duration.between(start, stop).toMinutes()
                }
                val d = call.store.durations(v.id, from, end)
                val km = call.store.distance(v.id, from, end)
                val hours = (d[State.RUNNING]!! + d[State.IDLE]!!).toMinutes() / 60.0
                mapOf("vehicle_info" to v.name, "cost_per_distance" to r2(if (km > 0) cost / km else 0.0), "cost_per_day" to r2(cost / days * period),
                    "cost_per_hour" to r2(if (hours > 0) cost / hours else 0.0), "currency_unit" to "INR")
            })
        }

        // the user's schedules of one report screen.
        on("getScheduleReports") { call ->
            val screen = call.str("screen_id")
            Reply.ok(call.store.table("scheduleReports").filter { it.int("userId") == call.user.id && it.text("screenId") == screen }.map {
                mapOf("schedule_id" to it.int("id"), "report_name" to it.text("name"), "report_screen_id" to it.text("reportScreenId"))
            })
        }

        // adds (schedule_id 0) or renames a schedule.
        on("saveScheduleReport") { call ->
            val user = call.user
            val name = call.str("report_name")
            val table = call.store.table("scheduleReports")
            val id = call.opt("schedule_id")?.toIntOrNull() ?: 0
            val row = if (id == 0) JsonObject().also {
                it.addProperty("id", call.store.nextId("scheduleReports")); it.addProperty("userId", user.id)
                it.addProperty("screenId", call.str("screen_id")); table += it
            } else table.find { it.int("id") == id && it.int("userId") == user.id } ?: throw Fail("Unknown schedule $id")
            row.addProperty("name", name)
            row.addProperty("reportScreenId", call.opt("report_screen_id") ?: row.text("screenId"))
            Reply.ok(null, "Schedule saved")
        }
    }
}
