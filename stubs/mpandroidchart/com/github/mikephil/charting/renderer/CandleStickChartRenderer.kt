// Stand-in for MPAndroidChart's CandleStickChartRenderer: paints each candle as a high-low line and an open-close body.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil

/**
 * Line and body both take getColor(i), and the body width is fixed. MPAndroidChart's renderer uses
 * the set's shadow, increasing and decreasing colours and its bar space, which this stub ignores.
 */
open class CandleStickChartRenderer(
    protected val chart: CombinedChart,
    protected val animator: ChartAnimator,
    protected val viewPortHandler: ViewPortHandler
) : DataRenderer() {
    private val candlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** A candle's body is 0.6 x units wide; values scale with the animator's y phase. */
    override fun drawData(c: Canvas) {
        val data = chart.candleData ?: return
        candlePaint.strokeWidth = chart.resources.displayMetrics.density
        val phase = animator.phaseY
        for (set in data.dataSets) {
            val shown = ceil(set.entries.size * animator.phaseX).toInt()
            for (i in 0 until shown) {
                val e = set.entries[i]
                val high = chart.getPixelForValues(e.x, e.high * phase, set.axisDependency)
                val low = chart.getPixelForValues(e.x, e.low * phase, set.axisDependency)
                val open = chart.getPixelForValues(e.x - 0.3f, e.open * phase, set.axisDependency)
                val close = chart.getPixelForValues(e.x + 0.3f, e.close * phase, set.axisDependency)
                candlePaint.color = set.getColor(i)
                c.drawLine(high.x, high.y, low.x, low.y, candlePaint)
                c.drawRect(RectF(open.x, minOf(open.y, close.y), close.x, maxOf(open.y, close.y) + 1f), candlePaint)
            }
        }
    }
}
