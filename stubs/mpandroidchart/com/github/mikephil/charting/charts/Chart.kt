// Stand-in for MPAndroidChart's Chart: the base chart view (data, tap selection, marker, animation, no-data text).
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.ViewPortHandler

abstract class Chart<T : Any>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    val viewPortHandler = ViewPortHandler()
    val animator = ChartAnimator { postInvalidateOnAnimation() }

    var data: T? = null
        set(value) {
            field = value
            highlighted = null
            invalidate()
        }

    /** Drawn at the selected value. */
    var marker: MarkerView? = null

    @set:JvmName("setHighlightPerTapEnabledProperty")
    var isHighlightPerTapEnabled = true

    /** The selected value, or null. */
    protected var highlighted: Highlight? = null
    private var touchEnabled = true
    private var selectionListener: OnChartValueSelectedListener? = null
    private var noDataText = "No chart data available."
    private val noDataPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(247, 189, 51)
        textAlign = Paint.Align.CENTER
    }

    /** Space kept free around the chart, in dp. */
    protected val extraOffsets = RectF()
    protected val density = resources.displayMetrics.density

    fun setHighlightPerTapEnabled(enabled: Boolean) {
        isHighlightPerTapEnabled = enabled
    }

    fun setNoDataText(text: String) {
        noDataText = text
    }

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraOffsets.set(left, top, right, bottom)
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener) {
        selectionListener = l
    }

    /** Removes the data, so the chart shows its no-data text. */
    fun clear() {
        data = null
    }

    fun animateXY(durationMillisX: Int, durationMillisY: Int) {
        animator.animateXY(durationMillisX, durationMillisY)
    }

    /** Whether there is anything to draw (else the no-data text shows). */
    protected open fun hasData(): Boolean = data != null

    /** Draws the data; called only when there is data. */
    protected abstract fun drawData(canvas: Canvas)

    /** The value under a tap at (x, y) in pixels, or null. */
    protected abstract fun getHighlightByTouchPoint(x: Float, y: Float): Highlight?

    abstract fun getEntryForHighlight(h: Highlight): Entry?

    /** Where the marker of [h] points, in pixels. */
    protected abstract fun getMarkerPosition(h: Highlight): MPPointF

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!hasData()) {
            if (noDataText.isNotEmpty()) {
                noDataPaint.textSize = 12f * density
                canvas.drawText(noDataText, width / 2f, height / 2f, noDataPaint)
            }
            return
        }
        drawData(canvas)
        val h = highlighted ?: return
        val m = marker ?: return
        val e = getEntryForHighlight(h) ?: return
        m.refreshContent(e, h)
        val position = getMarkerPosition(h)
        m.draw(canvas, position.x, position.y)
    }

    /** A tap selects the value under it (a second tap on it clears the selection) and tells the listener. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || !hasData()) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            if (isHighlightPerTapEnabled) {
                val h = getHighlightByTouchPoint(event.x, event.y)
                highlighted = if (h == null || h.equalTo(highlighted)) null else h
                val e = highlighted?.let { getEntryForHighlight(it) }
                if (e != null) selectionListener?.onValueSelected(e, highlighted) else selectionListener?.onNothingSelected()
                invalidate()
            }
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
