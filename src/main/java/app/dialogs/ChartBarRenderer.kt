package app.dialogs

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * A [CustomBarChartRenderer] whose corner radius (dp) is given when it is made.
 */
class ChartBarRenderer(
    chart: BarChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler,
    radius: Int
) : CustomBarChartRenderer(chart, animator, viewPortHandler) {

    init {
        setRadius(radius)
    }
}
