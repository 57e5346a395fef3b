// Stand-in for MPAndroidChart's BarChartRenderer: paints a bar chart's bars, shadows, selected bar and values.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil

open class BarChartRenderer(
    private val chart: BarChart,
    protected val animator: ChartAnimator,
    protected val viewPortHandler: ViewPortHandler
) : DataRenderer() {
    protected val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val valueFormatter = object : ValueFormatter() {}

    /** Bars appear left to right with the animator's x phase, and grow with its y phase. */
    override fun drawData(c: Canvas) {
        val data = chart.data ?: return
        val content = viewPortHandler.contentRect
        for (set in data.dataSets) {
            val shown = ceil(set.entries.size * animator.phaseX).toInt()
            for (i in 0 until shown) {
                val bounds = chart.getBarBounds(set.entries[i], set, animator.phaseY)
                if (chart.isDrawBarShadowEnabled) {
                    barPaint.color = set.barShadowColor
                    drawBar(c, RectF(bounds.left, content.top, bounds.right, content.bottom), barPaint)
                }
                barPaint.color = set.getColor(i)
                drawBar(c, bounds, barPaint)
            }
        }
    }

    /** Paints the selected bar over itself in the data set's highlight colour and alpha. */
    override fun drawHighlighted(c: Canvas, h: Highlight?) {
        h ?: return
        val set = chart.data?.dataSets?.getOrNull(h.dataSetIndex) ?: return
        val e = set.entries.firstOrNull { it.x == h.x } ?: return
        barPaint.color = set.highLightColor
        barPaint.alpha = set.highLightAlpha
        drawBar(c, chart.getBarBounds(e, set, animator.phaseY), barPaint)
        barPaint.alpha = 255
    }

    /** Writes each bar's value above it, for data sets that draw values. */
    override fun drawValues(c: Canvas) {
        val data = chart.data ?: return
        val density = chart.resources.displayMetrics.density
        for (set in data.dataSets) {
            if (!set.isDrawValuesEnabled) continue
            valuePaint.color = set.valueTextColor
            valuePaint.textSize = set.valueTextSize * density
            for (e in set.entries) {
                val bounds = chart.getBarBounds(e, set, animator.phaseY)
                c.drawText(valueFormatter.getFormattedValue(e.y), bounds.centerX(), bounds.top - 2f * density, valuePaint)
            }
        }
    }

    /** Paints one bar (or its shadow); a renderer with other bar shapes overrides this. */
    protected open fun drawBar(c: Canvas, bar: RectF, paint: Paint) {
        c.drawRect(bar, paint)
    }
}
