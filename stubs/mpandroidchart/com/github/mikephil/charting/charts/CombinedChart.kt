// Stand-in for MPAndroidChart's CombinedChart: bar, bubble, line, candle and scatter data on one pair of axes, drawn in draw order.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BubbleData
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.renderer.CombinedChartRenderer

/** The bars are the chart's [data]; taps select bars. */
class CombinedChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BarChart(context, attrs) {

    enum class DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    /** Kinds drawn later paint over earlier ones. */
    var drawOrder: Array<DrawOrder> = arrayOf(DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER)

    /**
     * In this stub the bars come straight from the chart's own data, with the other kinds in
     * separate properties. In MPAndroidChart, a CombinedChart's data is a single CombinedData, and
     * bar, line, candle, scatter and bubble data are all read from it.
     */
    val barData: BarData? get() = data
    var lineData: LineData? = null
        set(value) { field = value; invalidate() }
    var candleData: CandleData? = null
        set(value) { field = value; invalidate() }
    var scatterData: ScatterData? = null
        set(value) { field = value; invalidate() }
    var bubbleData: BubbleData? = null
        set(value) { field = value; invalidate() }

    var combinedRenderer: CombinedChartRenderer = CombinedChartRenderer(this, animator, viewPortHandler)

    override fun hasData(): Boolean =
        barData != null || lineData != null || candleData != null || scatterData != null || bubbleData != null

    override fun plottedValues(): List<Triple<Float, Float, YAxis.AxisDependency>> {
        val values = ArrayList(super.plottedValues())
        lineData?.dataSets?.forEach { set -> set.entries.forEach { values.add(Triple(it.x, it.y, set.axisDependency)) } }
        scatterData?.dataSets?.forEach { set -> set.entries.forEach { values.add(Triple(it.x, it.y, set.axisDependency)) } }
        bubbleData?.dataSets?.forEach { set -> set.entries.forEach { values.add(Triple(it.x, it.y, set.axisDependency)) } }
        candleData?.dataSets?.forEach { set ->
            set.entries.forEach {
                values.add(Triple(it.x, it.high, set.axisDependency))
                values.add(Triple(it.x, it.low, set.axisDependency))
            }
        }
        return values
    }

    override fun render(canvas: Canvas) {
        combinedRenderer.createRenderers()
        combinedRenderer.drawData(canvas)
        combinedRenderer.drawHighlighted(canvas, highlighted)
        combinedRenderer.drawValues(canvas)
    }
}
