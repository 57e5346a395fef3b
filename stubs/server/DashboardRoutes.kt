// Part of the stand-in for the app's tracking server: the dashboard (widgets, widget arrangement and date
// filters, the dashboard table form, today's vehicle activity, vehicles with trouble codes). Data: dash.json.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import java.time.LocalDateTime

object DashboardRoutes : Routes() {
    private val ALERTS = arrayOf("OVERSPEED", "GEOFENCE_IN", "GEOFENCE_OUT", "TEMP_HIGH", "TEMP_LOW", "FUEL_DRAIN", "LOCK_OPEN")
    private val JOB_STATUS = linkedMapOf("completed" to "Completed", "in_progress" to "In Progress", "pending" to "Pending")

    init {
        on("getUserDashboardWidgetRights") { call -> Reply.ok(rights(call.store, call.user)) }

        on("getFleetStatusWidgetData") { call ->
            val vs = call.vehicles()
            val counts = linkedMapOf("running" to 0, "idle" to 0, "stop" to 0, "inactive" to 0, "no_data" to 0)
            vs.forEach { v ->
                val key = if (call.store.latest(v.id) == null) "no_data" else call.store.status(v.id).name.lowercase()
                counts[key] = counts[key]!! + 1
            }
            fun share(n: Int) = if (vs.isEmpty()) 0.0 else Math.round(n * 10000.0 / vs.size) / 100.0
            val chart = linkedMapOf<String, Any>("total_vehicle" to vs.size, "total_label" to "Total")
            val labels = mapOf("running" to "Running", "idle" to "Idle", "stop" to "Stop", "inactive" to "Inactive", "no_data" to "No Data")
            counts.forEach { (k, n) ->
                chart["${k}_vehicle_count"] = n
                chart["${k}_vehicle_percentage"] = share(n)
                chart["${k}_label"] = labels[k]!!
            }
            chart["chart_data"] = counts.values.map(::share)
            Reply.ok(mapOf("widget_header" to "Fleet Status", "chart_data" to chart))
        }

        on("getFleetUsagesWidgetData") { call ->
            val (from, to) = range(call)
            val vs = call.vehicles()
            val s = call.store
            val per = vs.associateWith { s.durations(it.id, from, to) }
            fun hours(state: State) = per.values.sumOf { it[state]!!.toMinutes() } / 60.0
            fun perVehicle(title: String, value: (Vehicle) -> String) =
                table(title, listOf("Object", title), vs.map { listOf(it.name, value(it)) })
            Reply.ok(mapOf("widget_header" to "Fleet Usage", "widget_data" to listOf(
                value("%.1f".format(vs.sumOf { s.distance(it.id, from, to) }), "km", listOf("Distance"),
                    perVehicle("Distance (km)") { "%.1f".format(s.distance(it.id, from, to)) }),
                value("%.1f".format(hours(State.RUNNING)), "hrs", listOf("Running"),
                    perVehicle("Running (hrs)") { "%.1f".format(per[it]!![State.RUNNING]!!.toMinutes() / 60.0) }),
                value("%.1f".format(hours(State.IDLE)), "hrs", listOf("Idle"),
                    perVehicle("Idle (hrs)") { "%.1f".format(per[it]!![State.IDLE]!!.toMinutes() / 60.0) }),
                value("%.1f".format(hours(State.STOP)), "hrs", listOf("Stop"),
                    perVehicle("Stop (hrs)") { "%.1f".format(per[it]!![State.STOP]!!.toMinutes() / 60.0) }),
                value(vs.sumOf { s.trips(it.id, from, to).size }.toString(), "", listOf("Trips"),
                    perVehicle("Trips") { s.trips(it.id, from, to).size.toString() })
            )))
        }

        on("getIdleWidgetData") { call ->
            val (from, to) = range(call)
            val idles = call.vehicles().associateWith { call.store.idles(it.id, from, to) }
            val rows = idles.flatMap { (v, spans) -> spans.map { listOf(v.name, Store.format(it.from), "${it.duration.toMinutes()} min") } }
            val detail = table("Idle", listOf("Object", "Start", "Duration"), rows)
            Reply.ok(widget(3, "Fleet Idle", listOf(
                value("%.1f".format(idles.values.flatten().sumOf { it.duration.toMinutes() } / 60.0), "hrs", listOf("Idle", "Duration"), detail),
                value(rows.size.toString(), "", listOf("Idle", "Count"), detail)
            ), notes = "Engine on while standing still"))
        }

        on("getJobWidgetData") { call ->
            val (from, to) = range(call)
            val jobs = jobsOf(call).filter { job ->
                val day = call.store.now.toLocalDate().plusDays(job["day"].asLong)
                !day.isBefore(from.toLocalDate()) && !day.isAfter(to.toLocalDate())
            }
            val header = listOf("Object", "Job", "Status", "Action")
            fun jobTable(title: String, list: List<JsonObject>) = mapOf("main_header" to title, "column_header" to header,
                "table_data" to list.map { job -> listOf(cell(call.store.vehicle(job["vehicle_id"].asInt)!!.name), cell(job["title"].asString),
                    cell(JOB_STATUS[job["status"].asString]!!), jobReview(job)) })
            Reply.ok(widget(4, "Job Information", listOf(clickable(value(jobs.size.toString(), "", listOf("Total Jobs"), jobTable("Jobs", jobs)))) +
                JOB_STATUS.map { (key, label) ->
                    val list = jobs.filter { it["status"].asString == key }
                    clickable(value(list.size.toString(), "", listOf(label), jobTable(label, list)))
                }))
        }

        // The dashboard table form's save: the method the job form names.
        on("updateJobStatus") { call ->
            val job = jobsOf(call).find { it["id"].asInt == call.int("job_id") } ?: throw Fail("Unknown job ${call.str("job_id")}")
            val status = call.str("status")
            if (status !in JOB_STATUS) throw Fail("Invalid status $status")
            job.addProperty("status", status)
            call.opt("remark")?.let { job.addProperty("remark", it) }
            Reply.ok(null, "Job updated")
        }

        on("getFuelWidget") { call ->
            val (from, to) = range(call)
            val sums = call.vehicles().filter { it.fuel }.associateWith { v ->
                val ps = call.store.positions(v.id, from, to)
                var used = 0.0; var filled = 0.0; var drained = 0.0
                ps.zipWithNext { p, c ->
                    val d = c.fuel!! - p.fuel!!
                    if (d >= 5) filled += d else if (d <= -5) drained -= d else if (d < 0) used -= d
                }
                listOf(used, filled, drained)
            }
            fun total(i: Int) = "%.1f".format(sums.values.sumOf { it[i] })
            val detail = table("Fuel", listOf("Object", "Consumed (L)", "Filled (L)", "Drained (L)"),
                sums.map { (v, l) -> listOf(v.name) + l.map { "%.1f".format(it) } })
            Reply.ok(widget(13, "Fleet Fuel", listOf(
                value(total(0), "L", listOf("Fuel", "Consumed"), detail, listOf("${sums.size} objects")),
                value(total(1), "L", listOf("Fuel", "Filled"), detail),
                value(total(2), "L", listOf("Fuel", "Drained"), detail)
            )))
        }

        on("getDistanceClassificationWidgetData") { call ->
            val (from, to) = range(call)
            val km = call.vehicles().map { call.store.distance(it.id, from, to) }
            val bands = listOf("0 km" to { d: Double -> d < 1 }, "1-50 km" to { d: Double -> d >= 1 && d < 50 },
                "50-100 km" to { d: Double -> d >= 50 && d < 100 }, "100+ km" to { d: Double -> d >= 100 })
            Reply.ok(mapOf("widget_header" to "Distance Classification", "chart_data" to mapOf("x_label" to "Distance", "y1_label" to "Objects",
                "chart_value" to bands.map { (x, test) -> mapOf("x" to x, "y1" to km.count(test)) })))
        }

        on("getVehicleWithMoreAlertsWidgetData") { call ->
            val (from, to) = range(call)
            val counts = call.vehicles().map { it to call.store.events(it.id, from, to, *ALERTS).size }.filter { it.second > 0 }
                .sortedByDescending { it.second }
            Reply.ok(mapOf("widget_id" to 18, "widget_header" to "Objects With More Alerts",
                "table" to table("Alerts", listOf("Object", "Alerts"), counts.map { listOf(it.first.name, it.second.toString()) })))
        }

        on("getOverSpeedWidgetData") { call -> alertWidget(call, 5, "Over Speed", "OVERSPEED") }
        on("getTemperatureWidget") { call -> alertWidget(call, 9, "Temperature", "TEMP_HIGH", "TEMP_LOW") }

        on("saveUserDashboardDateFilter") { call ->
            val user = call.user
            val widgetId = call.int("widget_id")
            val type = call.int("date_filter_type")
            val start = call.str("start_date_time").toLongOrNull() ?: throw Fail("Invalid start_date_time")
            val end = call.str("end_date_time").toLongOrNull() ?: throw Fail("Invalid end_date_time")
            if (end < start) throw Fail("The end date must follow the start date")
            val filters = call.store.table("widget_date_filters")
            val row = filters.find { it["user_id"]?.asInt == user.id && it["widget_id"].asInt == widgetId }
                ?: JsonObject().also { r ->
                    r.addProperty("user_id", user.id)
                    r.addProperty("widget_id", widgetId)
                    r.add("date_filter", filters.find { !it.has("user_id") && it["widget_id"].asInt == widgetId }?.get("date_filter") ?: JsonArray())
                    filters.add(r)
                }
            row.addProperty("default_date_filter", type)
            row.addProperty("start_date_time", start)
            row.addProperty("end_date_time", end)
            Reply.ok(null, "Date filter saved")
        }

        on("addModifiedUserDashboardConfig") { call ->
            val user = call.user
            val config = runCatching { JsonParser.parseString(call.str("config_json")) }.getOrNull()
            if (config == null || !config.isJsonArray) throw Fail("Invalid config_json")
            val items = config.asJsonArray.map { it.asJsonObject }
            fun checked(o: JsonObject) = o["is_check"]?.asBoolean == true && o["is_rights"]?.asBoolean == true
            val count = items.sumOf { o -> if (o["is_sub_category"]?.asBoolean == true) o["sub_widget"].asJsonArray.count { checked(it.asJsonObject) } else if (checked(o)) 1 else 0 }
            if (count > 15) throw Fail("At most 15 widgets can be selected")
            val configs = call.store.table("dashboard_configs")
            configs.removeIf { it["user_id"].asInt == user.id }
            configs.add(JsonObject().apply { addProperty("user_id", user.id); add("config", config) })
            Reply.ok(null, "Dashboard updated")
        }

        on("getDashBoardActivityJson") { call ->
            val s = call.store
            val from = s.now.toLocalDate().atStartOfDay()
            val day = Duration.between(from, s.now)
            val lists = linkedMapOf("running" to mutableListOf<Map<String, Any>>(), "idle" to mutableListOf(), "stop" to mutableListOf(),
                "inactive" to mutableListOf())
            call.vehicles().forEach { v ->
                val d = s.durations(v.id, from, s.now)
                val times = mapOf("running" to d[State.RUNNING]!!, "idle" to d[State.IDLE]!!, "stop" to d[State.STOP]!!)
                (times + ("inactive" to day - times.values.fold(Duration.ZERO, Duration::plus))).forEach { (k, t) ->
                    if (t.toMinutes() > 0) lists[k]!! += mapOf("vehicle_name" to v.name, "duration" to "%02d:%02d".format(t.toHours(), t.toMinutes() % 60),
                        "millis" to t.toMillis(), "percentage" to Math.round(t.toMillis() * 10000.0 / day.toMillis().coerceAtLeast(1)) / 100.0)
                }
            }
            Reply.ok(lists)
        }

        on("getDtcVehicleList") { call ->
            val type = call.opt("health_type")
            val codes = call.store.table("dtc_codes").filter { type == null || it["health_type"].asString.equals(type, true) }
            Reply.ok(mapOf("dtc_data" to call.vehicles().mapNotNull { v ->
                val own = codes.filter { it["vehicle_id"].asInt == v.id }
                if (own.isEmpty()) null else mapOf("vehicle_name" to v.name, "dtc_count" to own.size, "second_level" to own.map {
                    mapOf("port_id" to it["code"].asString, "description" to it["description"].asString, "third_level" to mapOf(
                        "title" to it["code"].asString, "subtitle" to it["description"].asString,
                        "symptoms" to it["symptoms"], "possible_causes" to it["possible_causes"]))
                })
            }))
        }
    }

    /** The user's saved arrangement, else the catalog; the date filters, the user's saved ones first. */
    private fun rights(store: Store, user: User): Map<String, Any?> {
        val config = store.table("dashboard_configs").find { it["user_id"].asInt == user.id }?.get("config")
            ?: JsonArray().apply { store.table("dashboard_widgets").forEach { add(it) } }
        val filters = store.table("widget_date_filters")
        val summary = filters.filter { it["user_id"]?.asInt == user.id } +
            filters.filter { d -> !d.has("user_id") && filters.none { it["user_id"]?.asInt == user.id && it["widget_id"] == d["widget_id"] } }
        return mapOf("widget_config" to config, "widget_summary" to summary)
    }

    private fun range(call: Call): Pair<LocalDateTime, LocalDateTime> {
        val from = call.time("from_date_time")
        val to = call.time("to_date_time")
        if (to.isBefore(from)) throw Fail("The end date must follow the start date")
        return from to to
    }

    private fun jobsOf(call: Call): List<JsonObject> {
        val ids = call.vehicles().map { it.id }.toSet()
        return call.store.table("jobs").filter { it["vehicle_id"].asInt in ids }
    }

    private fun jobReview(job: JsonObject) = mapOf("value" to "Update", "is_clickable" to true, "is_review" to true, "form_data" to mapOf(
        "main_header" to "Update Job", "method_name" to "updateJobStatus", "table_form_items" to listOf(
            mapOf("element_type" to -1, "request_key" to "job_id", "default_value" to job["id"].asString),
            mapOf("element_type" to -2, "request_key" to "title", "label" to "Job", "default_value" to job["title"].asString),
            mapOf("element_type" to 5, "request_key" to "status", "label" to "Status", "default_value" to job["status"].asString,
                "is_required" to true, "options" to JOB_STATUS.map { (k, v) -> mapOf("value" to k, "text" to v) }),
            mapOf("element_type" to 0, "request_key" to "remark", "label" to "Remark", "default_value" to (job["remark"]?.asString ?: ""))
        )))

    private fun alertWidget(call: Call, id: Int, title: String, vararg types: String): Reply {
        val (from, to) = range(call)
        val events = call.vehicles().flatMap { v -> call.store.events(v.id, from, to, *types).map { v to it } }
        return Reply.ok(widget(id, title, listOf(value(events.size.toString(), "", listOf(title),
            table(title, listOf("Object", "Time", "Detail"), events.map { (v, e) -> listOf(v.name, Store.format(e.time), e.detail) })))))
    }

    private fun widget(id: Int, header: String, data: List<Map<String, Any?>>, notes: String = "") =
        mapOf("widget_id" to id, "widget_header" to header, "widget_data" to data, "notes" to notes)

    private fun value(value: String, unit: String, labels: List<String>, table: Map<String, Any?>? = null, extra: List<String> = emptyList()) =
        mapOf("value" to value, "unit" to unit, "labels" to labels, "extra_value" to extra, "table" to table)

    private fun clickable(value: Map<String, Any?>) = value + ("is_clickable" to true)

    private fun cell(value: String) = mapOf("value" to value)

    private fun table(title: String, header: List<String>, rows: List<List<String>>) =
        mapOf("main_header" to title, "column_header" to header, "table_data" to rows.map { r -> r.map(::cell) })
}
