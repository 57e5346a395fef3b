// Stand-in for MPAndroidChart's MarkerView: a layout drawn over the chart at the selected value.
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {
    /** The chart the marker keeps itself inside. */
    var chartView: Chart<*>? = null

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    /** Called with the selected value before each draw; lays the marker out at its own size. */
    open fun refreshContent(e: Entry, highlight: Highlight) {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    /** Where the marker's top left corner sits relative to the selected point. */
    open fun getOffset(): MPPointF = MPPointF(0f, 0f)

    fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val offset = getOffset()
        var x = posX + offset.x
        var y = posY + offset.y
        chartView?.let {
            x = x.coerceIn(0f, maxOf(0f, (it.width - width).toFloat()))
            y = y.coerceIn(0f, maxOf(0f, (it.height - height).toFloat()))
        }
        canvas.save()
        canvas.translate(x, y)
        draw(canvas)
        canvas.restore()
    }
}
