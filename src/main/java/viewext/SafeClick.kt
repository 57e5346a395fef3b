package viewext

import android.view.View
import extensions.setClickListener

// The debounced click under the name CheckableFilterAdapter imports (see extensions.setClickListener).
fun View.setSafeClickListener(action: (View) -> Unit) = setClickListener(action)
