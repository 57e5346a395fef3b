// Stand-in for MPAndroidChart's ScatterChartRenderer: paints each scatter value as a dot.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil

open class ScatterChartRenderer(
    protected val chart: CombinedChart,
    protected val animator: ChartAnimator,
    protected val viewPortHandler: ViewPortHandler
) : DataRenderer() {
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun drawData(c: Canvas) {
        val data = chart.scatterData ?: return
        // Always draws a filled circle of 4 dp radius. MPAndroidChart draws each set's scatter
        // shape at that set's shape size.
        val radius = 4f * chart.resources.displayMetrics.density
        for (set in data.dataSets) {
            val shown = ceil(set.entries.size * animator.phaseX).toInt()
            for (i in 0 until shown) {
                val p = chart.getPixelForValues(set.entries[i].x, set.entries[i].y * animator.phaseY, set.axisDependency)
                dotPaint.color = set.getColor(i)
                c.drawCircle(p.x, p.y, radius, dotPaint)
            }
        }
    }
}
