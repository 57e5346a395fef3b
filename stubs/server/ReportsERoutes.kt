// Part of the stand-in for the app's tracking server: the reports (digital ports, analog data, SMS/e-mail,
// geofence history, POI visits, alerts, driver alerts, ADAS/DMS, eco-driving, RAG score, e-lock), from the Store and reportse.json.
package stubs.server

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object ReportsERoutes : Routes() {
    private val DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    private val CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss")

    /** The window: the request's [from]/[to] keys, as formatted dates or epoch milliseconds. */
    private fun Call.range(from: String = "from_date", to: String = "to_date") = time(from) to time(to)

    /** The user's vehicles named in the id list [key]; none named means all; an id the user can't see fails. */
    private fun Call.fleet(key: String): List<Vehicle> {
        val all = store.vehiclesOf(user)
        val wanted = ids(key)
        wanted.find { id -> all.none { it.id == id } }?.let { throw Fail("Unknown vehicle $it") }
        return if (wanted.isEmpty()) all else all.filter { it.id in wanted }
    }

    /** The user's drivers (those of the user's branches), narrowed to the id list [key] when it names any. */
    private fun Call.drivers(key: String): List<Driver> {
        val all = store.drivers.filter { it.branchId in user.branchIds }
        val wanted = ids(key)
        wanted.find { id -> all.none { it.id == id } }?.let { throw Fail("Unknown driver $it") }
        return if (wanted.isEmpty()) all else all.filter { it.id in wanted }
    }

    private fun Call.driver(key: String) = drivers(key).singleOrNull() ?: throw Fail("Unknown driver ${opt(key)}")
    private fun Call.vehiclesOf(driver: Driver) = store.vehiclesOf(user).filter { it.driverId == driver.id }

    private fun hms(d: Duration) = "%02d:%02d:%02d".format(d.toHours(), d.toMinutesPart(), d.toSecondsPart())
    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun total(spans: List<Span>, value: Any) = spans.filter { it.value == value }.fold(Duration.ZERO) { d, s -> d + s.duration }

    private fun JsonObject.str(key: String) = this[key].asString
    private fun JsonObject.int(key: String) = this[key].asInt
    private fun Store.at(row: JsonObject): LocalDateTime = now.minusMinutes(row["ago"].asLong)

    /** Where the vehicle was at [time] (its last record then). */
    private fun Store.positionAt(vehicleId: Int, time: LocalDateTime) =
        positions(vehicleId, LocalDateTime.MIN, time).lastOrNull() ?: latest(vehicleId)

    // ── alerts: store events of the alertTypes in reportse.json ──
    private fun Call.alertType(id: Int) = store.table("alertTypes").find { it.int("id") == id } ?: throw Fail("Unknown alert $id")
    private fun Call.alerts(v: Vehicle, from: LocalDateTime, to: LocalDateTime, types: List<JsonObject> = store.table("alertTypes")) =
        types.flatMap { t -> store.events(v.id, from, to, t.str("event")).map { t to it } }.sortedBy { it.second.time }

    /** [alerts] per alert type: the type, how many, and how long they lasted together. */
    private fun Call.perType(alerts: List<Pair<JsonObject, Event>>) = alerts.groupBy { it.first.int("id") }.values.map { list ->
        Triple(list[0].first, list.size, hms(list.fold(Duration.ZERO) { s, a -> s + alertDuration(a.second) }))
    }

    /** How long the alert lasted: until the speed fell back to the limit, the vehicle moved on, the fence was left, the lock closed. */
    private fun Call.alertDuration(e: Event): Duration {
        val v = store.vehicle(e.vehicleId)!!
        val end = when (e.type) {
            "OVERSPEED" -> store.positions(v.id, e.time).firstOrNull { it.speed <= v.speedLimit }?.time
            "IDLE_START" -> store.events(v.id, e.time, store.now, "IDLE_END").firstOrNull()?.time
            "GEOFENCE_IN" -> store.events(v.id, e.time, store.now, "GEOFENCE_OUT").firstOrNull { it.detail == e.detail }?.time
            "LOCK_OPEN" -> store.events(v.id, e.time, store.now, "LOCK_CLOSE").firstOrNull()?.time
            else -> null
        }
        return Duration.between(e.time, end ?: e.time)
    }

    /** The e-lock violations of [v] in the window (reportse.json elockViolations), in time order. */
    private fun Call.violations(v: Vehicle, from: LocalDateTime, to: LocalDateTime) =
        store.table("elockViolations").filter { it.int("vehicleId") == v.id && store.at(it) in from..to }.sortedBy { store.at(it) }

    // ── ADAS/DMS camera events (reportse.json driverEvents) ──
    private fun Call.cameraEvents(v: Vehicle, from: LocalDateTime, to: LocalDateTime, kind: String = "ALL") =
        store.table("driverEvents").filter {
            it.int("vehicleId") == v.id && store.at(it) in from..to && (kind == "ALL" || kind.isEmpty() || it.str("kind") == kind)
        }.sortedBy { store.at(it) }

    /** An event row; [who] fills the list's first column: the driver of a vehicle's events, the vehicle of a driver's. */
    private fun Call.cameraRow(v: Vehicle, row: JsonObject, who: Pair<String, String>): Map<String, Any?> {
        val time = store.at(row)
        val p = store.positionAt(v.id, time)
        return mapOf("vehicle_id" to v.id, who,
            "event_name" to row.str("name"), "event_type" to row.str("kind"), "event_time" to Store.format(time),
            "video_url" to row.str("video"), "lat" to p?.lat, "lon" to p?.lng, "location" to p?.let { store.address(it.lat, it.lng) }.orEmpty())
    }

    // ── eco-driving: penalties per violation ──
    private class Violation(val time: LocalDateTime, val name: String, val penalty: Double)

    private fun Call.violations(driver: Driver, from: LocalDateTime, to: LocalDateTime) = vehiclesOf(driver).flatMap { v ->
        store.events(v.id, from, to, "OVERSPEED").map { Violation(it.time, "Overspeed", 5.0) } +
            store.idles(v.id, from, to).filter { it.duration.toMinutes() >= 10 }.map { Violation(it.from, "Excess idle", 1.0) } +
            cameraEvents(v, from, to, "ADAS").filter { it.str("name").startsWith("Harsh") }.map { Violation(store.at(it), it.str("name"), 3.0) }
    }.sortedBy { it.time }

    private fun stars(penalty: Double) = (5 - (penalty / 10).toInt()).coerceIn(1, 5).toString()

    init {
        // digital ports: open (on) / close (off) totals per port, and a port's on periods
        on("getDigitalPortSummary") { call ->
            val (from, to) = call.range()
            Reply.ok(call.fleet("vehicle_ids").filter { it.ports.isNotEmpty() }.map { v ->
                mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "driver" to call.store.driver(v.driverId)?.name.orEmpty(),
                    "ports" to v.ports.mapIndexed { i, port ->
                        val runs = call.store.runs(v.id, from, to) { port in it.ports }
                        val events = call.store.events(v.id, from, to, "PORT_ON", "PORT_OFF").filter { it.detail == port }
                        mapOf("port" to port, "port_no" to "${i + 1}",
                            "open_duration" to hms(total(runs, true)),
                            "no_of_open" to events.count { it.type == "PORT_ON" },
                            "close_duration" to hms(total(runs, false)),
                            "no_of_close" to events.count { it.type == "PORT_OFF" })
                    })
            })
        }
        on("getDigitalPortDetailItem") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            val port = v.ports.getOrNull(call.int("port_no") - 1) ?: throw Fail("Unknown port ${call.opt("port_no")}")
            val runs = call.store.runs(v.id, from, to) { port in it.ports }
            val driver = call.store.driver(v.driverId)?.name.orEmpty()
            Reply.ok(listOf(mapOf("events" to runs.withIndex().filter { it.value.value == true }.map { (i, on) ->
                mapOf("on_time" to Store.format(on.from), "on_location" to call.store.address(on.start.lat, on.start.lng),
                    "off_time" to Store.format(on.to), "off_location" to call.store.address(on.end.lat, on.end.lng),
                    "duration" to hms(on.duration), "inactive_time" to hms(runs.getOrNull(i + 1)?.duration ?: Duration.ZERO),
                    "driver" to driver)
            })))
        }

        // analog inputs: fuel level (image 3) and temperature (image 5)
        fun analog(v: Vehicle) = listOfNotNull(if (v.fuel) Triple(3, "Fuel", { p: Position -> p.fuel }) else null,
            if (v.temperature) Triple(5, "Temperature", { p: Position -> p.temperature }) else null)
        on("getAnalogDataSummary") { call ->
            val (from, to) = call.range()
            Reply.ok(call.fleet("vehicle_ids").flatMap { v ->
                val ps = call.store.positions(v.id, from, to)
                analog(v).filter { ps.isNotEmpty() }.map { (id, name, read) ->
                    val values = ps.mapNotNull(read)
                    mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "imei_no" to v.imei, "ai_port_id" to id, "ai_port_no" to name,
                        "image" to id, "min_val" to "${values.min()}", "max_val" to "${values.max()}", "current_val" to "${values.last()}",
                        "last_data_time" to Store.format(ps.last().time))
                }
            })
        }
        on("getAnalogDataDetail") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            val (_, name, read) = analog(v).find { it.first == call.int("analog_no") } ?: throw Fail("Unknown analog port ${call.opt("analog_no")}")
            val ps = call.store.positions(v.id, from, to)
            // one reading every 15 minutes
            Reply.ok(ps.filter { it.time.minute % 15 == 0 }.map { p ->
                mapOf("ai_port_no" to name, "data_time" to Store.format(p.time), "speed" to "${p.speed}", "speed_unit" to "km/h",
                    "distance" to "%.2f".format(p.odometer - ps.first().odometer), "distance_unit" to "km",
                    "ign" to if (p.ignition) "ON" else "OFF", "current_val" to "${read(p)}")
            })
        }

        // alerts sent by SMS / e-mail
        on("getSmsNEmailSummary") { call ->
            val (from, to) = call.range()
            Reply.ok(call.fleet("vehicle_ids").map { v ->
                val sent = call.alerts(v, from, to).map { it.first }
                mapOf("vehicle_id" to v.id, "object_number" to v.name, "object_model" to v.type,
                    "sent_sms" to "${sent.count { it["sms"].asBoolean }}", "sent_email" to "${sent.count { it["email"].asBoolean }}")
            })
        }
        on("getSmsNEmailDetail") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            Reply.ok(call.alerts(v, from, to).filter { (t, _) -> t["sms"].asBoolean || t["email"].asBoolean }.map { (t, e) ->
                mapOf("alert_type" to t.str("name"), "alert_time" to Store.format(e.time),
                    "sms_send" to "${if (t["sms"].asBoolean) 1 else 0}", "sms" to t["sms"].asBoolean, "email" to t["email"].asBoolean)
            })
        }

        // geofence visits: per vehicle and fence, each visit, a visit on the map
        fun visits(call: Call, v: Vehicle, fence: Place, from: LocalDateTime, to: LocalDateTime) =
            call.store.events(v.id, from, to, "GEOFENCE_IN").filter { it.detail == fence.name }.map { arrival ->
                arrival to call.store.events(v.id, arrival.time, call.store.now, "GEOFENCE_OUT").firstOrNull { it.detail == fence.name }
            }
        on("getGeofenceSummaryReportData") { call ->
            val (from, to) = call.range()
            Reply.ok(call.fleet("vehicle_ids").flatMap { v ->
                call.store.places.filter { it.type == "GEOFENCE" }.map { it to visits(call, v, it, from, to).size }.filter { it.second > 0 }.map { (g, n) ->
                    mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "driver_name" to call.store.driver(v.driverId)?.name.orEmpty(),
                        "geofence_id" to g.id, "geofence_name" to g.name, "geofence_type" to "Circle", "total_visit" to "$n")
                }
            })
        }
        fun fence(call: Call) = call.int("geofence_id").let { id ->
            call.store.place(id)?.takeIf { it.type == "GEOFENCE" } ?: throw Fail("Unknown geofence $id")
        }
        on("getGeofenceDetailDetail") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            val g = fence(call)
            Reply.ok(visits(call, v, g, from, to).map { (arrival, departure) ->
                val end = departure?.time ?: call.store.now
                mapOf("geofence_no" to g.name, "driver_name" to call.store.driver(v.driverId)?.name.orEmpty(),
                    "arrival_location" to call.store.address(arrival.lat, arrival.lng), "arrival_time" to Store.format(arrival.time),
                    "arrival_time_millis" to millis(arrival.time),
                    "depart_location" to departure?.let { call.store.address(it.lat, it.lng) }.orEmpty(),
                    "departure_time" to departure?.let { Store.format(it.time) }.orEmpty(), "departure_time_millis" to millis(end),
                    "duration" to hms(Duration.between(arrival.time, end)),
                    "travel_distance" to "%.2f".format(call.store.distance(v.id, arrival.time, end)), "distance_unit" to "km")
            })
        }
        on("getTrakzeeGeofenceDetailMapData") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            val g = fence(call)
            Reply.ok(mapOf("geofence_data" to mapOf("geofence_type_id" to 1, "region" to g.radius / 1000,
                "geofence_point" to listOf(mapOf("latitude" to g.lat, "longitude" to g.lng)),
                "fill_color" to "#334CAF50", "stroke_color" to "#4CAF50",
                "path" to call.store.positions(v.id, from, to).map { mapOf("lat" to it.lat, "lon" to it.lng) })))
        }

        // POI visits: stays within a point of interest's circle
        fun poiVisits(call: Call, v: Vehicle, poi: Place, from: LocalDateTime, to: LocalDateTime) =
            call.store.runs(v.id, from, to) { Store.km(it.lat, it.lng, poi.lat, poi.lng) * 1000 <= poi.radius }.filter { it.value == true }
        fun pois(call: Call) = call.store.places.filter { it.type == "POI" }.let { all ->
            val id = call.opt("poi_id")?.toIntOrNull() ?: 0
            if (id == 0) all else all.filter { it.id == id }.ifEmpty { throw Fail("Unknown POI $id") }
        }
        on("getPOISummaryReport") { call ->
            val (from, to) = call.range()
            Reply.ok(call.fleet("vehicle_ids").flatMap { v ->
                pois(call).map { it to poiVisits(call, v, it, from, to).size }.filter { it.second > 0 }.map { (p, n) ->
                    mapOf("vehicle_id" to v.id, "vehicle_number" to v.name, "driver_name" to call.store.driver(v.driverId)?.name.orEmpty(),
                        "poi_id" to p.id, "poi_name" to p.name, "poi_type" to p.category, "visited" to "$n")
                }
            })
        }
        on("getPOISummaryDetail") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            Reply.ok(pois(call).flatMap { p -> poiVisits(call, v, p, from, to) }.sortedBy { it.from }.mapIndexed { i, s ->
                mapOf("poi_no" to "${i + 1}", "driver" to call.store.driver(v.driverId)?.name.orEmpty(), "start_date" to Store.format(s.from),
                    "end_date" to Store.format(s.to), "duration" to hms(s.duration), "location" to call.store.address(s.start.lat, s.start.lng))
            })
        }

        // alerts per vehicle and type, and one vehicle's alerts of one type
        on("getCardViewAlertData") { call ->
            val (from, to) = call.range()
            Reply.ok(call.fleet("vehicle_ids").flatMap { v ->
                call.perType(call.alerts(v, from, to)).map { (type, count, duration) ->
                    mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "alert_type_id" to type.int("id"), "alert_type" to type.str("name"),
                        "total_alert" to count, "alert_duration" to duration)
                }
            })
        }
        on("getTrakzeeAlertDataSecondLevel") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            val type = call.alertType(call.int("alert_id"))
            Reply.ok(call.alerts(v, from, to, listOf(type)).map { (t, e) ->
                mapOf("date" to e.time.format(DAY), "time" to e.time.format(CLOCK), "location" to call.store.address(e.lat, e.lng),
                    "comment" to listOf(t.str("name"), e.detail).filter { it.isNotEmpty() }.joinToString(": "),
                    "total_duration" to hms(call.alertDuration(e)), "driver" to call.store.driver(v.driverId)?.name,
                    "email" to t["email"].asBoolean, "sms" to t["sms"].asBoolean, "lat" to e.lat, "lon" to e.lng)
            })
        }

        // driver alerts: per driver and alert type (the drivers of the filtered vehicles), and their list
        on("getDormeRaSummary") { call ->
            val (from, to) = call.range()
            val vehicles = call.fleet("vehicle_ids")
            Reply.ok(call.drivers("").flatMap { d ->
                call.perType(vehicles.filter { it.driverId == d.id }.flatMap { call.alerts(it, from, to) }).map { (type, count, duration) ->
                    mapOf("driver_id" to d.id, "driver" to d.name, "company_id" to call.store.branch(d.branchId)?.companyId,
                        "alarm_category_id" to type.int("id"), "alert_type" to type.str("name"), "image" to "",
                        "no_of_alerts" to count, "alert_duration" to duration)
                }
            })
        }
        on("getDormeRaDetail") { call ->
            val (from, to) = call.range()
            val d = call.driver("driver_id")
            val type = call.alertType(call.int("alarm_category_id"))
            Reply.ok(call.vehiclesOf(d).flatMap { v -> call.alerts(v, from, to, listOf(type)).map { v to it.second } }.sortedBy { it.second.time }.map { (v, e) ->
                mapOf("alert_time" to Store.format(e.time), "alert_info" to listOf(type.str("name"), e.detail).filter { it.isNotEmpty() }.joinToString(": "),
                    "object_number" to v.name, "location" to call.store.address(e.lat, e.lng),
                    "email" to type["email"].asBoolean, "sms" to type["sms"].asBoolean)
            })
        }

        // ADAS/DMS events per vehicle and per driver
        on("getSummaryVehicleEvent") { call ->
            val (from, to) = call.range()
            Reply.ok(call.fleet("vehicle_id").map { v -> v to call.cameraEvents(v, from, to) }.filter { it.second.isNotEmpty() }.map { (v, evs) ->
                mapOf("vehicle_id" to v.id, "vehicle_ids" to "${v.id}", "vehicle_number" to v.name,
                    "adas_event_count" to evs.count { it.str("kind") == "ADAS" }, "dms_event_count" to evs.count { it.str("kind") == "DMS" },
                    "entity_id" to "V${v.id}")
            })
        }
        on("getDetailVehicleEvent") { call ->
            val (from, to) = call.range()
            val v = call.vehicle()
            Reply.ok(call.cameraEvents(v, from, to, call.opt("event_type") ?: "ALL").map {
                call.cameraRow(v, it, "driver" to call.store.driver(v.driverId)?.name.orEmpty())
            })
        }
        on("getSummaryDriverEvent") { call ->
            val (from, to) = call.range()
            Reply.ok(call.drivers("driver_id").map { d -> d to call.vehiclesOf(d) }.map { (d, vs) -> Triple(d, vs, vs.flatMap { call.cameraEvents(it, from, to) }) }
                .filter { it.third.isNotEmpty() }.map { (d, vs, evs) ->
                    mapOf("driver_id" to d.id, "driver_ids" to vs.joinToString(",") { "${it.id}" }, "driver" to d.name,
                        "adas_event_count" to evs.count { it.str("kind") == "ADAS" }, "dms_event_count" to evs.count { it.str("kind") == "DMS" },
                        "entity_id" to "D${d.id}")
                })
        }
        on("getDetailDriverEvent") { call ->
            val (from, to) = call.range()
            val d = call.driver("driver_id")
            Reply.ok(call.fleet("vehicle_ids").filter { it.driverId == d.id }.flatMap { v -> call.cameraEvents(v, from, to).map { call.cameraRow(v, it, "vehicle_number" to v.name) } })
        }
        on("getDriverList") { call ->
            Reply.ok(mapOf("driver_data" to call.store.drivers.filter { d ->
                d.branchId in call.user.branchIds && (call.ids("branch_id").isEmpty() || d.branchId in call.ids("branch_id"))
            }.map { mapOf("driver_id" to it.id, "driver_name" to it.name) }))
        }

        // eco-driving: violations and penalties per driver, rated 1–5 stars; p_id carries driver and window to the detail
        on("getValmeDorSummary") { call ->
            val (from, to) = call.range()
            val rating = call.opt("rating")?.takeIf { it != "All" }
            Reply.ok(mapOf("eco_summary" to call.drivers("driver_ids").map { d -> d to call.violations(d, from, to) }.map { (d, vs) ->
                mapOf("p_id" to "${d.id}|${millis(from)}|${millis(to)}", "driver_name" to d.name, "rating" to stars(vs.sumOf { it.penalty }),
                    "violations" to vs.groupBy { it.name }.map { (name, list) ->
                        mapOf("violation_name" to name, "total_violation" to list.size, "total_penalty" to list.sumOf { it.penalty },
                            "average_penalty" to list.sumOf { it.penalty } / list.size)
                    })
            }.filter { rating == null || it["rating"] == rating }))
        }
        on("getValmeDorDetail") { call ->
            val parts = call.str("p_id").split('|')
            val d = call.drivers("").find { it.id == parts[0].toIntOrNull() } ?: throw Fail("Unknown driver ${parts[0]}")
            val (from, to) = parts.drop(1).map { Store.parseTime(it) ?: throw Fail("Invalid p_id") }
            Reply.ok(mapOf("valme_dor_details" to call.violations(d, from, to).map {
                mapOf("date_time" to Store.format(it.time), "violation" to it.name, "penalty" to it.penalty)
            }))
        }

        // RAG score per driver of the chosen companies and branches: the eco-driving violations scored, 100 a harsh
        // event and 50 an overspeed; up to 150 is green, up to 300 amber, above that red
        on("getRagScore") { call ->
            val (from, to) = call.range()
            val companies = call.ids("company_id")
            val branches = call.ids("branch_id")
            val bands = call.opt("rag_score")?.split(',')
            Reply.ok(call.drivers("").filter { d ->
                (companies.isEmpty() || call.store.branch(d.branchId)?.companyId in companies) && (branches.isEmpty() || d.branchId in branches)
            }.map { d ->
                val vehicles = call.vehiclesOf(d)
                val violations = call.violations(d, from, to)
                val (accel, brake, corner, over) = listOf("Harsh acceleration", "Harsh braking", "Harsh cornering", "Overspeed")
                    .map { name -> violations.count { it.name == name } }
                val (harsh, overspeed) = 100.0 to 50.0
                val score = (accel + brake + corner) * harsh + over * overspeed
                val speeding = vehicles.flatMap { v -> call.store.runs(v.id, from, to) { it.speed > v.speedLimit } }
                mapOf("driver_name" to d.name, "distance" to Math.round(vehicles.sumOf { call.store.distance(it.id, from, to) } * 10) / 10.0,
                    "driving_time" to hms(vehicles.fold(Duration.ZERO) { t, v -> t + call.store.durations(v.id, from, to)[State.RUNNING]!! }),
                    "total_score" to score, "harsh_accel_occurrences" to accel, "harsh_accel_violation_score" to accel * harsh,
                    "harsh_break_occurrences" to brake, "deceleration_violation_score" to brake * harsh,
                    "harsh_cornering_occurrences" to corner, "harsh_cornering_violation_score" to corner * harsh,
                    "highest_speed" to (vehicles.flatMap { call.store.positions(it.id, from, to) }.maxOfOrNull { it.speed } ?: 0.0),
                    "over_speeding_time" to hms(total(speeding, true)), "overspeed" to over, "over_speeding_violation_score" to over * overspeed,
                    "band" to if (score <= 150) "green" else if (score <= 300) "amber" else "red")
            }.filter { bands == null || it["band"] in bands })
        }

        // e-lock opened (unlock) / closed (lock) counts and durations, and the unlock periods
        on("getElockUnlockSummary") { call ->
            val (from, to) = call.range("from_date_time", "to_date_time")
            Reply.ok(call.fleet("vehicle_ids").filter { it.eLock }.map { v ->
                val runs = call.store.runs(v.id, from, to) { it.locked }
                val events = call.store.events(v.id, from, to, "LOCK_OPEN", "LOCK_CLOSE")
                mapOf("vehicle_id" to "${v.id}", "vehicle" to v.name,
                    "lock" to events.count { it.type == "LOCK_CLOSE" }, "lock_duration" to hms(total(runs, true)),
                    "unlock" to events.count { it.type == "LOCK_OPEN" }, "unlock_duration" to hms(total(runs, false)))
            })
        }
        on("getElockUnlockDetail") { call ->
            val (from, to) = call.range("from_date_time", "to_date_time")
            val v = call.fleet("vehicle_ids").singleOrNull()?.takeIf { it.eLock } ?: throw Fail("No e-lock on ${call.opt("vehicle_ids")}")
            Reply.ok(call.store.runs(v.id, from, to) { it.locked }.filter { it.value == false }.map { s ->
                mapOf("date_time" to Store.format(s.from), "location" to call.store.address(s.start.lat, s.start.lng),
                    "duration" to hms(s.duration), "lat" to s.start.lat, "lon" to s.start.lng)
            })
        }

        // e-lock status: the lock's last state in the window, its battery and place
        on("getCyviLixSummary") { call ->
            val (from, to) = call.range("from_date_time", "to_date_time")
            Reply.ok(call.fleet("vehicle_id").filter { it.eLock }.mapNotNull { v ->
                val p = call.store.positions(v.id, from, to).lastOrNull() ?: call.store.positionAt(v.id, to) ?: return@mapNotNull null
                val battery = call.store.table("elockBattery").find { it.int("vehicleId") == v.id }?.int("percent") ?: 0
                mapOf("vehicle_name" to v.name, "lock_status" to if (p.locked) 0 else 1,
                    "battery_status" to if (battery < 20) "empty" else "full", "battery_status_percentage" to "$battery",
                    "date" to p.time.format(DAY), "time" to p.time.format(CLOCK), "location" to call.store.address(p.lat, p.lng),
                    "lat" to p.lat, "lon" to p.lng)
            })
        }

        // e-lock violations: per e-lock, how many of each kind; and those of one vehicle
        on("getElockViolationSummary") { call ->
            val (from, to) = call.range("from_date_time", "to_date_time")
            Reply.ok(call.fleet("vehicle_ids").filter { it.eLock }.map { v ->
                val kinds = call.violations(v, from, to).groupingBy { it.str("type") }.eachCount()
                mapOf("vehicle_id" to "${v.id}", "vehicle_name" to v.name) +
                    listOf("tamper", "unlock_attempts", "steel_pipe_cut", "open_back_cap_attempts", "wrong_password", "unauthorized_password")
                        .associateWith { "${kinds[it] ?: 0}" }
            })
        }
        on("getElockViolationDetail") { call ->
            val (from, to) = call.range("from_date_time", "to_date_time")
            val v = call.fleet("vehicle_ids").singleOrNull() ?: throw Fail("Unknown vehicle ${call.opt("vehicle_ids")}")
            Reply.ok(call.violations(v, from, to).map { row ->
                val time = call.store.at(row)
                val p = call.store.positionAt(v.id, time)
                mapOf("event_id" to row.int("id"), "event_type" to row.str("name"),
                    "object_status" to p?.state?.name.orEmpty().lowercase().replaceFirstChar { it.uppercase() },
                    "date" to time.format(DAY), "time" to time.format(CLOCK), "duration" to "00:00:00",
                    "location" to p?.let { call.store.address(it.lat, it.lng) }.orEmpty(), "lat" to p?.lat, "lon" to p?.lng)
            })
        }
    }
}
