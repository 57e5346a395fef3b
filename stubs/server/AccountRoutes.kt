// Part of the stand-in for the app's tracking server: start-up and account calls (server lookup, login, password, sign-up).
package stubs.server

import com.google.gson.JsonObject

/** Server lookup by name, login with its per-user settings (account.json "logins"), forgot password, labels, sign-up. */
object AccountRoutes : Routes() {
    init {
        on("getServerInfo") { call ->
            val server = call.store.server
            if (call.str("server_name").trim().lowercase() !in server.codes) throw Fail("Invalid server name")
            Reply.ok(listOf(mapOf("SERVERNAME" to server.name, "IPADDRESS" to server.mqttHost, "SENDERID" to "stand-in",
                "SERVERURL" to server.url)))
        }
        on("doLogin") { call ->
            val server = call.store.server
            val user = call.store.userByName(call.str("email"))
            when {
                user == null || user.password != call.str("password") -> Reply.fail("Invalid username or password")
                user.status == "BLOCK" -> Reply("BLOCK", server.blockText, extra = mapOf("title" to server.name, "exittext" to server.exitText))
                user.status == "UPDATE" -> Reply("UPDATE", server.updateText, extra = mapOf("title" to server.name, "updatetext" to server.updateText))
                else -> {
                    val bean = login(call.store, user.id).deepCopy()
                    bean.addProperty("userid", user.id)
                    bean.addProperty("username", user.username)
                    bean.addProperty("server_ip", server.mqttHost)
                    bean.addProperty("is_mqtt_info_enable", true)
                    bean.add("mqtt_info", Store.gson.toJsonTree(mapOf("server_ip" to server.mqttHost, "server_port" to server.mqttPort.toString())))
                    Reply("SUCCESS", "", listOf(bean), extra = mapOf("LNGCODE" to server.languageCode))
                }
            }
        }
        on("forgotPassword") { call ->
            val user = call.store.userByName(call.str("user_name")) ?: throw Fail("No account with this user name")
            Reply.ok(JsonObject(), "Password reset instructions were sent to ${user.email}")
        }
        on("getUserDefinedLabels") { call ->
            Reply.ok(call.store.table("labels").filter { it["user_id"]?.asInt == call.user.id })
        }
        on("checkInventoryIMEIAvailability") { call ->
            val imei = call.str("imei_no")
            if (call.store.vehicles.any { it.imei == imei }) throw Fail("This IMEI is already registered")
            Reply.ok(stock(call.store, imei) ?: throw Fail("IMEI not found in stock"))
        }
        on("addInventoryCompanyObject") { call ->
            val store = call.store
            val imei = call.str("imei_no")
            val device = stock(store, imei)
            when {
                store.vehicles.any { it.imei == imei } -> Reply.fail("2")
                device == null -> Reply.fail("4")
                store.vehicles.any { it.name.equals(call.str("object_name"), true) } -> Reply.fail("6")
                store.vehicles.any { it.plate.equals(call.str("plate_number"), true) } -> Reply.fail("7")
                store.userByName(call.str("user_name")) != null -> Reply.fail("This user name is taken")
                else -> {
                    val branch = store.branch(device["branch_id"].asInt)!!
                    val user = User(store.users.maxOf { it.id } + 1, call.str("user_name"), call.str("password"), call.str("name"),
                        call.str("user_name"), companyId = branch.companyId, branchIds = listOf(branch.id))
                    val vehicle = Vehicle(store.vehicles.maxOf { it.id } + 1, call.str("object_name"), "CAR", imei, call.str("plate_number"),
                        branch.id, expiresInDays = 365).apply { expiry = store.now.toLocalDate().plusDays(365) }
                    store.users.add(user)
                    // Login settings as the seed's company user has them, in the device's time zone.
                    store.table("logins") += store.table("logins").first { it["user_level"].asInt == 3 }.deepCopy().apply {
                        addProperty("user_id", user.id)
                        addProperty("time_zone", device["zone_name"].asString)
                    }
                    store.vehicles.add(vehicle)
                    store.table("inventory").remove(device)
                    Reply.ok(mapOf("vehicle_id" to vehicle.id, "user_id" to user.id))
                }
            }
        }
    }

    /** The login settings of [userId] (account.json "logins"). */
    fun login(store: Store, userId: Int): JsonObject =
        store.table("logins").find { it["user_id"].asInt == userId } ?: throw Fail("No login settings for user $userId")

    private fun stock(store: Store, imei: String) = store.table("inventory").find { it["imei_no"].asString == imei }
}
