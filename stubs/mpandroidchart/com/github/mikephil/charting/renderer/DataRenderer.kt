// Stand-in for MPAndroidChart's DataRenderer: the base of the renderers that paint a chart's data.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import com.github.mikephil.charting.highlight.Highlight

abstract class DataRenderer {
    abstract fun drawData(c: Canvas)

    /** Marks the selected value; renderers without a selection look draw nothing. */
    open fun drawHighlighted(c: Canvas, h: Highlight?) {}

    /** Writes the values next to the data; renderers without value texts draw nothing. */
    open fun drawValues(c: Canvas) {}
}
