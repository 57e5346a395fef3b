package app.utils

import android.content.Context
import com.google.gson.Gson
import welratec.trakzee.models.WidgetRightsItem

/**
 * Keeps the dashboard widget rights of the logged-in user (from getUserDashboardWidgetRights) as
 * JSON in the app's preferences, so a logout clears them with the session.
 */
object WidgetRightsHelper {

    private const val KEY_WIDGET_RIGHTS = "widget_rights"

    fun saveRights(context: Context, rights: WidgetRightsItem) {
        preferences(context).edit().putString(KEY_WIDGET_RIGHTS, Gson().toJson(rights)).apply()
        // The server keeps the user's widget arrangement; the dashboard shows it from the preferences.
        if (rights.widgetConfig.isNotEmpty()) {
            AppPreferences.getInstance(context).dashboardWidgetData = Gson().toJson(rights.widgetConfig)
        }
    }

    /** The saved rights; before any are saved, an empty item. */
    fun getRights(context: Context): WidgetRightsItem =
        Gson().fromJson(preferences(context).getString(KEY_WIDGET_RIGHTS, null) ?: "{}", WidgetRightsItem::class.java)

    private fun preferences(context: Context) =
        context.getSharedPreferences(AppPreferences.PREFS_NAME, Context.MODE_PRIVATE)
}
