package com.welratec.report.detail.componentes

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import widget.ValueEditText

/**
 * A labelled input: the title (android:text) above an edit field that takes the layout's
 * android:inputType.
 */
class ReportDetailEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)

    /** The edit field itself. */
    val valueEditText: ValueEditText? = ValueEditText(context)

    init {
        orientation = VERTICAL
        val res = attrs?.getAttributeResourceValue(ANDROID, "text", 0) ?: 0
        titleView.text = if (res != 0) context.getText(res) else attrs?.getAttributeValue(ANDROID, "text")
        valueEditText?.inputType = attrs?.getAttributeIntValue(ANDROID, "inputType", InputType.TYPE_CLASS_TEXT)
            ?: InputType.TYPE_CLASS_TEXT
        addView(titleView)
        addView(valueEditText)
    }

    /** The text typed, "" when the field is empty. */
    val valueText: String?
        get() = valueEditText?.text?.toString()

    fun setValueText(text: String?) {
        valueEditText?.setText(text)
    }

    // Names callers use (aliases of the members above).
    @JvmName("valueTextOf") fun getValueText(): String? = valueText
    @JvmName("valueEditTextOf") fun getValueEditText(): ValueEditText? = valueEditText

    fun setLabelText(text: String?) {
        titleView.text = text
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
