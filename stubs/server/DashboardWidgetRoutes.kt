// Part of the stand-in for the app's tracking server: the dashboard widgets beyond the default arrangement (alerts,
// reminders, device health, expenses, e-lock, ADAS/DMS, usage and driver widgets). Data: the store's activity and
// widgets.json (sensor events, e-lock batteries, battery charge, message logs, logins, schedule report runs, device faults).
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.LocalTime

object DashboardWidgetRoutes : Routes() {
    private val ALERTS = arrayOf("OVERSPEED", "GEOFENCE_IN", "GEOFENCE_OUT", "TEMP_HIGH", "TEMP_LOW", "FUEL_DRAIN", "LOCK_OPEN")
    private val ADAS = listOf("FORWARD_COLLISION", "LANE_DEPARTURE", "PEDESTRIAN_COLLISION", "HEADWAY_WARNING")
    private val DMS = listOf("DROWSINESS", "DISTRACTION", "PHONE_USE", "SMOKING", "YAWNING")

    init {
        // Alerts (category 3): one count and its table per sub-widget.
        on("getSeatBeltViolationWidgetData") { call -> rows(6, "Seat Belt", sensorEvents(call, "SEAT_BELT")) }
        on("getSosViolationWidgetData") { call -> rows(23, "SOS", sensorEvents(call, "SOS")) }
        on("getStayAwayZoneWidgetData") { call -> rows(7, "Stay Away Zone", eventRows(call, "GEOFENCE_IN")) }
        on("getStayInZoneWidgetData") { call -> rows(8, "Stay In Zone", eventRows(call, "GEOFENCE_OUT")) }
        on("getZoneOverSpeedWidget") { call ->
            rows(24, "Zone Over Speed", events(call, "OVERSPEED").filter { (_, e) -> zoneOf(call.store, e.lat, e.lng, "GEOFENCE") != null }
                .map { (v, e) -> listOf(v.name, Store.format(e.time), "${e.detail} in ${zoneOf(call.store, e.lat, e.lng, "GEOFENCE")!!.name}") })
        }
        on("getZoneOverStayViolationWidgetData") { call -> rows(25, "Zone Over Stay", overStays(call, "GEOFENCE", 30)) }
        on("getAddressBookOverStayWidgetData") { call -> rows(10, "POI Over Stay", overStays(call, "POI", 10)) }
        on("getNightDrivingViolationWidgetData") { call ->
            val (from, to) = range(call)
            rows(21, "Night Driving", call.vehicles().flatMap { v ->
                call.store.runs(v.id, from, to) { it.state == State.RUNNING && (it.time.toLocalTime() >= LocalTime.of(22, 0) || it.time.toLocalTime() < LocalTime.of(5, 0)) }
                    .filter { it.value == true }.map { listOf(v.name, Store.format(it.from), "${it.duration.toMinutes()} min") }
            })
        }
        on("getNonStopDrivingViolationWidgetData") { call ->
            val (from, to) = range(call)
            rows(22, "Non Stop Driving", call.vehicles().flatMap { v ->
                call.store.runs(v.id, from, to) { it.state }.filter { it.value == State.RUNNING && it.duration.toMinutes() >= 60 }
                    .map { listOf(v.name, Store.format(it.from), "${it.duration.toMinutes()} min") }
            })
        }
        on("getAcMisUsedWidgetData") { call ->
            val (from, to) = range(call)
            rows(26, "AC Misuse", call.vehicles().filter { it.ac }.flatMap { v ->
                call.store.runs(v.id, from, to) { it.ac && it.state != State.RUNNING }.filter { it.value == true && it.duration.toMinutes() >= 10 }
                    .map { listOf(v.name, Store.format(it.from), "${it.duration.toMinutes()} min") }
            })
        }

        // Reminders (category 2): vehicles whose reminder falls due within its notice, and subscriptions expiring in 30 days.
        on("getFleetMaintenanceReminderWidgetData") { call ->
            val s = call.store
            val ids = call.vehicles().associateBy { it.id }
            rows(11, "Maintenance", s.table("reminders").flatMap { r ->
                r["allocated_vehicles"].asJsonArray.map { it.asJsonObject }.filter { it["vehicle_id"].asInt in ids }.mapNotNull { a ->
                    val v = ids[a["vehicle_id"].asInt]!!
                    if (r["based_on"].asString == "distance") {
                        val left = r["repeat_every_distance"].asDouble - a["distance_cover_after_last_reminder"].asDouble
                        if (left <= r["notify_before_distance"].asDouble) listOf(v.name, r["description"].asString, "%.0f km left".format(left)) else null
                    } else {
                        val due = s.now.toLocalDate().plusDays(a["last_reminder_day"].asLong).plusMonths(r["repeat_every_month"].asLong)
                        if (!due.isAfter(s.now.toLocalDate().plusDays(r["notify_before_days"].asLong))) listOf(v.name, r["description"].asString, "Due ${due}") else null
                    }
                }
            }, listOf("Object", "Reminder", "Due"))
        }
        on("getFleetRenewalReminderWidgetData") { call ->
            val today = call.store.now.toLocalDate()
            rows(12, "Renewal", call.vehicles().filter { !it.expiry.isAfter(today.plusDays(30)) }
                .map { listOf(it.name, it.plate, "Expires ${it.expiry}") }, listOf("Object", "Plate", "Expiry"))
        }

        // Object-list widgets (column 1 numeric).
        on("getDriverWithMoreAlertsWidgetData") { call ->
            val (from, to) = range(call)
            val counts = call.vehicles().groupBy { it.driverId }.mapNotNull { (d, vs) ->
                call.store.driver(d)?.let { it.name to vs.sumOf { v -> call.store.events(v.id, from, to, *ALERTS).size } }
            }.filter { it.second > 0 }.sortedByDescending { it.second }
            Reply.ok(objects(17, "Drivers With More Alerts", "Driver", "Alerts", counts))
        }
        on("getModelWiseDeviceWidgetData") { call ->
            val ids = call.vehicles().map { it.id }
            Reply.ok(objects(27, "Model Wise Devices", "Model", "Objects", call.store.table("device_types")
                .map { t -> t["name"].asString to t["vehicles"].asJsonArray.count { it.asInt in ids } }.filter { it.second > 0 }))
        }
        on("getObjectTypeWidgetData") { call ->
            Reply.ok(objects(29, "Object Type", "Type", "Objects", call.vehicles().groupingBy { it.type }.eachCount().toList()))
        }

        on("getDriverBehaviorWidgetData") { call ->
            val (from, to) = range(call)
            val counts = call.vehicles().groupBy { it.driverId }.mapNotNull { (d, vs) ->
                call.store.driver(d)?.let { it.name to vs.sumOf { v -> call.store.events(v.id, from, to, "OVERSPEED").size } }
            }
            Reply.ok(mapOf("widget_id" to 28, "widget_header" to "Driver Behavior", "chart_data" to chart("Driver", "Over Speed", counts)))
        }
        on("getFuelVsDistanceWidget") { call ->
            val (from, to) = range(call)
            val values = call.vehicles().filter { it.fuel }.map { v ->
                val used = call.store.positions(v.id, from, to).zipWithNext { p, c -> (p.fuel!! - c.fuel!!).takeIf { it > 0 && it < 5 } ?: 0.0 }.sum()
                mapOf("x" to v.name, "y1" to round(used), "y2" to round(call.store.distance(v.id, from, to)))
            }
            Reply.ok(mapOf("widget_id" to 89, "widget_header" to "Fuel vs Distance",
                "chart_data" to mapOf("x_label" to "Object", "y1_label" to "Fuel (L)", "y2_label" to "Distance (km)", "chart_value" to values)))
        }
        on("getWorkEfficiencyWidget") { call ->
            val s = call.store
            val from = s.now.toLocalDate().atStartOfDay()
            val per = call.vehicles().associateWith { s.durations(it.id, from, s.now) }
            fun hours(v: Vehicle, vararg st: State) = st.sumOf { per[v]!![it]!!.toMinutes() } / 60.0
            val detail = table("Work Efficiency", listOf("Object", "Working (hrs)", "Stop (hrs)"),
                per.keys.map { listOf(it.name, "%.1f".format(hours(it, State.RUNNING, State.IDLE)), "%.1f".format(hours(it, State.STOP))) })
            val work = per.keys.sumOf { hours(it, State.RUNNING, State.IDLE) }
            val total = work + per.keys.sumOf { hours(it, State.STOP) }
            // The card shows the working hours, and their share of the day as its unit ("75%").
            Reply.ok(mapOf("widget_id" to 114, "widget_header" to "Work Efficiency", "widget_data" to listOf(
                value("%.1f hrs".format(work), "${if (total == 0.0) 0 else Math.round(work * 100 / total)}%", listOf("Working"), detail))))
        }

        // Chart widgets: a count (y1) per label (x), with the rows behind them.
        on("getObjectModeWidgetData") { call ->
            val vs = call.vehicles()
            Reply.ok(counts("Object Mode", "Status", "Objects", vs.map { call.store.status(it.id).name.lowercase().replaceFirstChar(Char::uppercase) to it.name }))
        }
        on("getFleetWorkLoadWidgetData") { call ->
            val (from, to) = range(call)
            // The app draws the workload as a percentage: the running share of the range (up to now).
            val span = java.time.Duration.between(from, minOf(to, call.store.now)).toMinutes().coerceAtLeast(1)
            val running = call.vehicles().map { v ->
                call.store.durations(v.id, from, to)[State.RUNNING]!!.toMinutes().let { Triple(v.name, round(it / 60.0), round(it * 100.0 / span)) }
            }
            Reply.ok(mapOf("widget_header" to "Fleet Workload", "chart_data" to chart("Object", "Running (%)", running.map { it.first to it.third }),
                "table" to table("Fleet Workload", listOf("Object", "Running (hrs)", "Running (%)"),
                    running.map { listOf(it.first, it.second.toString(), it.third.toString()) })))
        }
        on("getInactiveDeviceWidgetData") { call ->
            val s = call.store
            Reply.ok(counts("Inactive Devices", "Since", "Objects", call.vehicles().filter { s.status(it.id) == State.INACTIVE }.map { v ->
                val hours = s.latest(v.id)?.let { java.time.Duration.between(it.time, s.now).toHours() }
                (if (hours == null) "No data" else if (hours < 24) "1-24 hrs" else if (hours < 168) "1-7 days" else "7+ days") to v.name
            }))
        }
        on("getFaultyDeviceWidgetData") { call ->
            Reply.ok(counts("Faulty Devices", "Fault", "Objects", seeded(call, "device_faults").map { (v, r) -> r["fault"].asString to v.name }))
        }
        on("getSmsLogWidget") { call -> Reply.ok(counts("SMS Log", "Status", "Messages", messages(call, "sms"))) }
        on("getEmailLogWidgetData") { call -> Reply.ok(counts("Email Log", "Status", "Messages", messages(call, "email"))) }
        on("getViolationLogWidgetData") { call ->
            Reply.ok(counts("Violation Log", "Violation", "Count", events(call, *ALERTS).map { (v, e) -> e.type to v.name }))
        }
        on("getScheduleReportStatusWidget") { call ->
            val user = call.user
            Reply.ok(counts("Schedule Report Status", "Status", "Reports", call.store.table("schedule_report_runs")
                .filter { it["user_id"].asInt == user.id }.map { it["status"].asString to it["report"].asString }))
        }
        on("getDataFrequencyWidgetData") { call ->
            val (from, to) = range(call)
            Reply.ok(counts("Data Frequency", "Interval", "Objects", call.vehicles().map { v ->
                val ps = call.store.positions(v.id, from, to)
                val gap = if (ps.size < 2) null else java.time.Duration.between(ps.first().time, ps.last().time).toMinutes() / (ps.size - 1.0)
                (if (gap == null) "No data" else if (gap <= 1) "1 min" else if (gap <= 5) "1-5 min" else "5+ min") to v.name
            }))
        }
        on("getWebVsMobileUsersWidgetData") { call ->
            Reply.ok(counts("Web vs Mobile Users", "Platform", "Users",
                logins(call).map { (u, r) -> (if (r["platform"].asString == "web") "Web" else "Mobile") to u.name }.distinct(), listOf("Web", "Mobile")))
        }
        on("getApplicationUsageWidgetData") { call ->
            Reply.ok(counts("Application Usage", "Platform", "Logins",
                logins(call).filter { it.second["platform"].asString != "web" }.map { (u, r) -> r["platform"].asString to u.name }, listOf("Android", "iOS")))
        }
        on("getDevicesVsProjectWidgetData") { call ->
            Reply.ok(counts("Devices vs Project", "Project", "Devices", call.vehicles().map { (call.store.branch(it.branchId)?.name ?: "") to it.name }))
        }
        on("getDashboardExpense") { call ->
            val s = call.store
            fun day(key: String) = call.opt(key)?.let { Store.parseTime(it) ?: throw Fail("Invalid $key") }?.toLocalDate() ?: s.now.toLocalDate()
            val (from, to) = day("from_date") to day("to_date")
            val ids = call.vehicles().associateBy { it.id }
            val categories = s.table("expense_types").associate { it["name"].asString to it["id"].asInt }
            val types = s.table("expense_types").flatMap { c -> c["sub_type"].asJsonArray.map { it.asJsonObject } }.associateBy { it["id"].asInt }
            val rows = s.table("expenses").filter { it["vehicle_id"].asInt in ids }.filter { e ->
                val day = s.now.toLocalDate().plusDays(e["day"].asLong)
                !day.isBefore(from) && !day.isAfter(to)
            }
            fun name(e: JsonObject) = types[e["type_id"].asInt]?.get("name")?.asString ?: ""
            val (header, pairs) = when (call.str("widget_type")) {
                "variable_expense" -> "Variable Expense" to rows.filter { it["category_id"].asInt == categories["Variable"] }
                    .map { (if (types[it["type_id"].asInt]?.get("avoidable")?.asBoolean == true) "Avoidable" else "Unavoidable") to it }
                "fix_expense" -> "Fixed Expense" to rows.filter { it["category_id"].asInt == categories["Fixed"] }.map { name(it) to it }
                "fleet_expense" -> "Cost Distribution" to rows.map { ids[it["vehicle_id"].asInt]!!.name to it }
                else -> throw Fail("Invalid widget_type")
            }
            val sums = pairs.groupBy({ it.first }, { it.second["amount"].asDouble }).map { (k, v) -> k to round(v.sum()) }
            Reply.ok(mapOf("widget_header" to header, "chart_data" to chart("Expense", "Amount", sums), "table" to table(header,
                listOf("Object", "Expense", "Amount"), pairs.map { (_, e) -> listOf(ids[e["vehicle_id"].asInt]!!.name, name(e), e["amount"].asString) })))
        }

        // E-lock (category 82), battery charge (87).
        on("getElockActiveStatus") { call ->
            val vs = call.vehicles().filter { it.eLock }
            Reply.ok(mapOf("widget_header" to "E-Lock Status", "chart_data" to chart("Status", "Objects", vs.map {
                if (call.store.status(it.id) == State.INACTIVE) "Inactive" else if (call.store.latest(it.id)!!.locked) "Locked" else "Unlocked"
            }.groupingBy { it }.eachCount().toList())))
        }
        on("getElockBatteryStatus") { call ->
            val ids = call.vehicles().filter { it.eLock }.map { it.id }
            val locks = call.store.table("elock_batteries").filter { it["vehicle_id"].asInt in ids }
            fun band(lo: Int, hi: Int) = locks.count { it["battery"].asInt >= lo && (it["battery"].asInt < hi || hi == 100) }
            Reply.ok(mapOf("widget_header" to "E-Lock Battery", "chart_data" to mapOf("total" to locks.size,
                "percentage_0_to_25" to band(0, 25), "percentage_25_to_50" to band(25, 50), "percentage_50_to_75" to band(50, 75),
                "percentage_75_to_100" to band(75, 100), "charging" to locks.count { it["charging"].asBoolean },
                "battery_percent_label" to "Battery", "charging_label" to "Charging")))
        }
        on("getElockViolation") { call ->
            Reply.ok(mapOf("widget_header" to "E-Lock Violation", "chart_data" to chart("Object", "Violations",
                events(call, "LOCK_OPEN").filter { (_, e) -> zoneOf(call.store, e.lat, e.lng, "GEOFENCE") == null }
                    .groupingBy { it.first.name }.eachCount().toList())))
        }
        on("getSocStatus") { call ->
            val ids = call.vehicles().map { it.id }
            val socs = call.store.table("battery_soc").filter { it["vehicle_id"].asInt in ids }.map { it["soc"].asInt }
            Reply.ok(mapOf("widget_header" to "Battery Charge", "chart_data" to chart("Charge", "Objects",
                listOf("0-25%" to 0, "25-50%" to 25, "50-75%" to 50, "75-100%" to 75).map { (x, lo) -> x to socs.count { it >= lo && (it < lo + 25 || lo == 75) } })))
        }

        // ADAS (121) and DMS (122) events: count per kind.
        on("getDriverRatingAdasEvents") { call -> Reply.ok(cameraEvents(call, 121, "ADAS Events", ADAS)) }
        on("getDriverRatingDmsEvents") { call -> Reply.ok(cameraEvents(call, 122, "DMS Events", DMS)) }
    }

    /** from/to_date_time, else today so far (widgets fetched without a range). */
    private fun range(call: Call): Pair<LocalDateTime, LocalDateTime> {
        val from = call.opt("from_date_time")?.let { call.time("from_date_time") } ?: call.store.now.toLocalDate().atStartOfDay()
        val to = call.opt("to_date_time")?.let { call.time("to_date_time") } ?: call.store.now
        if (to.isBefore(from)) throw Fail("The end date must follow the start date")
        return from to to
    }

    private fun events(call: Call, vararg types: String): List<Pair<Vehicle, Event>> {
        val (from, to) = range(call)
        return call.vehicles().flatMap { v -> call.store.events(v.id, from, to, *types).map { v to it } }
    }

    private fun eventRows(call: Call, type: String) = events(call, type).map { (v, e) -> listOf(v.name, Store.format(e.time), e.detail) }

    /** Seed rows of the caller's vehicles (vehicle_id) whose day offset and time fall in the range. */
    private fun seeded(call: Call, name: String): List<Pair<Vehicle, JsonObject>> {
        val (from, to) = range(call)
        val vs = call.vehicles().associateBy { it.id }
        return call.store.table(name).mapNotNull { r ->
            val at = at(call, r)
            vs[r["vehicle_id"].asInt]?.takeIf { !at.isBefore(from) && !at.isAfter(to) && !at.isAfter(call.store.now) }?.let { it to r }
        }
    }

    /** A seed row's time: its day offset from today and its time of day. */
    private fun at(call: Call, r: JsonObject) = call.store.now.toLocalDate().plusDays(r["day"].asLong).atTime(LocalTime.parse(r["time"].asString))

    private fun sensorEvents(call: Call, type: String) = seeded(call, "sensor_events").filter { it.second["type"].asString == type }
        .map { (v, r) -> listOf(v.name, Store.format(at(call, r)), type) }

    private fun messages(call: Call, channel: String) =
        seeded(call, "message_logs").filter { it.second["channel"].asString == channel }.map { (v, r) -> r["status"].asString to v.name }

    /** Logins of users who share a branch with the caller, in the range. */
    private fun logins(call: Call): List<Pair<User, JsonObject>> {
        val (from, to) = range(call)
        val me = call.user
        return call.store.table("user_logins").mapNotNull { r ->
            val u = call.store.user(r["user_id"].asInt)?.takeIf { u -> u.branchIds.any { it in me.branchIds } } ?: return@mapNotNull null
            val at = at(call, r)
            if (at.isBefore(from) || at.isAfter(to)) null else u to r
        }
    }

    private fun overStays(call: Call, type: String, minutes: Long): List<List<String>> {
        val (from, to) = range(call)
        return call.vehicles().flatMap { v ->
            call.store.stops(v.id, from, to).filter { it.duration.toMinutes() >= minutes }.mapNotNull { s ->
                zoneOf(call.store, s.start.lat, s.start.lng, type)?.let { listOf(v.name, Store.format(s.from), "${it.name}, ${s.duration.toMinutes()} min") }
            }
        }
    }

    private fun zoneOf(store: Store, lat: Double, lng: Double, type: String) =
        store.places.find { it.type == type && Store.km(lat, lng, it.lat, it.lng) * 1000 <= it.radius }

    private fun cameraEvents(call: Call, id: Int, header: String, kinds: List<String>): Map<String, Any?> {
        val rows = seeded(call, "sensor_events").filter { it.second["type"].asString in kinds }
        return mapOf("widget_id" to id, "widget_header" to header, "x_label" to "Event", "y1_label" to "Count",
            "chart_data" to kinds.map { k -> mapOf("x" to k, "y1" to rows.count { it.second["type"].asString == k }) },
            "table" to table(header, listOf("Object", "Event", "Time"), rows.map { (v, r) -> listOf(v.name, r["type"].asString, Store.format(at(call, r))) }))
    }

    /** An alert or reminder sub-widget: the row count and the rows (object first). */
    private fun rows(id: Int, title: String, rows: List<List<String>>, header: List<String> = listOf("Object", "Time", "Detail")) =
        Reply.ok(mapOf("widget_id" to id, "widget_header" to title,
            "widget_data" to listOf(value(rows.size.toString(), "", listOf(title), table(title, header, rows))), "notes" to ""))

    private fun objects(id: Int, header: String, name: String, count: String, counts: List<Pair<String, Int>>) =
        mapOf("widget_id" to id, "widget_header" to header, "table" to table(header, listOf(name, count), counts.map { listOf(it.first, it.second.toString()) }))

    /** A chart of how many rows (label to object) fall under each label, categories first (0 where none), and the rows. */
    private fun counts(header: String, x: String, y: String, rows: List<Pair<String, String>>, categories: List<String> = emptyList()) = mapOf("widget_header" to header,
        "chart_data" to chart(x, y, rows.groupingBy { it.first }.eachCount().let { n -> (categories + n.keys).distinct().map { it to (n[it] ?: 0) } }),
        "table" to table(header, listOf(x, "Object"), rows.map { listOf(it.first, it.second) }))

    private fun chart(x: String, y: String, values: List<Pair<String, Number>>) =
        mapOf("x_label" to x, "y1_label" to y, "chart_value" to values.map { mapOf("x" to it.first, "y1" to it.second) })

    private fun value(value: String, unit: String, labels: List<String>, table: Map<String, Any?>) =
        mapOf("value" to value, "unit" to unit, "labels" to labels, "extra_value" to emptyList<String>(), "table" to table)

    private fun table(title: String, header: List<String>, rows: List<List<String>>) =
        mapOf("main_header" to title, "column_header" to header, "table_data" to rows.map { r -> r.map { mapOf("value" to it) } })

    private fun round(x: Double) = Math.round(x * 10) / 10.0
}
