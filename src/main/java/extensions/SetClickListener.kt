package extensions

import android.os.SystemClock
import android.view.View

/** Taps closer together than this after a handled tap are dropped. */
private const val CLICK_INTERVAL_MS = 600L

/** A click listener that ignores repeated taps, so one tap runs [action] once. */
fun View.setClickListener(action: (View) -> Unit) {
    var lastClick = -CLICK_INTERVAL_MS
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= CLICK_INTERVAL_MS) {
            lastClick = now
            action(view)
        }
    }
}
