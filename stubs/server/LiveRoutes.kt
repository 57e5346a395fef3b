// Part of the stand-in for the app's tracking server: live tracking and the single-vehicle screen (tooltip, options,
// trips, replay, parking mode, e-lock, OBD, TPMS, camera images, share link, playback settings) and the live feed.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Seed data in `live.json`: `tpms` (one row a wheel: vehicle_id, wheel, pressure psi, battery %, spare), `cameras`
 * (vehicle_id, channels), `soc` (one row a battery of an electric vehicle: vehicle_id, battery, charge %), `dtc` (fault
 * codes per vehicle), `customizations` (user_id 0 = the defaults); the ADAS/DMS tooltip cards count reportse.json's
 * `driverEvents`. Written by the handlers: `todayPath`, `parking`, `elockCommands`, `classifiedTrips`, `shareLinks`, `customizations`.
 */
object LiveRoutes : Routes() {
    fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun hm(d: Duration) = "%02d:%02d".format(d.toHours(), d.toMinutes() % 60)
    private fun status(store: Store, v: Vehicle) = store.status(v.id).name
    private fun today(store: Store) = store.now.toLocalDate().atStartOfDay()
    private fun latest(store: Store, v: Vehicle) = store.latest(v.id) ?: throw Fail("No data for ${v.name}")
    private fun json(text: String): JsonElement = runCatching { JsonParser.parseString(text) }.getOrElse { throw Fail("Invalid JSON") }
    private fun widget(key: String, label: String, value: Any?, unit: String = "", valueId: Int = 0) =
        mapOf("key_item" to key, "label" to label, "value" to value.toString(), "unit" to unit, "value_id" to valueId,
            "label_color" to "#757575", "value_color" to "#212121")
    private fun card(id: Int, label: String, widgets: List<Map<String, Any>>) = mapOf("category_id" to id, "label" to label, "widgets" to widgets)
    private fun rows(store: Store, table: String, v: Vehicle) = store.table(table).filter { it["vehicle_id"].asInt == v.id }

    /** Publishes [p] on the topic the app's live feed subscribes to (app.common.ConnectionHelper), as MqttLiveData. */
    fun publish(broker: Broker, p: Position) {
        val status = when (p.state) { State.RUNNING -> "Running"; State.IDLE -> "Idle"; else -> "Stopped" }
        broker.publish("vehicle/${p.vehicleId}/live", Store.gson.toJson(mapOf("latlng" to mapOf("lat" to p.lat, "lng" to p.lng),
            "angle" to p.angle, "speed" to p.speed.toInt(), "status" to status, "time_in_millis" to millis(p.time))))
    }

    /** The vehicle's live state as the tooltip's VehicleInfo. */
    private fun vehicleInfo(store: Store, v: Vehicle): Map<String, Any> {
        val p = latest(store, v)
        val trip = store.trips(v.id, today(store), store.now).lastOrNull()?.takeIf { p.ignition && it.to == store.now }
        return mapOf("vehicle_id" to v.id, "vehicle_name" to v.name, "vehicle_type" to v.type.lowercase(), "imei_no" to v.imei,
            "vehicle_status" to status(store, v).lowercase(), "location" to store.address(p.lat, p.lng), "lat" to p.lat, "lng" to p.lng,
            "angle" to p.angle, "speed" to p.speed.toInt(), "data_received_time" to Store.format(p.time),
            "data_received_millis" to millis(p.time), "data_received_millis_utc" to millis(p.time), "speed_unit" to "km/h",
            "msg_status" to if (store.status(v.id) == State.INACTIVE) "Offline" else "Online",
            "trip_duration" to (trip?.let { hm(it.duration) } ?: "00:00"), "trip_distance" to "%.1f".format(trip?.distance ?: 0.0),
            "distance_unit" to "km", "mode_id" to "", "vehicle_image" to "")
    }

    private fun tooltip(store: Store, v: Vehicle): Map<String, Any?> {
        val p = latest(store, v)
        val from = today(store)
        val driver = store.driver(v.driverId)
        val fence = store.places.find { it.type == "GEOFENCE" && Store.km(p.lat, p.lng, it.lat, it.lng) * 1000 <= it.radius }
        val durations = store.durations(v.id, from, store.now)
        val cards = mutableListOf(
            card(60, "Vehicle", listOfNotNull(widget("driver_name", "Driver", driver?.name ?: "--"),
                widget("driver_mobile_number", "Mobile", driver?.phone ?: "--"), widget("location", "Location", store.address(p.lat, p.lng)),
                fence?.let { widget("geofence_name", "Geofence", it.name) })),
            card(62, "Today's activity", listOf(widget("odometer", "Odometer", p.odometer.toLong(), "km"),
                widget("distance", "Distance", "%.1f".format(store.distance(v.id, from, store.now)), "km")) +
                durations.map { (s, d) -> widget(s.name.lowercase(), s.name.lowercase().replaceFirstChar { it.uppercase() }, "%.1f".format(d.toMinutes() / 60.0), "h") }),
            card(66, "Object Information", listOfNotNull(widget("plate", "Plate number", v.plate), widget("imei", "IMEI", v.imei),
                widget("type", "Type", v.type), widget("branch", "Branch", store.branch(v.branchId)?.name),
                widget("speed_limit", "Speed limit", v.speedLimit.toInt(), "km/h"),
                p.temperature?.let { widget("temperature", "Temperature", it, "°C") })),
            card(67, "Alerts today", listOf("OVERSPEED" to "Overspeed", "GEOFENCE_IN" to "Geofence in", "GEOFENCE_OUT" to "Geofence out")
                .map { (type, label) -> widget(type.lowercase(), label, store.events(v.id, from, store.now, type).size) }.let { counts ->
                    counts + widget("alert_total", "Total", counts.sumOf { it["value"].toString().toInt() }) }))
        for ((id, kind) in listOf(96 to "ADAS", 97 to "DMS")) { // today's camera events, a row an event name
            val events = store.table("driverEvents").filter { it["vehicleId"].asInt == v.id && it["kind"].asString == kind &&
                it["ago"].asLong <= Duration.between(from, store.now).toMinutes() }
            if (events.isNotEmpty()) cards += card(id, kind, events.groupBy { it["name"].asString }
                .map { (name, same) -> widget("event", name, same.size) + ("is_clickable" to true) } + widget("${kind.lowercase()}_total", "Total", events.size))
        }
        p.fuel?.let { f -> cards += card(63, "Fuel", listOf(widget("fuel_available", "Available", f, "L").plus("percentage" to (f * 100 / v.fuelCapacity).toInt()))) }
        if (v.eLock) {
            val opened = store.events(v.id, from, store.now, "LOCK_OPEN")
            val since = store.events(v.id, LocalDateTime.MIN, store.now, "LOCK_OPEN", "LOCK_CLOSE").lastOrNull()
            cards += card(80, "E-Lock", listOf(widget("elock_since", if (p.locked) "Locked" else "Unlocked",
                since?.let { Store.format(it.time) } ?: "--", valueId = if (p.locked) 4993 else 4994),
                widget("elock_violations", "Violations", opened.size)) +
                opened.map { widget("elock_violations_item", store.address(it.lat, it.lng), Store.format(it.time)) })
        }
        val sensors = listOfNotNull(mapOf("label" to "Ignition", "image" to "ignition", "value" to if (p.ignition) 1 else 0),
            mapOf("label" to "GPS", "image" to "gps", "value" to 1),
            if (v.ac) mapOf("label" to "AC", "image" to "ac", "value" to if (p.ac) 1 else 0) else null) +
            v.ports.map { mapOf("label" to it, "image" to it.lowercase(), "value" to if (it in p.ports) 1 else 0) }
        val soc = rows(store, "soc", v).map { widget("soc", it["battery"].asString, it["charge"].asInt, "%").plus("percentage" to it["charge"].asInt) }
        return mapOf("vehicle_info" to vehicleInfo(store, v), "sensor_data" to sensors, "widget_tooltip_data" to cards,
            "obd_data" to if (v.obd) mapOf("id" to -1, "label" to "Engine Parameters") else null, "soc_data" to soc.ifEmpty { null },
            "vehicle_data" to mapOf("vehicle_id" to v.id, "imei_no" to v.imei))
    }

    /** The single-vehicle menu (ids as SingleVehicleActivity.handleOptionMenuItem reads them), by the vehicle's devices. */
    private fun options(store: Store, v: Vehicle) = listOfNotNull(1 to "Follow", 2 to "Add Geofence", 3 to "Add Address", 4 to "Share Location",
        5 to "Find Near By", 6 to "Immobilize", ("Door" in v.ports).takeIf { it }?.let { 7 to "Door" }, 8 to "Maintenance",
        9 to "Add Expense", 12 to "Trip Classification", v.obd.takeIf { it }?.let { 13 to "Engine Parameters" },
        v.tpms.takeIf { it }?.let { 14 to "Tyre Pressure" }, 15 to "Job Details",
        rows(store, "soc", v).takeIf { it.isNotEmpty() }?.let { 16 to "Battery SOC" }, rows(store, "cameras", v).takeIf { it.isNotEmpty() }?.let { 18 to "Camera" })
        .map { (id, name) -> mapOf("id" to id, "name" to name, "image" to name.lowercase().replace(' ', '_')) }

    private fun replay(store: Store, v: Vehicle, from: LocalDateTime, to: LocalDateTime, alerts: Boolean): Map<String, Any> {
        var index = 0
        val driver = store.driver(v.driverId)?.name ?: "--"
        val trips = store.trips(v.id, from, to).map { t ->
            val events = if (alerts) store.events(v.id, t.from, t.to, "OVERSPEED", "GEOFENCE_IN", "GEOFENCE_OUT", "LOCK_OPEN", "FUEL_DRAIN",
                "TEMP_HIGH", "TEMP_LOW") else emptyList()
            val hours = t.duration.toMinutes() / 60.0
            mapOf("start_millis" to millis(t.from), "start_time" to Store.format(t.from), "end_time" to Store.format(t.to),
                "total_duration" to hm(t.duration), "start_location" to store.address(t.start.lat, t.start.lng),
                "end_location" to store.address(t.end.lat, t.end.lng), "total_distance" to "%.2f".format(t.distance).toDouble(),
                "avg_speed" to if (hours > 0) "%.1f".format(t.distance / hours).toDouble() else 0.0, "no_of_alert" to events.size,
                "driver_info" to driver,
                "path" to store.positions(v.id, t.from, t.to).map { mapOf("lat" to it.lat, "lon" to it.lng, "time" to millis(it.time), "speed" to it.speed.toInt()) },
                "alerts" to events.map { e -> mapOf("index" to ++index, "alert_date" to millis(e.time), "alert_name" to e.type.lowercase().replace('_', ' '),
                    "alert_time" to Store.format(e.time), "location" to store.address(e.lat, e.lng), "lat" to e.lat, "lon" to e.lng) },
                "idles" to store.idles(v.id, t.from, t.to).map { i -> mapOf("start_date_time" to millis(i.from), "start_time" to Store.format(i.from),
                    "end_time" to Store.format(i.to), "duration" to "%.2f".format(i.duration.toMinutes() / 60.0), "location" to store.address(i.start.lat, i.start.lng),
                    "total_alerts" to 0, "driver_info" to driver, "lat" to i.start.lat, "lon" to i.start.lng) })
        }
        val stops = store.stops(v.id, from, to).map { s ->
            mapOf("arrival_millis" to millis(s.from), "arrival_time" to Store.format(s.from), "departure_time" to Store.format(s.to),
                "halt" to "%.2f".format(s.duration.toMinutes() / 60.0), "location" to store.address(s.start.lat, s.start.lng),
                "lat" to s.start.lat, "lon" to s.start.lng)
        }
        return mapOf("trips" to trips, "stoppages" to stops)
    }

    /** The running classified trip of a vehicle, if any. */
    private fun runningTrip(store: Store, v: Vehicle) = store.table("classifiedTrips").find { it["vehicle_id"].asInt == v.id && !it.has("end") }

    private fun vehicleByImei(call: Call) = call.str("imei_no").let { imei -> call.store.vehiclesOf(call.user).find { it.imei == imei } ?: throw Fail("Unknown vehicle $imei") }

    init {
        on("getLiveTracking") { call ->
            Reply.ok(mapOf("vehicle_list" to call.vehicles().filter { call.store.latest(it.id) != null }.map { v ->
                val p = call.store.latest(v.id)!!
                mapOf("vehicle_id" to v.id, "vehicle_number" to v.name, "vehicle_status" to status(call.store, v), "vehicle_type" to v.type.lowercase(),
                    "lat" to p.lat, "lon" to p.lng, "angle" to p.angle.toInt(), "inserted_time" to Store.format(p.time))
            }))
        }
        on("updateShowTodayPath") { call ->
            val show = call.str("show_today_path").toBooleanStrictOrNull() ?: throw Fail("Invalid show_today_path")
            val rows = call.store.table("todayPath")
            rows.removeIf { it["user_id"].asInt == call.user.id }
            rows += JsonObject().apply { addProperty("user_id", call.user.id); addProperty("show_today_path", show) }
            Reply.ok(mapOf("show_today_path" to show))
        }
        on("getTrackingWidgets") { call ->
            val v = call.vehicle()
            if (v.expiry.isBefore(call.store.now.toLocalDate())) throw Fail("${v.name}: subscription expired")
            Reply.ok(tooltip(call.store, v))
        }
        on("getTooltipOptions") { call ->
            val v = call.vehicle()
            Reply.ok(mapOf("options" to options(call.store, v), "config_data" to mapOf("is_email_config" to true, "is_sms_config" to true,
                "is_immobilize" to true, "is_security" to false, "is_boot" to false)))
        }
        on("getJobTabData") { call ->
            call.vehicle()
            Reply.ok(mapOf("is_vehicle_on_job" to false))
        }
        on("sendElockCommand") { call ->
            val v = call.vehicle()
            val command = call.str("command")
            // The e-lock's On/Off, the door's (its port) and the engine's immobilizer (every vehicle's device) commands.
            val fitted = when (command) {
                "On", "Off" -> v.eLock
                "DOOR_OPEN", "DOOR_CLOSE" -> "Door" in v.ports
                "IMMOBILIZE_ON", "IMMOBILIZE_OFF" -> true
                else -> throw Fail("Invalid command")
            }
            if (!fitted) throw Fail("${v.name} has no device for $command")
            val row = JsonObject().apply { addProperty("id", call.store.nextId("elockCommands")); addProperty("vehicle_id", v.id)
                addProperty("command", command); addProperty("time", Store.format(call.store.now)) }
            call.store.table("elockCommands") += row
            Reply.ok(row)
        }
        on("getClassifyTripStatus") { call ->
            val v = vehicleByImei(call)
            val running = runningTrip(call.store, v)
            val type = call.opt("trip_type")
            if (type == null) Reply.ok(running ?: JsonObject().apply { addProperty("trip_id", 0) }) // 0: no trip runs
            else {
                if (running != null) throw Fail("A trip is already running")
                val p = latest(call.store, v)
                val row = JsonObject().apply { addProperty("trip_id", call.store.nextId("classifiedTrips")); addProperty("vehicle_id", v.id)
                    addProperty("trip_name", call.str("trip_name")); addProperty("trip_type", type.toInt())
                    addProperty("start", Store.format(p.time)); addProperty("start_location", call.store.address(p.lat, p.lng)) }
                row.addProperty("id", row["trip_id"].asInt)
                call.store.table("classifiedTrips") += row
                Reply.ok(row)
            }
        }
        on("endTrip") { call ->
            val v = vehicleByImei(call)
            val trip = runningTrip(call.store, v)?.takeIf { it["trip_id"].asInt == call.int("trip_id") } ?: throw Fail("No running trip ${call.int("trip_id")}")
            val p = latest(call.store, v)
            trip.addProperty("end", Store.format(p.time))
            Reply.ok(mapOf("trip_name" to trip["trip_name"].asString, "trip_status" to if (trip["trip_type"].asInt == 1) "Business" else "Personal",
                "distance" to "%.2f".format(call.store.distance(v.id, Store.parseTime(trip["start"].asString)!!, p.time)).toDouble(),
                "trip_start_time" to trip["start"].asString, "trip_end_time" to Store.format(p.time),
                "trip_start_location" to trip["start_location"].asString, "trip_end_location" to call.store.address(p.lat, p.lng)))
        }
        on("getReplay") { call ->
            val from = call.time("start_date_time")
            val to = call.time("end_date_time")
            if (to.isBefore(from)) throw Fail("Invalid date range")
            Reply.ok(replay(call.store, call.vehicle(), from, to, call.opt("show_alert").equals("YES", true)))
        }
        on("saveParkingMode") { call ->
            val on = call.int("parking_mode") == 1
            val ids = json(call.str("vehicle_data")).asJsonArray.map { it.asJsonObject["vehicle_id"].asInt }
            val visible = call.store.vehiclesOf(call.user).map { it.id }
            ids.find { it !in visible }?.let { throw Fail("Unknown vehicle $it") }
            val rows = call.store.table("parking")
            rows.removeIf { it["vehicle_id"].asInt in ids }
            if (on) ids.forEach { id -> rows += JsonObject().apply { addProperty("vehicle_id", id); addProperty("fcm_key", call.opt("fcm_key"))
                addProperty("lat", call.opt("lat")); addProperty("lng", call.opt("lng")) } }
            Reply.ok(mapOf("parking_mode" to if (on) 1 else 0))
        }
        on("setParking") { call ->
            val data = json(call.str("vehicle_data")).let { if (it.isJsonPrimitive) json(it.asString) else it }
            val ids = (data as? JsonArray ?: throw Fail("Invalid vehicle_data")).map { it.asJsonObject["vehicleId"].asInt }
            call.store.table("parking").removeIf { it["vehicle_id"].asInt in ids }
            Reply.ok(mapOf("vehicle_ids" to ids))
        }
        on("getEngineParameter") { call ->
            val v = call.vehicle()
            if (!v.obd) throw Fail("${v.name} has no OBD device")
            val p = latest(call.store, v)
            val faults = rows(call.store, "dtc", v)
            val rpm = if (p.ignition) 750 + (p.speed * 35).toInt() else 0
            Reply.ok(mapOf("health_issue" to mapOf("total" to faults.size, "errors" to faults),
                "obd_data" to listOfNotNull(mapOf("label" to "Speed", "value" to p.speed.toInt().toString(), "unit" to "km/h", "range" to "0-${v.speedLimit.toInt()}"),
                    mapOf("label" to "Engine RPM", "value" to rpm.toString(), "unit" to "rpm", "range" to "0-6000"),
                    mapOf("label" to "Coolant temperature", "value" to (if (p.ignition) 88 else 35).toString(), "unit" to "°C", "range" to "70-105"),
                    p.fuel?.let { mapOf("label" to "Fuel level", "value" to (it * 100 / v.fuelCapacity).toInt().toString(), "unit" to "%", "range" to "") },
                    mapOf("label" to "Odometer", "value" to p.odometer.toLong().toString(), "unit" to "km")),
                "obd_parameters_icon" to listOf(mapOf("icon" to "engine", "value" to if (p.ignition) "on" else "off"),
                    mapOf("icon" to "mil", "value" to if (faults.isEmpty()) "on" else "off"))))
        }
        on("getTpmsTabData") { call ->
            val v = call.vehicle()
            if (!v.tpms) throw Fail("${v.name} has no tyre sensors")
            val p = latest(call.store, v)
            val nominal = if (v.type == "BUS") 95.0 else 100.0
            Reply.ok(mapOf("tpms_wheels" to rows(call.store, "tpms", v).sortedBy { it["wheel"].asInt }.map { w ->
                val pressure = w["pressure"].asDouble
                val temperature = 28 + p.speed / 3
                mapOf("is_spare_wheel" to w["spare"].asBoolean, "pressure" to "%.0f".format(pressure), "pressure_unit" to "psi",
                    "temperature" to "%.0f".format(temperature), "temperature_unit" to "°C", "battery" to w["battery"].asInt.toString(), "battery_unit" to "%",
                    "is_low_pressure" to (pressure < nominal * 0.9), "is_high_pressure" to (pressure > nominal * 1.1),
                    "is_high_temperature" to (temperature > 70), "is_low_battery" to (w["battery"].asInt < 20))
            }))
        }
        val images = Handler { call ->
            val v = call.vehicle()
            if (v.imei != call.str("imei_no")) throw Fail("Unknown IMEI ${call.str("imei_no")}")
            val at = latest(call.store, v).time
            Reply.ok(mapOf("images" to rows(call.store, "cameras", v).flatMap { it["channels"].asJsonArray.map { c -> c.asString } }.map { c ->
                mapOf("channel_name" to c, "image_caption" to "$c ${Store.format(at)}", "image_url" to "camera/${v.id}/${c.lowercase()}.jpg")
            }))
        }
        on("get2g3gImages", images)
        on("getLive2g4gImages", images)
        on("shareLiveLocation") { call ->
            val v = call.vehicle()
            val type = call.int("validity_type")
            val minutes = call.int("validity")
            if (type != 1 && minutes <= 0) throw Fail("Validity must be more than 0 minutes")
            val row = JsonObject().apply { addProperty("id", call.store.nextId("shareLinks")); addProperty("vehicle_id", v.id)
                addProperty("until", if (type == 1) "next stop" else Store.format(call.store.now.plusMinutes(minutes.toLong()))) }
            call.store.table("shareLinks") += row
            val mobile = call.opt("mobile_no")
            val email = call.opt("email")
            Reply.ok(mapOf("link" to "https://share.northstar.example/live/${row["id"].asInt}",
                "sms_status" to (mobile?.let { "SMS sent to $it" } ?: "--"), "email_status" to (email?.let { "Email sent to $it" } ?: "--")))
        }
        on("getUserCustomization") { call ->
            val rows = call.store.table("customizations").filter { it["for"].asString == call.str("customization_for") }
            val row = rows.find { it["user_id"].asInt == call.user.id } ?: rows.find { it["user_id"].asInt == 0 } ?: throw Fail("No customization")
            Reply.ok(row["details"])
        }
        on("saveUserCustomization") { call ->
            val what = call.str("customization_for")
            val details = json(call.str("customization_details")).takeIf { it.isJsonObject } ?: throw Fail("Invalid customization_details")
            val rows = call.store.table("customizations")
            rows.removeIf { it["user_id"].asInt == call.user.id && it["for"].asString == what }
            rows += JsonObject().apply { addProperty("user_id", call.user.id); addProperty("for", what); add("details", details) }
            Reply.ok(details)
        }
    }
}
