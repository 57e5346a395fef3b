// Stand-in for MPAndroidChart's LineChartRenderer: paints each line data set as a line through its values.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil

open class LineChartRenderer(
    protected val chart: CombinedChart,
    protected val animator: ChartAnimator,
    protected val viewPortHandler: ViewPortHandler
) : DataRenderer() {
    protected val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** Lines run left to right with the animator's x phase, their heights scaled by its y phase. */
    override fun drawData(c: Canvas) {
        val data = chart.lineData ?: return
        linePaint.strokeWidth = 2f * chart.resources.displayMetrics.density
        for (set in data.dataSets) {
            val shown = ceil(set.entries.size * animator.phaseX).toInt()
            if (shown < 2) continue
            val path = Path()
            for (i in 0 until shown) {
                val p = chart.getPixelForValues(set.entries[i].x, set.entries[i].y * animator.phaseY, set.axisDependency)
                if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
            }
            linePaint.color = set.color
            c.drawPath(path, linePaint)
        }
    }
}
