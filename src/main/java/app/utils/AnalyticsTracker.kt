package app.utils

import android.content.Context
import android.util.Log

/** Records what the user opens on the dashboard: a screen and the event on it. */
object AnalyticsTracker {

    private const val TAG = "Analytics"

    fun trackEvent(context: Context, screen: String, event: String?) {
        Log.i(TAG, "$screen: ${event.orEmpty()}")
    }

    fun logEvent(context: Context, screen: String, event: String?) = trackEvent(context, screen, event)
}
