package tracker

import android.app.Activity
import app.logging.Tracker

/**
 * Logs that a screen was opened.
 */
class ActivityTracker(activity: Activity) {
    init {
        Tracker.logEvent("screen: ${activity.javaClass.simpleName}")
    }
}
