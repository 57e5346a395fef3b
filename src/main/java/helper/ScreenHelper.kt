package helper

import android.app.Activity
import android.view.WindowManager

/**
 * Fits a form screen to the keyboard: the window resizes when the keyboard opens, so the fields
 * under it can be scrolled to.
 */
class ScreenHelper(activity: Activity) {
    init {
        @Suppress("DEPRECATION")
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
