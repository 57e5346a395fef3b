package extensions

import android.view.View

/** The names some adapters call for [setClickListener] (same debounced click). */
object ClickUtils {
    fun setClickListener(view: View, action: (View) -> Unit) = view.setClickListener(action)
}

fun View.setOnSafeClickListener(action: (View) -> Unit) = setClickListener(action)

fun View.onClick(action: (View) -> Unit) = setClickListener(action)
