// Part of the stand-in for the app's tracking server: payments (payment info, vehicles, bill, payment secret, payment
// history; the admin / reseller / company pickers are CommandRoutes'). Nothing is ever paid here: a secret opens an unpaid intent.
package stubs.server

import com.google.gson.JsonObject

/**
 * Seed: `payments.json` (gateways, durations, tariffs, payments, bills) and commands.json's `account_tree`. A bill is
 * the vehicles × months × the tariff's monthly rate, plus its tax; a payment secret opens a row of `paymentIntents`
 * with status `requires_payment_method`, which only a test may change.
 */
object PaymentRoutes : Routes() {
    private fun JsonObject.int(key: String) = get(key).asInt
    private fun JsonObject.str(key: String) = get(key).asString
    private fun round(x: Double) = Math.round(x * 100) / 100.0

    private fun Store.admin(id: Int) = table("account_tree").find { it.int("admin_id") == id }
    private fun Store.reseller(id: Int) = table("account_tree").flatMap { it["resellers"].asJsonArray.map { r -> r.asJsonObject } }
        .find { it.int("reseller_id") == id }

    private fun Store.tariff() = table("tariffs").first()
    private fun Store.gateway(id: String) = table("gateways").find { it["id"].asString == id } ?: throw Fail("Unknown payment gateway $id")
    private fun Store.duration(id: String) = table("durations").find { it["id"].asString == id } ?: throw Fail("Unknown duration $id")
    private fun Store.amount(vehicles: Int, months: Int) = round(vehicles * months * tariff()["monthlyRate"].asDouble)
    private fun Store.tax(amount: Double) = round(amount * tariff()["taxPercent"].asDouble / 100)

    /** The caller's company, or the one asked for, which must be the caller's. */
    private fun Call.company(): Company {
        val id = ids("company_id").firstOrNull() ?: user.companyId
        return store.company(id)?.takeIf { it.id == user.companyId } ?: throw Fail("Unknown company $id")
    }

    /** A new unpaid intent for [amount]; its client secret. */
    private fun Store.openIntent(amount: Double): String {
        val id = nextId("paymentIntents")
        val secret = "pi_standin_${id}_secret_${(amount * 100).toLong()}"
        table("paymentIntents").add(JsonObject().apply {
            addProperty("id", id); addProperty("amount", amount); addProperty("secret", secret)
            addProperty("status", "requires_payment_method")
        })
        return secret
    }

    init {
        on("getPaymentInfo") { call ->
            val company = call.company()
            val store = call.store
            val vehicles = store.vehiclesOf(call.user, listOf(company.id)).count { it.expiresInDays >= 0 }
            // The post-paid form asks for the caller's own company's due bill; the prepaid recharge names the company it
            // bills, and its bill comes with the chosen vehicles (getBillingAmount).
            val bill = store.table("bills").find { it.int("companyId") == company.id && it.str("status") == "UNPAID" }
                ?.takeIf { call.ids("company_id").isEmpty() }
            val amount = if (bill == null) 0.0 else store.amount(vehicles, 1)
            val tax = store.tax(amount)
            Reply.ok(mapOf<String, Any?>(
                "payment_type" to store.table("gateways").map {
                    mapOf<String, Any?>("id" to it.int("id"), "name" to it.str("name"),
                        "gateway_details" to (it["publicKey"]?.let { k -> mapOf("public_key" to k.asString) } ?: emptyMap<String, String>()))
                },
                "duration" to store.table("durations").map { mapOf("spinner_id" to it.str("id"), "spinner_text" to it.str("name")) },
                "name" to call.user.name, "email" to call.user.email, "mobile_no" to call.user.phone.filter { it.isDigit() }.takeLast(10),
                "billing_history_id" to (bill?.int("id") ?: 0), "amount" to amount, "total_tax" to tax, "bill_amount" to round(amount + tax)
            ))
        }

        on("getPaymentVehicle") { call ->
            val company = call.company()
            Reply.ok(mapOf("vehicles" to call.store.vehiclesOf(call.user, listOf(company.id)).map {
                mapOf("vehicle_id" to it.id, "vehicle_name" to it.name, "expiry_date" to Store.format(it.expiry.atStartOfDay()).take(10))
            }))
        }

        on("getBillingAmount") { call ->
            val store = call.store
            val duration = store.duration(call.str("duration_id"))
            val gateway = store.gateway(call.str("gateway_category_id"))
            if (call.ids("vehicle_id").isEmpty()) throw Fail("Select at least one vehicle")
            val vehicles = call.vehicles()
            val months = duration.int("months")
            val amount = store.amount(vehicles.size, months)
            val tax = store.tax(amount)
            Reply.ok(mapOf<String, Any?>(
                "amount" to amount, "total_tax" to tax, "bill_amount" to round(amount + tax),
                "stripe_secret" to if (gateway.has("publicKey")) store.openIntent(round(amount + tax)) else "",
                "project_wise_pricing" to vehicles.map {
                    mapOf("vehicle_id" to it.id, "vehicle_name" to it.name, "months" to months, "amount" to store.amount(1, months))
                },
                "taxes_and_charges" to listOf(mapOf("name" to "GST ${store.tariff()["taxPercent"].asDouble}%", "amount" to tax))
            ))
        }

        on("getPaymentSecret") { call ->
            val gateway = call.store.gateway(call.str("gateway_category_id"))
            if (!gateway.has("publicKey")) throw Fail("${gateway.str("name")} takes no card payments")
            val amount = call.str("bill_amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw Fail("Nothing to pay")
            Reply.ok(mapOf("secret_key" to call.store.openIntent(amount), "currency_unit" to call.store.tariff().str("currency")))
        }

        on("getPaymentDetailReport") { call ->
            val store = call.store
            val from = call.time("from_date")
            val to = call.time("to_date")
            if (to.isBefore(from)) throw Fail("Invalid date range")
            val key = when (call.opt("recharge_for")) {
                "admin" -> "adminId" to call.ids("admin_entity_id")
                "reseller" -> "resellerId" to call.ids("reseller_entity_id")
                "company" -> "companyId" to call.ids("company_id")
                null -> null
                else -> throw Fail("Invalid recharge_for")
            }
            Reply.ok(store.table("payments").filter { p ->
                val date = store.now.minusDays(p["daysAgo"].asLong)
                p.int("companyId") == call.user.companyId && !date.isBefore(from) && !date.isAfter(to) &&
                    (key == null || p.int(key.first) in key.second)
            }.map { p ->
                val vehicles = p["vehicleIds"].asJsonArray.size()
                val amount = store.amount(vehicles, p.int("months"))
                val tax = store.tax(amount)
                mapOf("invoice_no" to p.str("invoiceNo"), "payment_date" to Store.format(store.now.minusDays(p["daysAgo"].asLong)),
                    "admin_name" to store.admin(p.int("adminId"))?.str("admin_name"),
                    "reseller_name" to store.reseller(p.int("resellerId"))?.str("reseller_name"),
                    "company_name" to store.company(p.int("companyId"))?.name, "no_of_vehicles" to vehicles,
                    "duration" to "${p.int("months")} months", "gateway" to store.gateway(p.str("gatewayId")).str("name"),
                    "amount" to amount, "total_tax" to tax, "bill_amount" to round(amount + tax), "payment_status" to p.str("status"))
            })
        }
    }
}
