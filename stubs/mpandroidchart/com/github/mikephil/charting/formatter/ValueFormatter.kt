// Stand-in for MPAndroidChart's ValueFormatter: turns an axis or data value into its label.
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    /** Whole numbers without decimals, others with one decimal. */
    open fun getFormattedValue(value: Float): String =
        if (value == Math.round(value).toFloat()) Math.round(value).toString() else String.format("%.1f", value)
}
