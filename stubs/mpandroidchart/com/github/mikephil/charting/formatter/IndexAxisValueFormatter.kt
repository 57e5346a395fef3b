// Stand-in for MPAndroidChart's IndexAxisValueFormatter: the label of x value i is values[i]; a step between two
// indices has none.
package com.github.mikephil.charting.formatter

import kotlin.math.roundToInt

class IndexAxisValueFormatter(private val values: Array<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String =
        value.roundToInt().takeIf { it.toFloat() == value }?.let { values.getOrNull(it) } ?: ""
}
