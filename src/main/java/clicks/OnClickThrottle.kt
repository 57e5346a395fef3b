package clicks

import android.view.View
import extensions.setClickListener

/** Name some callers use for [setClickListener] (600 ms debounce). */
fun View.onClickThrottle(action: (View) -> Unit) = setClickListener(action)
