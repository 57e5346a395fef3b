// Part of the stand-in for the app's tracking server: expenses (the expense form's lookups, saving, the expense reports), seeded from expenses.json.
package stubs.server

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Expenses are rows of table `expenses` (vehicle_id, category_id, type_id, sub_type_id, amount, from/to in epoch ms or
 * day/to_day relative to today, …); their categories and types are table `expense_types`. saveExpense adds (action_type
 * 0), updates (1), deletes (2) or lists (3); the reports sum the rows of the asked vehicles and dates.
 */
object ExpenseRoutes : Routes() {
    private val day = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    private fun JsonObject.num(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun millis(time: LocalDateTime) = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun time(millis: Long): LocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())

    /** The expense's date: from (ms), else today + day. */
    private fun Store.from(e: JsonObject): LocalDateTime =
        e.get("from")?.asLong?.let(::time) ?: now.toLocalDate().plusDays(e.num("day").toLong()).atStartOfDay()
    private fun Store.to(e: JsonObject): LocalDateTime? =
        e.get("to")?.asLong?.let(::time) ?: e.get("to_day")?.let { now.toLocalDate().plusDays(it.asLong).atStartOfDay() }

    private fun Store.types() = table("expense_types").flatMap { c -> c.getAsJsonArray("sub_type").map { c to it.asJsonObject } }
    private fun Store.type(id: Int) = types().find { it.second.num("id").toInt() == id }
    private fun Store.subTypeName(e: JsonObject) = e.text("sub_type_name").ifEmpty {
        type(e.num("type_id").toInt())?.second?.getAsJsonArray("sub_type")
            ?.find { it.asJsonObject.num("id").toInt() == e.num("sub_type_id").toInt() }?.asJsonObject?.text("name").orEmpty()
    }

    /** The expenses of [vehicles] dated within [from]..[to]. */
    private fun Store.expenses(vehicles: List<Vehicle>, from: LocalDateTime, to: LocalDateTime) =
        table("expenses").filter { e ->
            vehicles.any { it.id == e.num("vehicle_id").toInt() } && from(e).let { !it.isBefore(from) && !it.isAfter(to) }
        }

    private fun Call.vehiclesOf(key: String): List<Vehicle> {
        val visible = store.vehiclesOf(user, ids("company_id"), ids("branch_id").ifEmpty { ids("location_id") })
        val wanted = ids(key)
        wanted.find { id -> visible.none { it.id == id } }?.let { throw Fail("Unknown vehicle $it") }
        return if (wanted.isEmpty()) visible else visible.filter { it.id in wanted }
    }

    private fun Call.range(from: String, to: String) = time(from) to time(to)

    init {
        on("getUserCompanyDefaults") { call ->
            Reply.ok(listOfNotNull(call.store.company(call.user.companyId)).map { mapOf("id" to it.id, "name" to it.name) })
        }
        on("getBranchData") { call ->
            val user = call.user
            val companies = call.ids("company_id")
            Reply.ok(call.store.branches.filter { it.id in user.branchIds && (companies.isEmpty() || it.companyId in companies) }
                .map { mapOf("branch_id" to it.id.toString(), "branch_name" to it.name, "is_branch" to true) })
        }
        on("getUserVehicles2") { call ->
            Reply.ok(call.vehicles().map {
                val branch = call.store.branch(it.branchId)
                mapOf("vehicle_id" to it.id, "vehicle_no" to it.name, "company_id" to branch?.companyId, "branch_id" to it.branchId,
                    "company_name" to branch?.let { b -> call.store.company(b.companyId)?.name }, "branch_name" to branch?.name,
                    "vehicle_status" to call.store.status(it.id).name)
            })
        }
        on("getExpenseTypes") { call ->
            if (call.store.company(call.int("company_id")) == null) throw Fail("Unknown company")
            Reply.ok(call.store.table("expense_types"))
        }
        on("getVideoDetails") { call ->
            call.user
            val video = call.store.table("help_videos").find { it.num("screen_id").toInt() == call.int("screen_id") }
                ?: throw Fail("No help video for this screen")
            Reply.ok(mapOf("video_url" to video.text("video_url")))
        }
        on("saveExpense") { call -> saveExpense(call) }

        // Expense summary (3030): per vehicle, the total and its avoidable / unavoidable split by expense type.
        on("getExpenseReport") { call ->
            val (from, to) = call.range("from_date", "to_date")
            Reply.ok(call.vehicles().map { v ->
                val rows = call.store.expenses(listOf(v), from, to)
                fun costs(avoidable: Boolean) = call.store.types().filter { it.second.get("avoidable")?.asBoolean == true == avoidable }
                    .map { (_, t) -> mapOf("name" to t.text("name"), "expense_category" to t.num("id").toInt(),
                        "value" to rows.filter { it.num("type_id") == t.num("id") }.sumOf { it.num("amount") }) }
                val avoidable = costs(true)
                val unavoidable = costs(false)
                mapOf("vehicle_id" to v.id, "vehicle_info" to v.name, "currency_unit" to "INR",
                    "total_expense" to rows.sumOf { it.num("amount") },
                    "avoidable_cost" to avoidable.sumOf { it["value"] as Double }, "avoidable_costs" to avoidable,
                    "unavoidable_cost" to unavoidable.sumOf { it["value"] as Double }, "unavoidable_costs" to unavoidable)
            })
        }
        // Expense detail (3190): one vehicle's expenses of one type.
        on("getNewExpenseDetailReport") { call ->
            val (from, to) = call.range("from_date", "to_date")
            val type = call.int("expense_category")
            Reply.ok(mapOf("expense_detail" to call.store.expenses(listOf(call.vehicle()), from, to)
                .filter { it.num("type_id").toInt() == type }.map { e ->
                    val liters = e.num("filled_liter")
                    mapOf("expense_category" to call.store.type(type)?.second?.text("name"),
                        "expense_date" to call.store.from(e).format(day), "expense_by" to call.store.user(e.num("added_by").toInt())?.name,
                        "reference_no" to e.text("reference_number"), "amount" to e.num("amount"), "currency_unit" to "INR",
                        "expense_from" to call.store.from(e).format(day), "expense_to" to call.store.to(e)?.format(day).orEmpty(),
                        "work_hour" to e.num("engine_hour").toString(), "odometer" to e.num("odometer"),
                        "filled_quantity" to if (liters > 0) liters.toString() else "",
                        "per_liter_cost" to if (liters > 0) "%.2f".format(e.num("amount") / liters) else "",
                        "bill_attachment" to e.text("attachment"))
                }))
        }
        // Category-wise summary (3213): totals per company, branch, category, type and sub type.
        on("getExpenseSubTypeSummary") { call ->
            val (from, to) = call.range("from_date_time", "to_date_time")
            Reply.ok(matching(call, call.store.expenses(call.vehiclesOf("vehicle_id"), from, to))
                .groupBy { e -> listOf(call.store.vehicle(e.num("vehicle_id").toInt())!!.branchId, e.num("type_id").toInt(), e.num("sub_type_id").toInt()) }
                .map { (key, rows) ->
                    val branch = call.store.branch(key[0])!!
                    val (category, type) = call.store.type(key[1])!!
                    mapOf("company" to call.store.company(branch.companyId)?.name, "branch" to branch.name,
                        "company_id" to branch.companyId, "branch_id" to branch.id,
                        "expense_category_id" to category.num("id").toInt(), "expense_category" to category.text("name"),
                        "expense_type_id" to key[1], "expense_type" to type.text("name"),
                        "sub_type_id" to key[2], "sub_type" to call.store.subTypeName(rows[0]),
                        "total_expense" to "%.2f".format(rows.sumOf { it.num("amount") }))
                })
        }
        on("getExpenseSubTypeDetail") { call ->
            val (from, to) = call.range("from_date_time", "to_date_time")
            Reply.ok(matching(call, call.store.expenses(call.vehiclesOf("vehicle_id"), from, to)).map { e ->
                mapOf("expense_date" to call.store.from(e).format(day), "vehicle" to call.store.vehicle(e.num("vehicle_id").toInt())?.name,
                    "amount" to "%.2f".format(e.num("amount")), "expense_by" to call.store.user(e.num("added_by").toInt())?.name,
                    "reference_no" to e.text("reference_number"), "description" to e.text("description"))
            })
        }
    }

    /** Narrows to the asked category, type and sub type (0 or absent: any). */
    private fun matching(call: Call, rows: List<JsonObject>) = rows.filter { e ->
        listOf("expense_category_id" to "category_id", "expense_type_id" to "type_id", "sub_type_id" to "sub_type_id").all { (param, key) ->
            (call.opt(param)?.toIntOrNull() ?: 0).let { it == 0 || it == e.num(key).toInt() }
        }
    }

    private fun saveExpense(call: Call): Reply {
        val store = call.store
        val user = call.user
        val action = call.int("action_type")
        if (action == 3) {
            val (from, to) = call.range("from_date", "to_date")
            return Reply.ok(mapOf("date_format" to "dd-MM-yyyy", "expense" to store.expenses(call.vehiclesOf("object_id"), from, to).map { e ->
                val vehicle = store.vehicle(e.num("vehicle_id").toInt())!!
                val branch = store.branch(vehicle.branchId)!!
                mapOf("expense_id" to e.num("id").toInt(), "company_id" to branch.companyId.toString(), "branch_id" to branch.id.toString(),
                    "vehicle_id" to vehicle.id, "vehicle_name" to vehicle.name, "category_id" to e.num("category_id").toInt(),
                    "category" to store.type(e.num("type_id").toInt())?.first?.text("name"), "type_id" to e.num("type_id").toInt(),
                    "type" to store.type(e.num("type_id").toInt())?.second?.text("name"), "sub_type_id" to e.num("sub_type_id").toInt(),
                    "expense_sub_type" to store.subTypeName(e),
                    "expense_from" to millis(store.from(e)), "expense_to" to (store.to(e)?.let(::millis) ?: 0L),
                    "expense_added_by" to store.user(e.num("added_by").toInt())?.name, "amount" to e.num("amount"),
                    "reference_number" to e.text("reference_number"), "description" to e.text("description"),
                    "odometer" to e.num("odometer"), "engine_hour" to e.num("engine_hour"), "filled_liter" to e.num("filled_liter"),
                    "attachment" to e.text("attachment"))
            }))
        }
        val expenses = store.table("expenses")
        val old = if (action == 0) null else expenses.find { it.num("id").toInt() == call.int("id") } ?: throw Fail("Unknown expense")
        if (old != null && store.vehiclesOf(user).none { it.id == old.num("vehicle_id").toInt() }) throw Fail("Unknown expense")
        if (action == 2) {
            expenses.remove(old)
            return Reply.ok(null, "Expense deleted")
        }
        if (action != 0 && action != 1) throw Fail("Invalid action_type")
        val vehicle = call.vehiclesOf("object_id").takeIf { call.ids("object_id").size == 1 }?.single() ?: throw Fail("Select a vehicle")
        val (category, type) = store.type(call.int("type_id"))?.takeIf { it.first.num("id").toInt() == call.int("category_id") }
            ?: throw Fail("Invalid expense type")
        val amount = call.str("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw Fail("Invalid amount")
        val row = old ?: JsonObject().also {
            it.addProperty("id", store.nextId("expenses"))
            it.addProperty("added_by", user.id)
            expenses += it
        }
        row.addProperty("vehicle_id", vehicle.id)
        row.addProperty("category_id", category.num("id").toInt())
        row.addProperty("type_id", type.num("id").toInt())
        row.addProperty("sub_type_id", call.opt("sub_type_id")?.toIntOrNull() ?: 0)
        row.addProperty("sub_type_name", call.opt("sub_type_name").orEmpty())
        row.addProperty("amount", amount)
        row.addProperty("from", call.str("from_date").toLong())
        call.opt("to_date")?.toLongOrNull()?.takeIf { it > 0 && category.num("id").toInt() == 4471 }?.let { row.addProperty("to", it) }
        row.addProperty("description", call.opt("description").orEmpty())
        row.addProperty("reference_number", call.opt("reference_number").orEmpty())
        listOf("work_hour" to "engine_hour", "fuel_reading" to "odometer", "filled_liter" to "filled_liter").forEach { (param, key) ->
            row.addProperty(key, call.opt(param)?.toDoubleOrNull() ?: 0.0)
        }
        // The file part is stored under image_path (date folder / file name).
        call.opt("image_path")?.let { path -> if (call.opt("data") != null) row.addProperty("attachment", "expense/$path") }
        return Reply.ok(null, if (old == null) "Expense added" else "Expense updated")
    }
}
