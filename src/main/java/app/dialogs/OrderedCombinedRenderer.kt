/*
 * Rebuilds a combined chart's sub-renderers in the chart's draw order, adding one renderer for
 * each chart type that currently has data. Renderers added later draw over earlier ones, so the
 * draw order decides layering. Line data is drawn by CombinedLineRenderer.
 */
package app.dialogs

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.renderer.BubbleChartRenderer
import com.github.mikephil.charting.renderer.CandleStickChartRenderer
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.ScatterChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class OrderedCombinedRenderer(
    combinedChart: CombinedChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : CombinedChartRenderer(combinedChart, animator, viewPortHandler) {

    public override fun createRenderers() {
        // Clearing first stops repeated calls from stacking duplicate renderers.
        mRenderers!!.clear()
        // When the chart reference yields null, the method returns and leaves the renderer list
        // empty.
        val chart = mChart.get() as CombinedChart?
        if (chart == null) return
        // A type listed in the draw order but holding null data is skipped, so the order [BAR,
        // LINE] with only line data gives a single line renderer.
        for (order in chart.drawOrder) {
            if (order == null) {
                continue
            }

            when (order) {
                CombinedChart.DrawOrder.BAR -> if (chart.barData != null)
                    mRenderers.add(BarChartRenderer(chart, mAnimator, mViewPortHandler))

                CombinedChart.DrawOrder.LINE -> if (chart.lineData != null) mRenderers.add(
                    CombinedLineRenderer(chart, mAnimator, mViewPortHandler)
                )

                CombinedChart.DrawOrder.CANDLE -> if (chart.candleData != null) mRenderers.add(
                    CandleStickChartRenderer(
                        chart,
                        mAnimator,
                        mViewPortHandler
                    )
                )

                CombinedChart.DrawOrder.SCATTER -> if (chart.scatterData != null) mRenderers.add(
                    ScatterChartRenderer(chart, mAnimator, mViewPortHandler)
                )

                CombinedChart.DrawOrder.BUBBLE -> if (chart.bubbleData != null) mRenderers.add(
                    BubbleChartRenderer(chart, mAnimator, mViewPortHandler)
                )
            }
        }
    }
}
