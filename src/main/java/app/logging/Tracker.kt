package app.logging

import android.util.Log

/**
 * Logs which server calls and screens are used, one line each.
 */
object Tracker {
    private const val TAG = "Tracker"

    fun logEvent(name: String) {
        Log.d(TAG, name)
    }

    fun trackAPI(name: String) = logEvent(name)
}
