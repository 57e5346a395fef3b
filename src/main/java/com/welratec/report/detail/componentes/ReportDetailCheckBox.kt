package com.welratec.report.detail.componentes

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A labelled group of check boxes: the title (android:text) above one check box per option given
 * to [setValueCheckBoxes]; options are addressed by their position.
 */
class ReportDetailCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val boxes = LinearLayout(context)

    init {
        orientation = VERTICAL
        val res = attrs?.getAttributeResourceValue(ANDROID, "text", 0) ?: 0
        titleView.text = if (res != 0) context.getText(res) else attrs?.getAttributeValue(ANDROID, "text")
        boxes.orientation = VERTICAL
        addView(titleView)
        addView(boxes)
    }

    /** Replaces the options, all unchecked. */
    fun setValueCheckBoxes(options: ArrayList<String>) {
        boxes.removeAllViews()
        options.forEach { option -> boxes.addView(CheckBox(context).apply { text = option }) }
    }

    /** Whether the option at position is checked; false for a position with no option. */
    fun isChecked(position: Int): Boolean = (boxes.getChildAt(position) as? CheckBox)?.isChecked == true

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
