/*
 * Rounds each bar by drawing its rectangle with drawRoundRect; setRadius takes dp and stores
 * pixels using the chart's screen density, and the radius stays 0 (square corners) until setRadius
 * is called.
 */
package app.dialogs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Bar renderer that draws every bar (and its shadow) with rounded corners of [setRadius] dp.
 */
open class CustomBarChartRenderer(
    private val chart: BarChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    private var radius = 0f

    fun setRadius(radius: Int) {
        // Stored in pixels, for example 4 dp on a density-2.0 screen gives 8 px.
        this.radius = radius * chart.resources.displayMetrics.density
    }

    override fun drawBar(c: Canvas, bar: RectF, paint: Paint) {
        c.drawRoundRect(bar, radius, radius, paint)
    }
}
