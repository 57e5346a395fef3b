package welratec.trakzee.fragment.dashboard

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.main.SplashScreenActivity

class DashboardWidgetsTest : AppTest() {

    @Test
    fun d1_everyWidgetOfTheCatalogLoadsOnTheDashboard() {
        // The user's stored arrangement: every widget of the catalog the edit screen offers, chosen.
        val catalog = store.table("dashboard_widgets").map { it.deepCopy() }
        // A widget with sub-widgets is offered as those sub-widgets; otherwise it is offered as
        // itself. Only entries the catalog leaves unchecked are collected as names to wait for.
        val offered = catalog.flatMap { w -> w["sub_widget"]?.asJsonArray?.map { it.asJsonObject } ?: listOf(w) }
            .filter { !it["is_check"].asBoolean }.map { it["widget_name"].asString }
        catalog.forEach { w -> (listOf(w) + (w["sub_widget"]?.asJsonArray?.map { it.asJsonObject } ?: emptyList())).forEach { it.addProperty("is_check", true) } }
        store.table("dashboard_configs").add(JsonObject().apply { addProperty("user_id", 101); add("config", JsonArray().apply { catalog.forEach(::add) }) })

        TripDataHolder.dashboardDateFilters.clear()
        login()
        val splash = launch<SplashScreenActivity>()
        waitUntil("main screen") { shadowOf(splash).nextStartedActivity != null }
        val dashboard = openScreen(R.id.dashboardFragment)
        // A widget's header comes from its answer, so a widget that failed to load shows none.
        waitUntil("every widget", 60000) { texts(dashboard.requireView()).containsAll(offered) }
        assertNotEquals(app.getString(R.string.oops_something_wrong_server), ShadowToast.getTextOfLatestToast())
    }
}
