// Stand-in for MPAndroidChart's BarChart: draws bar data sets against an x axis and a left and right value axis.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import kotlin.math.abs

open class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<BarData>(context, attrs) {

    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)

    @set:JvmName("setRendererProperty")
    var renderer = BarChartRenderer(this, animator, viewPortHandler)

    /** Zoom settings; this stand-in does not zoom, so they are only kept. */
    @set:JvmName("setDoubleTapToZoomEnabledProperty")
    var isDoubleTapToZoomEnabled = true
    @set:JvmName("setScaleXEnabledProperty")
    var isScaleXEnabled = true
    @set:JvmName("setScaleYEnabledProperty")
    var isScaleYEnabled = true
    var isPinchZoomEnabled = false
        private set

    var isDrawBarShadowEnabled = false
        private set

    private var xMin = 0f
    private var xMax = 1f
    private val yRanges = HashMap<YAxis.AxisDependency, Pair<Float, Float>>()
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint().apply { style = Paint.Style.STROKE }

    fun setRenderer(renderer: BarChartRenderer) {
        this.renderer = renderer
    }

    fun setDoubleTapToZoomEnabled(enabled: Boolean) {
        isDoubleTapToZoomEnabled = enabled
    }

    fun setScaleXEnabled(enabled: Boolean) {
        isScaleXEnabled = enabled
    }

    fun setScaleYEnabled(enabled: Boolean) {
        isScaleYEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        isPinchZoomEnabled = enabled
    }

    fun setDrawBarShadow(enabled: Boolean) {
        isDrawBarShadowEnabled = enabled
    }

    /**
     * Places the bars of each x index side by side: group i starts at fromX + i × group width, where
     * the group width is the data sets' bars and bar spaces plus [groupSpace]. Changes the entries' x.
     */
    fun groupBars(fromX: Float, groupSpace: Float, barSpace: Float) {
        val data = data ?: return
        val sets = data.dataSets
        val groupWidth = (data.barWidth + barSpace) * sets.size + groupSpace
        val groups = sets.maxOfOrNull { it.entries.size } ?: 0
        for (i in 0 until groups) {
            var x = fromX + i * groupWidth + groupSpace / 2f
            for (set in sets) {
                x += barSpace / 2f
                set.entries.getOrNull(i)?.x = x + data.barWidth / 2f
                x += data.barWidth + barSpace / 2f
            }
        }
        invalidate()
    }

    fun getAxis(axis: YAxis.AxisDependency): YAxis = if (axis == YAxis.AxisDependency.LEFT) axisLeft else axisRight

    /** Pixel position of value (x, y) read on [axis]. */
    fun getPixelForValues(x: Float, y: Float, axis: YAxis.AxisDependency): MPPointF {
        // The result is a new MPPointF based on the ranges fitted at the last draw, with x and y
        // both taken as 0 to 1 before any draw; MPAndroidChart's BarChart returns an MPPointD from
        // the axis's transformer.
        val content = viewPortHandler.contentRect
        val (min, max) = yRanges[axis] ?: (0f to 1f)
        return MPPointF(
            content.left + (x - xMin) / (xMax - xMin) * content.width(),
            content.bottom - (y - min) / (max - min) * content.height()
        )
    }

    /** The rectangle of bar [e] of [set], its height scaled by [phaseY]. */
    fun getBarBounds(e: BarEntry, set: IBarDataSet, phaseY: Float): RectF {
        val half = (data?.barWidth ?: 0f) / 2f
        val base = getPixelForValues(e.x - half, 0f.coerceAtLeast(yRanges[set.axisDependency]?.first ?: 0f), set.axisDependency)
        val top = getPixelForValues(e.x + half, e.y * phaseY, set.axisDependency)
        return RectF(base.x, minOf(base.y, top.y), top.x, maxOf(base.y, top.y))
    }

    override fun drawData(canvas: Canvas) {
        if (!fitRanges(plottedValues(), (data?.barWidth ?: 0f) / 2f)) return
        layoutContent()
        drawAxes(canvas)
        render(canvas)
    }

    /** Each value the chart plots: its x, its y and the axis it is read on. */
    protected open fun plottedValues(): List<Triple<Float, Float, YAxis.AxisDependency>> =
        data?.dataSets.orEmpty().flatMap { set -> set.entries.map { Triple(it.x, it.y, set.axisDependency) } }

    protected open fun render(canvas: Canvas) {
        renderer.drawData(canvas)
        renderer.drawHighlighted(canvas, highlighted)
        renderer.drawValues(canvas)
    }

    /** Fits the x range (widened by [xPad] each side) and each value axis's range to [values]; false when there are none. */
    private fun fitRanges(values: List<Triple<Float, Float, YAxis.AxisDependency>>, xPad: Float): Boolean {
        if (values.isEmpty()) return false
        xMin = values.minOf { it.first } - xPad
        xMax = values.maxOf { it.first } + xPad
        for (axis in listOf(axisLeft, axisRight)) {
            val own = values.filter { it.third == axis.axisDependency }.ifEmpty { values }
            val min = axis.minimumFor(own.minOf { it.second })
            var max = own.maxOf { it.second }
            max += (max - min) * 0.1f
            yRanges[axis.axisDependency] = min to (if (max > min) max else min + 1f)
        }
        return true
    }

    /** Content area: the view less the extra offsets, the value axes' label columns and the x labels' row. */
    private fun layoutContent() {
        val left = extraOffsets.left * density + columnWidth(axisLeft)
        val right = width - extraOffsets.right * density - columnWidth(axisRight)
        var top = extraOffsets.top * density + 8f * density
        var bottom = height - extraOffsets.bottom * density
        if (xAxis.isEnabled) {
            val row = xAxis.textSize * density + xAxis.yOffset * density
            if (xAxis.position == XAxis.XAxisPosition.BOTTOM) bottom -= row else top += row
        }
        viewPortHandler.contentRect.set(left, top, maxOf(left + 1f, right), maxOf(top + 1f, bottom))
    }

    private fun columnWidth(axis: YAxis): Float {
        if (!axis.isEnabled) return 0f
        val (min, max) = yRanges[axis.axisDependency] ?: return 0f
        stylePaint(axis)
        val widest = axis.labelValues(min, max).maxOfOrNull { labelPaint.measureText(axis.getFormattedLabel(it)) } ?: 0f
        return maxOf(axis.minWidth * density, widest + axis.xOffset * density)
    }

    private fun stylePaint(axis: AxisBase) {
        labelPaint.color = axis.textColor
        labelPaint.textSize = axis.textSize * density
    }

    private fun drawAxes(canvas: Canvas) {
        val content = viewPortHandler.contentRect
        linePaint.strokeWidth = density
        if (xAxis.isEnabled) {
            stylePaint(xAxis)
            labelPaint.textAlign = Paint.Align.CENTER
            val atBottom = xAxis.position == XAxis.XAxisPosition.BOTTOM
            val textY = if (atBottom) content.bottom + xAxis.yOffset * density + labelPaint.textSize
            else content.top - xAxis.yOffset * density
            for (x in xAxis.labelValues(xMin, xMax)) {
                val px = getPixelForValues(x, 0f, YAxis.AxisDependency.LEFT).x
                if (xAxis.isDrawGridLinesEnabled) {
                    linePaint.color = xAxis.gridColor
                    canvas.drawLine(px, content.top, px, content.bottom, linePaint)
                }
                canvas.drawText(xAxis.getFormattedLabel(x), px, textY, labelPaint)
            }
            linePaint.color = xAxis.axisLineColor
            val lineY = if (atBottom) content.bottom else content.top
            canvas.drawLine(content.left, lineY, content.right, lineY, linePaint)
        }
        for (axis in listOf(axisLeft, axisRight)) {
            if (!axis.isEnabled) continue
            val (min, max) = yRanges[axis.axisDependency] ?: continue
            val onLeft = axis.axisDependency == YAxis.AxisDependency.LEFT
            stylePaint(axis)
            labelPaint.textAlign = if (onLeft) Paint.Align.RIGHT else Paint.Align.LEFT
            val lineX = if (onLeft) content.left else content.right
            val textX = if (onLeft) lineX - axis.xOffset * density else lineX + axis.xOffset * density
            for (y in axis.labelValues(min, max)) {
                val py = getPixelForValues(0f, y, axis.axisDependency).y
                if (axis.isDrawGridLinesEnabled) {
                    linePaint.color = axis.gridColor
                    canvas.drawLine(content.left, py, content.right, py, linePaint)
                }
                canvas.drawText(axis.getFormattedLabel(y), textX, py + labelPaint.textSize / 3f, labelPaint)
            }
            linePaint.color = axis.axisLineColor
            canvas.drawLine(lineX, content.top, lineX, content.bottom, linePaint)
        }
    }

    /** The bar whose x span holds the tapped x, in a data set that may be highlighted. */
    override fun getHighlightByTouchPoint(x: Float, y: Float): Highlight? {
        val data = data ?: return null
        val content = viewPortHandler.contentRect
        if (!content.contains(x, y)) return null
        val xValue = xMin + (x - content.left) / content.width() * (xMax - xMin)
        data.dataSets.forEachIndexed { index, set ->
            if (!set.isHighlightEnabled) return@forEachIndexed
            val e = set.entries.firstOrNull { abs(it.x - xValue) <= data.barWidth / 2f }
            if (e != null) return Highlight(e.x, e.y, index)
        }
        return null
    }

    override fun getEntryForHighlight(h: Highlight): Entry? =
        data?.dataSets?.getOrNull(h.dataSetIndex)?.entries?.firstOrNull { it.x == h.x }

    override fun getMarkerPosition(h: Highlight): MPPointF {
        val set = data?.dataSets?.getOrNull(h.dataSetIndex)
        return getPixelForValues(h.x, h.y, set?.axisDependency ?: YAxis.AxisDependency.LEFT)
    }
}
