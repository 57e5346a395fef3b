package extensions

import android.view.View

// More names adapters call [setClickListener] by (same debounced click).
fun View.safeClick(action: (View) -> Unit) = setClickListener(action)

fun View.setSafeClickListener(action: (View) -> Unit) = setClickListener(action)

fun setOnClick(view: View, action: (View) -> Unit) = view.setClickListener(action)
