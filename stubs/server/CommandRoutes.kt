// Part of the stand-in for the app's tracking server: mini reminders and their status, scheduled device commands and their history, announcements; seeded from commands.json.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Tables: `account_tree` (admins → resellers → company ids), `reminder_types`, `reminders` (each with its
 * allocated vehicles and the time each was last acknowledged: last_reminder_date, or seed day offset last_reminder_day),
 * `device_types` (vehicles and commands of each device model), `schedule_types`, `schedule_conditions`,
 * `schedule_commands`, `announcements`. A reminder's status is computed from the positions since its last
 * acknowledgement; a scheduled command's history from where each vehicle was at each execution time.
 */
object CommandRoutes : Routes() {
    private val day = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    private fun JsonObject.num(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull() ?: 0.0
    private fun JsonObject.int(key: String) = num(key).toInt()
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.list(key: String) = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()
    private fun json(map: Map<String, Any?>): JsonObject = Store.gson.toJsonTree(map).asJsonObject

    // Reminders --------------------------------------------------------------------------------------------------

    private fun Store.reminder(id: Int) = table("reminders").find { it.int("reminder_id") == id } ?: throw Fail("Unknown reminder")
    private fun Store.reminderType(r: JsonObject) = table("reminder_types").find { it.int("reminder_type_id") == r.int("reminder_type_id") }?.text("reminder_type")
    private fun Store.lastAck(av: JsonObject): LocalDateTime =
        av.text("last_reminder_date").let(Store::parseTime) ?: now.toLocalDate().plusDays(av.int("last_reminder_day").toLong()).atStartOfDay()

    /** Hours with the ignition on between [from] and the server's now. */
    private fun Store.engineHours(vehicleId: Int, from: LocalDateTime, to: LocalDateTime = now) =
        trips(vehicleId, from, to).fold(Duration.ZERO) { d, t -> d + t.duration }.toMinutes() / 60.0

    /** One allocated vehicle's state: what is left until the reminder falls due and its status. */
    private fun Store.state(r: JsonObject, av: JsonObject): Map<String, Any?> {
        val v = vehicle(av.int("vehicle_id"))!!
        val last = lastAck(av)
        val isDate = r.int("repeat_every_month") > 0
        val isDistance = r.num("repeat_every_distance") > 0
        val isHour = r.num("repeat_every_hour") > 0
        val due = last.toLocalDate().plusMonths(r.int("repeat_every_month").toLong())
        val days = ChronoUnit.DAYS.between(now.toLocalDate(), due)
        val km = r.num("repeat_every_distance") - av.num("distance_cover_after_last_reminder") - distance(v.id, last, now)
        val hours = r.num("repeat_every_hour") - engineHours(v.id, last)
        val left = listOfNotNull(days.toDouble().takeIf { isDate }, km.takeIf { isDistance }, hours.takeIf { isHour })
        val notifyAt = listOfNotNull(r.num("notify_before_days").takeIf { isDate }, r.num("notify_before_distance").takeIf { isDistance },
            r.num("notify_before_engine_hour").takeIf { isHour })
        val notified = left.zip(notifyAt).any { (l, n) -> l <= n }
        val status = when {
            left.any { it < 0 } -> "overdue"
            notified -> "due"
            av.has("last_reminder_date") && last.toLocalDate() == now.toLocalDate() -> "acknowledged"
            else -> "upcoming"
        }
        return mapOf("reminder_id" to r.int("reminder_id"), "vehicle_id" to v.id, "object" to v.name, "status" to status,
            "rm_status" to status.replaceFirstChar { it.uppercase() }, "description" to r.text("description"),
            "reminder_type" to reminderType(r),
            "notify_date" to if (isDate) due.minusDays(r.num("notify_before_days").toLong()).format(day) else "",
            "distance_remaining" to if (isDistance) "%.1f".format(km) else "", "engine_hour_remaining" to if (isHour) "%.1f".format(hours) else "",
            "days_remaining" to if (isDate) days.toString() else "", "remainder_start_date" to last.format(day),
            "notified" to if (notified) "Yes" else "No", "ack_reminder" to "Acknowledge", "consider_lat_long" to false,
            "is_distance" to isDistance, "is_hour" to isHour, "is_date" to isDate)
    }

    private fun saveReminder(call: Call): Reply {
        val store = call.store
        val mode = call.int("mode")
        val reminders = store.table("reminders")
        val companyId = call.int("company_id")
        if (store.company(companyId) == null || companyId != call.user.companyId) throw Fail("Select a company")
        val typeId = call.int("reminder_type_id")
        if (store.table("reminder_types").none { it.int("reminder_type_id") == typeId && it.int("company_id") == companyId }) throw Fail("Select a reminder type")
        val vehicles = call.ids("vehicle_list").ifEmpty { throw Fail("Select at least one object") }
        vehicles.find { id -> store.vehiclesOf(call.user).none { it.id == id } }?.let { throw Fail("Unknown vehicle $it") }
        val row = if (mode == 0) JsonObject().also {
            it.addProperty("reminder_id", (reminders.maxOfOrNull { r -> r.int("reminder_id") } ?: 0) + 1)
            reminders += it
        } else store.reminder(call.int("reminder_id"))
        listOf("admin_id", "reseller_id", "company_id", "location_id", "reminder_type_id", "repeat_every_month", "notify_before_days",
            "repeat_every_distance", "notify_before_distance", "repeat_every_hour", "notify_before_engine_hour", "based_on").forEach {
            row.addProperty(it, call.opt(it).orEmpty())
        }
        if (listOf("repeat_every_month", "repeat_every_distance", "repeat_every_hour").all { row.num(it) <= 0 }) {
            if (mode == 0) reminders.remove(row)
            throw Fail("Enter when the reminder repeats")
        }
        val old = row.list("allocated_vehicles")
        row.add("allocated_vehicles", JsonArray().apply {
            vehicles.forEach { id ->
                add(old.find { it.int("vehicle_id") == id } ?: json(mapOf("vehicle_id" to id, "last_reminder_date" to Store.format(store.now))))
            }
        })
        return Reply.ok(JsonObject(), if (mode == 0) "Reminder added" else "Reminder updated")
    }

    // Scheduled commands ------------------------------------------------------------------------------------------

    /** The quarter hours of a day, 1 (00:00) to 96 (23:45): execution hours and validities. */
    private val hours = (0 until 96).map { mapOf("value" to (it + 1).toString(), "name" to "%02d:%02d".format(it / 4, it % 4 * 15)) }

    /** The vehicles a schedule is for: its vehicle_id list, or every vehicle of its device type for "0" (All). */
    private fun Store.scheduleVehicles(s: JsonObject, user: User): List<Vehicle> {
        val ids = s.text("vehicle_id").split(',').mapNotNull { it.trim().toIntOrNull() }
        return vehiclesOf(user).filter { v ->
            if (ids.isEmpty() || 0 in ids) deviceType(s.int("device_id")).getAsJsonArray("vehicles").any { it.asInt == v.id } else v.id in ids
        }
    }

    private fun Store.deviceType(id: Int) = table("device_types").find { it.int("value") == id } ?: throw Fail("Unknown device type")
    private fun Store.schedule(id: Int) = table("schedule_commands").find { it.int("id") == id } ?: throw Fail("Unknown scheduled command")
    private fun Call.deviceVehicles(deviceId: Int): List<Vehicle> {
        val ofDevice = store.deviceType(deviceId).getAsJsonArray("vehicles").map { it.asInt }
        return store.vehiclesOf(user, ids("company_id")).filter { it.id in ofDevice }
    }

    /** The times in [from]..[to] a schedule runs at. */
    private fun Store.executions(s: JsonObject, from: LocalDateTime, to: LocalDateTime): List<LocalDateTime> {
        val at = runCatching { LocalTime.parse(s.text("execution_time")) }.getOrDefault(LocalTime.MIDNIGHT)
        val days = generateSequence(from.toLocalDate()) { it.plusDays(1) }.takeWhile { !it.isAfter(to.toLocalDate()) }.toList()
        val times = when (s.int("schedule_for")) {
            4162, 4358 -> listOfNotNull(Store.parseTime(s.text("execution_date")))
            4163 -> days.flatMap { d -> (0 until 24 step maxOf(1, s.int("execution_hour"))).map { d.atTime(it, 0) } }
            4164 -> days.map { it.atTime(at) }
            // Week days are 1 (Sunday) to 7.
            4165 -> days.filter { d -> (d.dayOfWeek.value % 7 + 1).toString() in s.text("execution_week").split(',') }.map { it.atTime(at) }
            4166 -> days.filter { it.dayOfMonth == s.int("execution_day") }.map { it.atTime(at) }
            else -> emptyList()
        }
        return times.filter { !it.isBefore(from) && !it.isAfter(minOf(to, now)) }
    }

    /** Why a command was not sent to [v] at [t] (a condition not met), or "Sent". */
    private fun Store.outcome(s: JsonObject, v: Vehicle, t: LocalDateTime): String {
        val p = positions(v.id, LocalDateTime.MIN, t).lastOrNull() ?: return "Not sent: no data from the vehicle"
        s.list("condition_info").forEach { c ->
            // Geofence "0" (All): any of the geofences.
            val ids = c.text("geofence_id").split(',').mapNotNull { it.trim().toIntOrNull() }
            val fences = if (ids.isEmpty() || 0 in ids) places.filter { it.type == "GEOFENCE" } else ids.mapNotNull(::place)
            val inside = fences.any { Store.km(p.lat, p.lng, it.lat, it.lng) * 1000 <= it.radius }
            val names = if (ids.isEmpty() || 0 in ids) "any geofence" else fences.joinToString { it.name }
            val unmet = when (c.text("condition_for")) {
                "4167" -> if (!inside) "not inside $names" else null
                "4168" -> if (inside) "not outside $names" else null
                "4169" -> if (!p.ignition) "ignition off" else null
                "4170" -> if (p.ignition) "ignition on" else null
                else -> null
            }
            if (unmet != null) return "Not sent: $unmet"
        }
        return "Sent"
    }

    private fun saveSchedule(call: Call): Reply {
        val store = call.store
        val action = call.str("action")
        val data = JsonParser.parseString(call.str("data")).asJsonObject
        val commands = store.table("schedule_commands")
        if (action == "Delete") {
            commands.remove(store.schedule(call.int("schedule_command_id")))
            return Reply.ok(null, "Deleted")
        }
        if (action != "Insert" && action != "Update") throw Fail("Invalid action")
        if (data.int("company_id") != call.user.companyId) throw Fail("Select a company")
        val device = store.deviceType(data.int("device_id"))
        val vehicles = data.text("vehicle_id").split(',').mapNotNull { it.trim().toIntOrNull() }
        val allowed = call.deviceVehicles(device.int("value")).map { it.id }
        vehicles.find { it != 0 && it !in allowed }?.let { throw Fail("Unknown vehicle $it") }
        if (data.int("command_id") != 0 && device.list(data.text("type")).none { it.int("value") == data.int("command_id") }) throw Fail("Unknown command")
        if (data.int("command_id") == 0 && data.text("message").isBlank()) throw Fail("Enter the command message")
        if (store.table("schedule_types").none { it.int("value") == data.int("schedule_for") }) throw Fail("Invalid schedule")
        val row = if (action == "Insert") JsonObject().also {
            it.addProperty("id", store.nextId("schedule_commands"))
            commands += it
        } else store.schedule(call.int("schedule_command_id"))
        data.entrySet().filter { it.key != "schedule_command_id" && it.key != "mode" }.forEach { (k, v) -> row.add(k, v) }
        return Reply.ok(null, "Saved")
    }

    // Announcements ------------------------------------------------------------------------------------------------

    private val announcementFor = listOf("All", "Admin", "Admin sub user", "Reseller", "Reseller sub user", "Company", "Company sub user", "Driver")

    private fun Store.person(id: Int, name: String, phone: String, email: String) =
        mapOf("id" to id.toString(), "name" to name, "is_contact" to phone.isNotBlank(), "is_email" to email.isNotBlank())

    init {
        on("getAdmin") { call ->
            call.user
            Reply.ok(call.store.table("account_tree").map { mapOf("admin_id" to it.text("admin_id"), "admin_name" to it.text("admin_name")) })
        }
        on("getResellers") { call ->
            call.user
            val admin = call.opt("parent_id")?.toIntOrNull()?.takeIf { it > 0 }
            Reply.ok(call.store.table("account_tree").filter { admin == null || it.int("admin_id") == admin }.flatMap { it.list("resellers") }
                .map { mapOf("reseller_id" to it.text("reseller_id"), "reseller_name" to it.text("reseller_name")) })
        }
        on("getCompany") { call ->
            val user = call.user
            val parent = call.opt("parent_id")?.toIntOrNull()?.takeIf { it > 0 }
            val ids = call.store.table("account_tree").flatMap { it.list("resellers") }.filter { parent == null || it.int("reseller_id") == parent }
                .flatMap { r -> r.getAsJsonArray("companies").map { it.asInt } }
            Reply.ok(call.store.companies.filter { it.id in ids && it.id == user.companyId }
                .map { mapOf("company_id" to it.id.toString(), "company_name" to it.name) })
        }
        on("getMiniReminderTypes") { call ->
            call.user
            Reply.ok(call.store.table("reminder_types").filter { it.int("company_id") == call.int("company_id") })
        }
        on("getReminderConsiderationTypes") { _ ->
            Reply.ok(listOf("date" to "Days", "distance" to "Distance", "hour" to "Engine hours").map { mapOf("spinner_id" to it.first, "spinner_text" to it.second) })
        }
        on("getMiniReminder") { call ->
            val user = call.user
            Reply.ok(call.store.table("reminders").filter { it.int("company_id") == user.companyId }.map { r ->
                json(r.entrySet().associate { it.key to it.value }).also { copy ->
                    copy.addProperty("reminder_type", call.store.reminderType(r))
                    copy.add("allocated_vehicles", JsonArray().apply {
                        r.list("allocated_vehicles").forEach { av ->
                            val v = call.store.vehicle(av.int("vehicle_id"))!!
                            val last = call.store.lastAck(av)
                            add(json(mapOf("vehicle_id" to v.id, "vehicle_no" to v.name, "last_reminder_date" to last.format(day),
                                "distance_cover_after_last_reminder" to av.num("distance_cover_after_last_reminder") + call.store.distance(v.id, last, call.store.now))))
                        }
                    })
                }
            })
        }
        on("addMiniReminderSecond") { call -> saveReminder(call) }
        on("addMiniReminder") { call ->
            if (call.int("mode") != 2) throw Fail("Invalid mode")
            val r = call.store.reminder(call.int("reminder_id"))
            if (r.int("company_id") != call.user.companyId) throw Fail("Unknown reminder")
            call.store.table("reminders").remove(r)
            Reply.ok(JsonObject(), "Reminder deleted")
        }
        // Reminder status (3026): every allocated vehicle of every reminder, narrowed by vehicles, reminder types and statuses.
        on("getReminderReport") { call ->
            val vehicles = call.vehicles().map { it.id }
            val types = call.ids("maintenance_id")
            val statuses = call.opt("status_id")?.lowercase()?.split(',')?.map { it.trim() }?.takeIf { "all" !in it }
            Reply.ok(call.store.table("reminders").filter { types.isEmpty() || it.int("reminder_type_id") in types }.flatMap { r ->
                r.list("allocated_vehicles").filter { it.int("vehicle_id") in vehicles }.map { call.store.state(r, it) }
            }.filter { statuses == null || it["status"] in statuses })
        }
        // The readings at an acknowledge date: odometer and engine hours then, days since the last acknowledgement.
        on("getReminderData") { call ->
            val r = call.store.reminder(call.int("reminder_id"))
            val v = call.vehicle()
            val av = r.list("allocated_vehicles").find { it.int("vehicle_id") == v.id } ?: throw Fail("Unknown vehicle ${v.id}")
            val at = Store.parseTime(call.str("ack_date"))?.toLocalDate()?.atTime(23, 59) ?: throw Fail("Invalid ack_date")
            val odometer = call.store.positions(v.id, LocalDateTime.MIN, at).lastOrNull()?.odometer ?: v.odometer
            Reply.ok(mapOf("odometer" to "%.1f".format(odometer).toDouble(),
                "engine_hour" to "%.1f".format(call.store.engineHours(v.id, LocalDateTime.MIN, at)).toDouble(),
                "days" to ChronoUnit.DAYS.between(call.store.lastAck(av).toLocalDate(), at.toLocalDate())))
        }
        on("acknowledgeReminder") { call ->
            val r = call.store.reminder(call.int("reminder_id"))
            val v = call.vehicle()
            val av = r.list("allocated_vehicles").find { it.int("vehicle_id") == v.id } ?: throw Fail("Unknown vehicle ${v.id}")
            val at = call.time("user_date")
            if (at.isBefore(call.store.lastAck(av)) || at.isAfter(call.store.now.plusDays(1))) throw Fail("Invalid acknowledge date")
            av.remove("last_reminder_day")
            av.addProperty("last_reminder_date", Store.format(at))
            av.addProperty("distance_cover_after_last_reminder", 0)
            Reply.ok(null, "Acknowledged")
        }

        on("getCompanyRights") { call ->
            Reply.ok(listOfNotNull(call.store.company(call.user.companyId)).map { mapOf("company_id" to it.id.toString(), "company_name" to it.name) })
        }
        on("getDeviceTypes") { call ->
            val company = call.int("company_id")
            Reply.ok(call.store.table("device_types").filter { d ->
                d.getAsJsonArray("vehicles").any { call.store.branch(call.store.vehicle(it.asInt)!!.branchId)?.companyId == company }
            }.map { mapOf("name" to it.text("name"), "value" to it.int("value")) })
        }
        on("getDeviceBasedVehicle") { call ->
            Reply.ok(call.deviceVehicles(call.int("device_id")).map { mapOf("name" to it.name, "value" to it.id) })
        }
        on("getDeviceCommand") { call ->
            val d = call.store.deviceType(call.int("device_id"))
            Reply.ok(mapOf("gprs" to d.getAsJsonArray("gprs"), "sms" to d.getAsJsonArray("sms")))
        }
        on("getRawData") { call ->
            Reply.ok(mapOf("schedule_for" to call.store.table("schedule_types"), "hours" to hours,
                "day_of_week" to DayOfWeek.values().map { d -> mapOf("value" to (d.value % 7 + 1).toString(), "name" to d.name.lowercase().replaceFirstChar { it.uppercase() }) },
                "condition_for" to call.store.table("schedule_conditions")))
        }
        on("getAlertGeofenceData") { call ->
            val user = call.user
            Reply.ok(call.store.places.filter { it.type == "GEOFENCE" && it.branchId in user.branchIds }
                .map { mapOf("geofence_data_id" to it.id, "name" to it.name) })
        }
        on("getScheduleCommandEdit") { call ->
            val s = call.store.schedule(call.int("schedule_command_id"))
            val date = Store.parseTime(s.text("execution_date"))
            Reply.ok(json(s.entrySet().associate { it.key to it.value }).apply {
                addProperty("execution_date", date?.let(Store::format).orEmpty())
                addProperty("execution_date_millis", date?.atZone(java.time.ZoneId.systemDefault())?.toInstant()?.toEpochMilli() ?: 0L)
                add("condition_info", JsonArray().apply {
                    s.list("condition_info").forEach { add(json(mapOf("condition_id" to it.text("condition_for"), "geofence_id" to it.text("geofence_id")))) }
                })
            })
        }
        on("insertScheduleCommandData") { call -> saveSchedule(call) }
        // The company's schedules, with the names of their vehicles ("All" for every one), command, schedule and validity.
        on("getScheduleCommandList") { call ->
            val store = call.store
            Reply.ok(store.table("schedule_commands").filter { it.int("company_id") == call.user.companyId }.map { s ->
                val all = s.text("vehicle_id").split(',').any { it.trim() == "0" }
                mapOf("schedule_command_id" to s.int("id"),
                    "object_name" to if (all) "All" else store.scheduleVehicles(s, call.user).joinToString { it.name },
                    "command" to (store.deviceType(s.int("device_id")).list(s.text("type")).find { it.int("value") == s.int("command_id") }
                        ?.text("name") ?: s.text("message")),
                    "schedule_for" to store.table("schedule_types").find { it.int("value") == s.int("schedule_for") }?.text("name"),
                    "execution_time" to s.text("execution_time").ifEmpty { s.text("execution_date") },
                    "validity" to hours.find { it["value"] == s.text("validity") }?.get("name"))
            })
        }
        // One row per execution and vehicle: sent, or the condition that was not met where the vehicle was then.
        on("getScheduleCommandHistory") { call ->
            val s = call.store.schedule(call.int("schedule_command_id"))
            val vehicles = call.store.scheduleVehicles(s, call.user)
            Reply.ok(call.store.executions(s, call.time("from_date"), call.time("to_date")).flatMap { t ->
                vehicles.map { v -> mapOf("object_name" to v.name, "sent_time" to Store.format(t), "reason" to call.store.outcome(s, v, t)) }
            })
        }

        on("getAnnouncementFor") { call ->
            val level = call.int("user_level_id")
            val first = mapOf(1 to 0, 2 to 2, 3 to 4, 4 to 6)[level] ?: throw Fail("Invalid user level")
            Reply.ok(announcementFor.indices.filter { it >= first }.map { mapOf("id" to it, "name" to announcementFor[it]) })
        }
        // The receivers the user can reach: admins → resellers → companies with their users and drivers.
        on("getAnnouncementDropdownData") { call ->
            val store = call.store
            Reply.ok(store.table("account_tree").map { a ->
                mapOf("admin_id" to a.int("admin_id"), "admin_name" to a.text("admin_name"), "sub_user" to emptyList<Any>(),
                    "reseller" to a.list("resellers").map { r ->
                        mapOf("id" to r.int("reseller_id"), "name" to r.text("reseller_name"), "sub_user" to emptyList<Any>(),
                            "company" to r.getAsJsonArray("companies").mapNotNull { store.company(it.asInt) }.map { c ->
                                val branches = store.branches.filter { it.companyId == c.id }.map { it.id }
                                mapOf("id" to c.id, "name" to c.name,
                                    "sub_user" to store.users.filter { it.companyId == c.id }.map { mapOf("id" to it.id, "name" to it.name) },
                                    "driver" to store.drivers.filter { it.branchId in branches }.map { mapOf("id" to it.id, "name" to it.name) })
                            })
                    })
            })
        }
        on("getAnnouncementUsers") { call ->
            val user = call.user
            val store = call.store
            val branch = call.opt("branch_id")?.toIntOrNull()
            Reply.ok(when (call.str("announcement_for")) {
                "admin" -> store.table("account_tree").map { mapOf("id" to it.text("admin_id"), "name" to it.text("admin_name"), "is_contact" to true, "is_email" to true) }
                "subaccount" -> store.users.filter { it.companyId == user.companyId && it.id != user.id }.map { store.person(it.id, it.name, it.phone, it.email) }
                "driver" -> store.drivers.filter { (branch == null || it.branchId == branch) && it.branchId in user.branchIds }
                    .map { store.person(it.id, it.name, it.phone, "") }
                else -> throw Fail("Invalid announcement_for")
            })
        }
        on("setAnnouncementData") { call ->
            val data = JsonParser.parseString(call.str("data_json")).asJsonObject
            if (data.text("message").isBlank() && data.int("mode") == 0) throw Fail("Enter a message")
            if (data.text("announcement_via").isBlank() && data.int("mode") == 0) throw Fail("Select how to announce")
            val announcements = call.store.table("announcements")
            val row = if (data.int("mode") == 0) JsonObject().also {
                it.addProperty("announcement_id", call.store.nextId("announcements", "announcement_id"))
                it.addProperty("user_id", call.user.id)
            } else announcements.find { it.int("announcement_id") == data.int("announcement_id") } ?: throw Fail("Unknown announcement")
            // An edit (mode 1) changes the schedule only: its form sends nothing else.
            val keys = if (data.int("mode") == 0) data.keySet() - setOf("announcement_id", "mode")
                else setOf("schedule", "days", "start_date", "end_date")
            keys.forEach { row.add(if (it == "schedule") "schedule_type" else it, data[it]) }
            // "Now" (schedule 0) goes out at once, so the day it is received dates it (the form sends 0).
            if (row.int("schedule_type") == 0) listOf("start_date", "end_date").forEach { row.addProperty(it, LiveRoutes.millis(call.store.now)) }
            call.opt("data")?.let { row.addProperty("attachment", it) }
            if (data.int("mode") == 0) announcements += row // listed once whole, as a reader may look at any time
            Reply.ok(null, "Announcement saved")
        }
        // The announcements the user sent. A seeded one gives its dates as days from today (start_day, end_day).
        on("getAnnouncementOverview") { call ->
            val user = call.user
            Reply.ok(call.store.table("announcements").filter { it.int("user_id") == user.id }.onEach { a ->
                for (end in listOf("start", "end")) if (!a.has("${end}_date"))
                    a.addProperty("${end}_date", LiveRoutes.millis(call.store.now.toLocalDate().plusDays(a.int("${end}_day").toLong()).atStartOfDay()))
            })
        }
    }
}
