package app.ui

import android.view.View
import app.utils.ViewUtils
import extensions.setClickListener

// The view helpers some screens import from here (see ViewUtils.setVisible and extensions.setClickListener).
fun View.show(visible: Boolean) = ViewUtils.setVisible(this, visible)

fun View.onClick(action: (View) -> Unit) = setClickListener(action)
