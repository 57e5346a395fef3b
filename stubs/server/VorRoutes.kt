// Part of the stand-in for the app's tracking server: vehicles on rent (available vehicles, rent charges, geofence
// check, rent orders, rent overview, rent summary and invoices, rent status, utilization of rented vehicles) and the
// branch list of the rent reports' filter.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Seed: `vor.json` (rentRates, rentScales, customers, rents, rentInvoices). A rent runs from its start day for
 * duration × the scale's days; its amount is the vehicle type's day rate × those days. An order adds a rent per vehicle.
 */
object VorRoutes : Routes() {
    private fun JsonObject.int(key: String) = get(key).asInt
    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    private fun round(x: Double) = Math.round(x * 100) / 100.0
    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun Store.days(scale: String) = table("rentScales").find { it.str("scale") == scale && scale != "tax" }?.get("days")?.asDouble
        ?: throw Fail("Unknown duration scale $scale")
    private fun Store.taxRate() = table("rentScales").first { it.str("scale") == "tax" }["days"].asDouble
    private fun Store.charge(v: Vehicle, scale: String, duration: Int) =
        round((table("rentRates").find { it.str("type") == v.type }?.get("day")?.asDouble ?: 0.0) * days(scale) * duration)

    private fun Store.start(rent: JsonObject): LocalDateTime =
        rent["start"]?.let { Store.parseTime(it.asString) } ?: now.toLocalDate().atStartOfDay().plusDays(rent["startDay"].asLong)
    private fun Store.end(rent: JsonObject): LocalDateTime =
        start(rent).plusMinutes((days(rent.str("scale")) * rent.int("duration") * 24 * 60).toLong())
    private fun Store.onRent(vehicleId: Int) = table("rents").any { it.int("vehicleId") == vehicleId && end(it).isAfter(now) }
    private fun Store.customer(id: Int) = table("customers").find { it.int("id") == id }

    /** The user's vehicles among the comma-separated [key]; none asked or an id the user can't see fails. */
    private fun Call.asked(key: String = "vehicle_ids"): List<Vehicle> {
        if (ids(key).isEmpty()) throw Fail("Select at least one vehicle")
        val visible = store.vehiclesOf(user)
        return ids(key).map { id -> visible.find { it.id == id } ?: throw Fail("Unknown vehicle $id") }
    }

    /** The rents of the user's vehicles. */
    private fun Call.rents() = store.vehiclesOf(user).map { it.id }.let { mine -> store.table("rents").filter { it.int("vehicleId") in mine } }

    /** The report window: from_date to to_date, capped at now. */
    private fun Call.window(): Pair<LocalDateTime, LocalDateTime> {
        val from = time("from_date")
        val to = minOf(time("to_date"), store.now)
        if (to.isBefore(from)) throw Fail("Invalid date range")
        return from to to
    }

    /** Whether the rent_status asked (0 all, 1 on rent, 2 available) takes a vehicle or rent that is [onRent]. */
    private fun Call.wanted(onRent: Boolean) = when (int("rent_status")) { 1 -> onRent; 2 -> !onRent; else -> true }

    /** The rents in the window of the vehicles asked (company_id, branch_id), on rent now or ended as rent_status asks. */
    private fun Call.rentsIn(from: LocalDateTime, to: LocalDateTime) = vehicles().map { it.id }.let { asked ->
        store.table("rents").filter {
            it.int("vehicleId") in asked && store.start(it).isBefore(to) && store.end(it).isAfter(from) && wanted(store.end(it).isAfter(store.now))
        }
    }

    /** A rent's invoices dated in the window's days. */
    private fun Store.invoices(rent: JsonObject, from: LocalDateTime, to: LocalDateTime) = table("rentInvoices").filter { it.int("rentId") == rent.int("id") }
        .filter { now.minusDays(it["daysAgo"].asLong).let { d -> !d.isBefore(from.toLocalDate().atStartOfDay()) && !d.isAfter(to) } }

    /** The trips of [v] while [rents] ran, in the window. */
    private fun Store.rentTrips(v: Vehicle, rents: List<JsonObject>, from: LocalDateTime, to: LocalDateTime) =
        rents.flatMap { r -> trips(v.id, maxOf(from, start(r)), minOf(to, end(r))) }

    init {
        on("getVorDashboardAndVehicle") { call ->
            val store = call.store
            Reply.ok(mapOf("vehicle_data" to store.vehiclesOf(call.user).filter { it.expiresInDays >= 0 && !store.onRent(it.id) }.map {
                mapOf("vehicleid" to it.id, "vehicleno" to it.name, "companyid" to store.branch(it.branchId)?.companyId)
            }))
        }

        on("getVehiclesCurrentPosition") { call ->
            val store = call.store
            val outside = call.asked().filter { v ->
                val at = store.latest(v.id) ?: return@filter true
                store.places.none { it.type == "GEOFENCE" && it.branchId == v.branchId && Store.km(at.lat, at.lng, it.lat, it.lng) * 1000 <= it.radius }
            }
            Reply.ok(mapOf("vehicle_outside_geo_fence" to outside.joinToString(",") { it.id.toString() }))
        }

        on("getRentChargesByDuration") { call ->
            val store = call.store
            val duration = call.int("rent_duration").takeIf { it > 0 } ?: throw Fail("Enter a valid rent duration")
            val scale = call.str("duration_scale")
            val vehicles = call.asked()
            if (call.opt("is_extend") != "true") vehicles.find { store.onRent(it.id) }?.let { throw Fail("${it.name} is already on rent") }
            val charges = round(vehicles.sumOf { store.charge(it, scale, duration) })
            Reply.ok(mapOf("charge_incl_tax" to round(charges * (1 + store.taxRate())), "invoice_data" to mapOf("charges" to charges)))
        }

        on("saveRentInvoice") { call ->
            val store = call.store
            val duration = call.int("rent_duration").takeIf { it > 0 } ?: throw Fail("Enter a valid rent duration")
            val scale = call.str("duration_scale").also { store.days(it) }
            val name = call.opt("name") ?: throw Fail("Enter the customer's name")
            val vehicles = call.asked()
            vehicles.find { store.onRent(it.id) }?.let { throw Fail("${it.name} is already on rent") }
            val customer = store.table("customers").find { it.str("name").equals(name, true) } ?: JsonObject().apply {
                addProperty("id", store.nextId("customers")); addProperty("name", name)
                addProperty("email", call.opt("email").orEmpty()); addProperty("mobile", call.opt("mobile").orEmpty())
                store.table("customers").add(this)
            }
            val invoice = "NS-RENT-%04d".format(store.nextId("rentInvoices"))
            vehicles.forEach { v ->
                val rent = JsonObject().apply {
                    addProperty("id", store.nextId("rents")); addProperty("vehicleId", v.id); addProperty("customerId", customer.int("id"))
                    addProperty("scale", scale); addProperty("duration", duration); addProperty("deposit", call.opt("amount_paid")?.toDoubleOrNull() ?: 0.0)
                    addProperty("start", Store.format(store.now)); addProperty("idProof", call.opt("id_proof_type").orEmpty())
                    addProperty("document", ""); addProperty("attachment", call.opt("proof_attachment").orEmpty())
                    addProperty("remarks", call.opt("remarks").orEmpty())
                }
                store.table("rents").add(rent)
                store.table("rentInvoices").add(JsonObject().apply {
                    addProperty("id", store.nextId("rentInvoices")); addProperty("rentId", rent.int("id")); addProperty("invoiceNo", invoice)
                    addProperty("daysAgo", 0); addProperty("quantity", duration); addProperty("status", "UNPAID")
                    addProperty("remark", call.opt("remarks").orEmpty())
                })
            }
            Reply.ok(mapOf("invoice_number" to invoice))
        }

        on("getBrinoLin") { call ->
            val store = call.store
            val from = call.time("from_date")
            val to = call.time("to_date")
            if (to.isBefore(from)) throw Fail("Invalid date range")
            val companies = call.ids("company_ids")
            Reply.ok(mapOf("rent_list" to call.rents().filter { r ->
                val v = store.vehicle(r.int("vehicleId"))!!
                store.start(r).isBefore(to) && store.end(r).isAfter(from) &&
                    (companies.isEmpty() || store.branch(v.branchId)?.companyId in companies)
            }.map { r ->
                val v = store.vehicle(r.int("vehicleId"))!!
                mapOf("vehicle_name" to v.name, "rent_days" to Math.ceil(store.days(r.str("scale")) * r.int("duration")).toInt(),
                    "customer_name" to store.customer(r.int("customerId"))?.str("name"), "driver_name" to store.driver(v.driverId)?.name.orEmpty(),
                    "rent_type" to r.str("scale").replaceFirstChar { it.uppercase() }, "rent_amount" to store.charge(v, r.str("scale"), r.int("duration")),
                    "deposit_amount" to r["deposit"].asDouble, "start_date" to Store.format(store.start(r)), "end_date" to Store.format(store.end(r)),
                    "status" to if (store.end(r).isAfter(store.now)) "On rent" else "Completed",
                    "document_url" to r.str("document"), "attachment_url" to r.str("attachment"))
            }))
        }

        on("getRentDetail") { call ->
            val store = call.store
            val rent = call.rents().find { it.int("id") == call.int("summary_id") } ?: throw Fail("Unknown rent ${call.str("summary_id")}")
            val from = call.time("from_date")
            val to = call.time("to_date")
            val v = store.vehicle(rent.int("vehicleId"))!!
            val customer = store.customer(rent.int("customerId"))?.str("name").orEmpty()
            val rows = store.invoices(rent, from, to)
            Reply.ok(mapOf("rows" to rows.mapIndexed { i, inv ->
                mapOf("serial_no" to i + 1, "invoice_no" to inv.str("invoiceNo"),
                    "invoice_date" to Store.format(store.now.minusDays(inv["daysAgo"].asLong)).take(10), "customer_name" to customer,
                    "amount" to round(store.charge(v, rent.str("scale"), inv.int("quantity")) * (1 + store.taxRate())),
                    "status" to inv.str("status"), "remark" to inv.str("remark"), "quantity" to inv.int("quantity").toString())
            }))
        }

        on("getVehicleUtilizationDetail") { call ->
            val store = call.store
            val v = call.vehicle()
            val rents = call.rents().filter { it.int("vehicleId") == v.id && it.int("customerId") == call.int("client_id") }
            if (rents.isEmpty()) throw Fail("${v.name} was not rented by client ${call.str("client_id")}")
            val (from, to) = call.window()
            val client = store.customer(call.int("client_id"))!!.str("name")
            val trips = store.rentTrips(v, rents, from, to)
            Reply.ok(mapOf("items" to trips.mapIndexed { i, t ->
                mapOf("vehicle_name" to v.name, "sequence" to i + 1, "vehicle_group" to v.type, "group_name" to store.branch(v.branchId)?.name,
                    "client_name" to client, "start_time" to Store.format(t.from), "distance" to round(t.distance),
                    "vehicle_id" to v.id, "vehicle_type" to v.type, "speed_unit" to "km/h", "from_time" to millis(t.from), "to_time" to millis(t.to))
            }))
        }

        // J3: the rents in the window with their invoices there (as the detail lists them).
        on("getRentSummary") { call ->
            val store = call.store
            val (from, to) = call.window()
            Reply.ok(call.rentsIn(from, to).map { r ->
                val v = store.vehicle(r.int("vehicleId"))!!
                mapOf("summary_id" to r.int("id"), "count" to store.invoices(r, from, to).size, "vehicle_name" to v.name,
                    "customer_name" to store.customer(r.int("customerId"))?.str("name"), "driver_name" to store.driver(v.driverId)?.name.orEmpty(),
                    "registration_number" to v.plate)
            })
        }

        // J4: the vehicles asked, on rent or available at the window's end as rent_status asks, where they stood then.
        on("getRentStatus") { call ->
            val store = call.store
            val at = call.window().second
            Reply.ok(call.vehicles().mapNotNull { v ->
                val p = store.positions(v.id, LocalDateTime.MIN, at).lastOrNull() ?: return@mapNotNull null
                val rent = store.table("rents").find { it.int("vehicleId") == v.id && !store.start(it).isAfter(at) && store.end(it).isAfter(at) }
                if (!call.wanted(rent != null)) return@mapNotNull null
                mapOf("vehicle_name" to v.name, "latitude" to p.lat, "longitude" to p.lng, "rent_status" to if (rent != null) "On Rent" else "Available",
                    "customer_name" to rent?.let { store.customer(it.int("customerId"))?.str("name") }.orEmpty())
            })
        }

        // J5: per rented vehicle and client, the trips it made for the client in the window (as the detail lists them).
        on("getVehicleUtilizationSummary") { call ->
            val store = call.store
            val (from, to) = call.window()
            Reply.ok(call.rentsIn(from, to).groupBy { it.int("vehicleId") to it.int("customerId") }.map { (key, rents) ->
                val v = store.vehicle(key.first)!!
                val trips = store.rentTrips(v, rents, from, to)
                mapOf("client_id" to key.second, "client_name" to store.customer(key.second)?.str("name"), "vehicle_id" to v.id,
                    "vehicle_name" to v.name, "reg_no" to v.plate, "trips" to trips.size, "distance" to round(trips.sumOf { it.distance }))
            })
        }

        // The branches of FilterDialog3: those of the companies asked (company_id) that the user may see, all checked.
        on("getBranch") { call ->
            val user = call.user
            Reply.ok(call.store.branches.filter { it.id in user.branchIds && it.companyId in call.ids("company_id") }
                .map { mapOf("branch_id" to it.id.toString(), "branch_name" to it.name, "is_branch" to true) })
        }
    }
}
