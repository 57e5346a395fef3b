package com.welratec.report.detail.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The report screens' text view. */
class CustomTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    /** Shows a caption and its value on two lines. */
    fun setLabelAndValue(label: String, value: String) {
        text = "$label\n$value"
    }
}
