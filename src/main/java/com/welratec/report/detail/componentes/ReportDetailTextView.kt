package com.welratec.report.detail.componentes

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat

/**
 * A labelled value: the title (android:text) above the value text. A tap on the value runs the
 * listener set with [setOnValueTextViewClick] (usually a picker), unless the field is read-only.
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
        valueView.isSingleLine = true
        valueView.ellipsize = TextUtils.TruncateAt.END
        addView(titleView)
        addView(valueView)
    }

    /** The value shown, or null when none is set. */
    var valueText: String?
        get() = valueView.text?.toString()
        @JvmName("assignValueText") set(value) = setValueText(value)

    fun setValueText(text: String?) {
        valueView.text = text
    }

    fun getValueTextView(): TextView? = valueView

    // Names callers use (aliases of the members above).
    @JvmName("valueTextOf") fun getValueText(): String? = valueText
    val valueTextView: TextView? @JvmName("valueTextViewOf") get() = valueView

    fun setOnValueTextViewClick(listener: View.OnClickListener) {
        valueView.setOnClickListener(listener)
    }

    fun setLabelText(text: String?) {
        titleView.text = text
    }

    fun setLabelTooltipText(text: String?) {
        TooltipCompat.setTooltipText(titleView, text)
    }

    /** Shows a drop-down arrow at the end of the value (a field that opens a list) or hides it. */
    fun setArrowShow(show: Boolean) {
        valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (show) com.welratec.trakzeelocal.R.drawable.ic_down_arrow else 0, 0)
    }

    /** A read-only field shows its value but ignores taps. */
    fun setReadOnly(readOnly: Boolean) {
        valueView.isEnabled = !readOnly
    }

    /** A multi-line value wraps instead of being cut at the end of one line. */
    fun configureValueText(isMultiLine: Boolean) {
        valueView.isSingleLine = !isMultiLine
        valueView.ellipsize = if (isMultiLine) null else TextUtils.TruncateAt.END
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
