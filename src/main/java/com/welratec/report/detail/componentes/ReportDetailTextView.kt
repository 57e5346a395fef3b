package com.welratec.report.detail.componentes

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A labelled value: the title (android:text) above the value text.
 */
class ReportDetailTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val valueView = TextView(context)

    init {
        orientation = VERTICAL
        val res = attrs?.getAttributeResourceValue(ANDROID, "text", 0) ?: 0
        titleView.text = if (res != 0) context.getText(res) else attrs?.getAttributeValue(ANDROID, "text")
        addView(titleView)
        addView(valueView)
    }

    fun setValueText(text: String) {
        valueView.text = text
    }

    fun getValueTextView(): TextView? = valueView

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
