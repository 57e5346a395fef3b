// Stand-in for MPAndroidChart's CombinedChartRenderer: paints a combined chart's kinds of data, one renderer each, in draw order.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.ViewPortHandler
import java.lang.ref.WeakReference

open class CombinedChartRenderer(
    chart: CombinedChart,
    protected val mAnimator: ChartAnimator,
    protected val mViewPortHandler: ViewPortHandler
) : DataRenderer() {
    protected val mRenderers: MutableList<DataRenderer> = ArrayList()
    protected val mChart: WeakReference<Chart<*>> = WeakReference(chart)

    /** One renderer for each kind of data the chart holds, in the chart's draw order; the chart calls this before each draw. */
    open fun createRenderers() {
        mRenderers.clear()
        val chart = mChart.get() as CombinedChart? ?: return
        for (order in chart.drawOrder) {
            when (order) {
                CombinedChart.DrawOrder.BAR -> if (chart.barData != null) mRenderers.add(BarChartRenderer(chart, mAnimator, mViewPortHandler))
                CombinedChart.DrawOrder.BUBBLE -> if (chart.bubbleData != null) mRenderers.add(BubbleChartRenderer(chart, mAnimator, mViewPortHandler))
                CombinedChart.DrawOrder.LINE -> if (chart.lineData != null) mRenderers.add(LineChartRenderer(chart, mAnimator, mViewPortHandler))
                CombinedChart.DrawOrder.CANDLE -> if (chart.candleData != null) mRenderers.add(CandleStickChartRenderer(chart, mAnimator, mViewPortHandler))
                CombinedChart.DrawOrder.SCATTER -> if (chart.scatterData != null) mRenderers.add(ScatterChartRenderer(chart, mAnimator, mViewPortHandler))
            }
        }
    }

    override fun drawData(c: Canvas) = mRenderers.forEach { it.drawData(c) }

    /**
     * Every renderer gets the same highlight. MPAndroidChart's version gives each renderer only
     * the highlights whose data index points at its own data.
     */
    override fun drawHighlighted(c: Canvas, h: Highlight?) = mRenderers.forEach { it.drawHighlighted(c, h) }

    override fun drawValues(c: Canvas) = mRenderers.forEach { it.drawValues(c) }
}
