// Stand-in for MPAndroidChart's AxisBase: an axis's range, labels, grid and line.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

abstract class AxisBase : ComponentBase() {
    var valueFormatter: ValueFormatter? = null
    var gridColor = Color.GRAY

    @set:JvmName("setAxisLineColorProperty")
    var axisLineColor = Color.GRAY

    var isGranularityEnabled = false

    /** Smallest step between two labels; setting it turns granularity on. */
    var granularity = 1f
        set(value) {
            field = value
            isGranularityEnabled = true
        }

    /** Lowest value shown; when never set, the axis starts at the lower of the data minimum and 0. */
    var axisMinimum = 0f
        set(value) {
            field = value
            customAxisMinimum = true
        }
    private var customAxisMinimum = false

    var isDrawGridLinesEnabled = true
        private set
    var isCenterAxisLabelsEnabled = false
        private set
    private var labelCount = 6

    fun setAxisLineColor(color: Int) {
        axisLineColor = color
    }

    fun setDrawGridLines(enabled: Boolean) {
        isDrawGridLinesEnabled = enabled
    }

    fun setCenterAxisLabels(enabled: Boolean) {
        isCenterAxisLabelsEnabled = enabled
    }

    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count.coerceIn(1, 25)
    }

    /** The axis's lowest value for data whose lowest value is [dataMin]. */
    fun minimumFor(dataMin: Float): Float = if (customAxisMinimum) axisMinimum else minOf(dataMin, 0f)

    /**
     * The values that get a label between [min] and [max]: multiples of a round step near
     * (max - min) / label count, never below the granularity when that is on.
     */
    fun labelValues(min: Float, max: Float): List<Float> {
        val range = (max - min).toDouble()
        if (range <= 0.0) return listOf(min)
        val raw = range / labelCount
        val magnitude = 10.0.pow(floor(log10(raw)))
        var step = ceil(raw / magnitude) * magnitude
        if (isGranularityEnabled) step = max(step, granularity.toDouble())
        val first = ceil(min / step) * step
        return generateSequence(first) { it + step }.takeWhile { it <= max + step * 1e-6 }.map { it.toFloat() }.toList()
    }

    fun getFormattedLabel(value: Float): String =
        (valueFormatter ?: DEFAULT_FORMATTER).getFormattedValue(value)

    private companion object {
        val DEFAULT_FORMATTER = object : ValueFormatter() {}
    }
}
