// Part of the stand-in for the app's tracking server: the settings calls of the main screen (password, start-up screen and project, about us).
package stubs.server

import com.google.gson.JsonObject

/** Change password, start-up screen / project (written to the user's login settings, "logins"), about us of a project (host.json "aboutUs"). */
object HostRoutes : Routes() {
    /** The start-up screens: dashboard, live tracking, object status. */
    private val SCREENS = listOf("2323", "2032", "2347")

    init {
        on("changePassword") { call ->
            val user = call.user
            if (user.password != call.str("old_password")) throw Fail("Old password is incorrect")
            user.password = call.str("new_password")
            Reply.ok(JsonObject(), "Password changed")
        }
        on("updateScreenProject") { call ->
            val login = login(call)
            val screen = call.str("screen_id")
            val project = call.int("project_id")
            if (screen !in SCREENS) throw Fail("Unknown screen $screen")
            if (login["projects"].asJsonArray.none { it.asJsonObject["project_id"].asInt == project }) throw Fail("Unknown project $project")
            login.addProperty("selected_screen", screen)
            login.addProperty("selected_project", project)
            Reply.ok(JsonObject(), "Saved")
        }
        on("getAboutUs") { call ->
            login(call)
            val project = call.int("project_id")
            Reply.ok(call.store.table("aboutUs").find { it["project_id"].asInt == project } ?: throw Fail("Unknown project $project"))
        }
    }

    /** The caller's login settings (account.json "logins"). */
    private fun login(call: Call): JsonObject = call.user.let { user ->
        call.store.table("logins").find { it["user_id"].asInt == user.id } ?: throw Fail("No login settings for user ${user.id}")
    }
}
