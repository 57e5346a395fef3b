// Stand-in for MPAndroidChart's BubbleChartRenderer: paints each bubble value as a circle sized by its size.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil

open class BubbleChartRenderer(
    protected val chart: CombinedChart,
    protected val animator: ChartAnimator,
    protected val viewPortHandler: ViewPortHandler
) : DataRenderer() {
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The largest bubble of a data set gets a radius of a tenth of the content area's smaller side. */
    override fun drawData(c: Canvas) {
        val data = chart.bubbleData ?: return
        val content = viewPortHandler.contentRect
        val maxRadius = minOf(content.width(), content.height()) / 10f
        for (set in data.dataSets) {
            val maxSize = set.entries.maxOfOrNull { it.size }?.takeIf { it > 0f } ?: continue
            val shown = ceil(set.entries.size * animator.phaseX).toInt()
            for (i in 0 until shown) {
                val e = set.entries[i]
                val p = chart.getPixelForValues(e.x, e.y * animator.phaseY, set.axisDependency)
                bubblePaint.color = set.getColor(i)
                c.drawCircle(p.x, p.y, e.size / maxSize * maxRadius, bubblePaint)
            }
        }
    }
}
