package com.welratec.report.detail.componentes

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

/**
 * A labelled row of radio buttons, one per text given to [setValueRadioButtons]. Each button's id
 * is its index, and the first one starts checked.
 */
class ReportDetailRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val radioGroup = RadioGroup(context)

    init {
        orientation = VERTICAL
        val res = attrs?.getAttributeResourceValue(ANDROID, "text", 0) ?: 0
        titleView.text = if (res != 0) context.getText(res) else attrs?.getAttributeValue(ANDROID, "text")
        radioGroup.orientation = HORIZONTAL
        addView(titleView)
        addView(radioGroup)
    }

    fun setValueRadioButtons(items: ArrayList<String>) {
        radioGroup.removeAllViews()
        items.forEachIndexed { index, text ->
            radioGroup.addView(RadioButton(context).apply {
                id = index
                this.text = text
            })
        }
        if (items.isNotEmpty()) radioGroup.check(0)
    }

    /** The checked button; its id is its index. */
    val checkedRadioButton: RadioButton
        get() = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)!!

    fun getRadioButton(index: Int): RadioButton = radioGroup.getChildAt(index) as RadioButton

    fun setCheckedRadioButton(index: Int) {
        radioGroup.check(getRadioButton(index).id)
    }

    fun setOnValueCheckChangeListener(listener: RadioGroup.OnCheckedChangeListener) {
        radioGroup.setOnCheckedChangeListener(listener)
    }

    /** Read-only: the choice is shown but can't be changed. */
    fun setReadOnlyMode(readOnly: Boolean) {
        for (i in 0 until radioGroup.childCount) radioGroup.getChildAt(i).isEnabled = !readOnly
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
