// Stand-in for MPAndroidChart's ViewPortHandler: the chart's drawing area and its zoom limit.
package com.github.mikephil.charting.utils

import android.graphics.RectF

class ViewPortHandler {
    /** The area inside the axis labels and offsets, in pixels; set by the chart on each draw. */
    val contentRect = RectF()

    /** Largest x zoom allowed. This stand-in does not zoom, so the limit is only kept. */
    var maxScaleX = Float.MAX_VALUE
        private set

    fun setMaximumScaleX(xScale: Float) {
        maxScaleX = xScale
    }
}
