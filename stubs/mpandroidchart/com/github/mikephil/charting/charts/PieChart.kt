// Stand-in for MPAndroidChart's PieChart: draws a pie (or donut with centre text) of one data set's slices.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<PieData>(context, attrs) {

    /** Angle of the first slice's start, in degrees clockwise from 3 o'clock. */
    var rotationAngle = 270f

    /** Turning the pie by dragging; this stand-in does not turn it, so the setting is only kept. */
    var isRotationEnabled = true
    var isDrawHoleEnabled = true

    /** Hole radius, in percent of the pie radius. */
    var holeRadius = 50f
    var centerText: CharSequence = ""

    private var drawCenterText = true
    private var drawEntryLabels = true
    private var drawSlicesUnderHole = false
    private var transparentCircleRadius = 55f
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val transparentCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; alpha = 105 }
    private val slicePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val entryLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 13f * density
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val centerTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12f * density }
    private val valueFormatter = object : ValueFormatter() {}
    private val circleBox = RectF()

    fun setDrawCenterText(enabled: Boolean) {
        drawCenterText = enabled
    }

    fun setDrawEntryLabels(enabled: Boolean) {
        drawEntryLabels = enabled
    }

    fun setDrawSlicesUnderHole(enabled: Boolean) {
        drawSlicesUnderHole = enabled
    }

    fun setEntryLabelColor(color: Int) {
        entryLabelPaint.color = color
    }

    /** In dp. */
    fun setEntryLabelTextSize(size: Float) {
        entryLabelPaint.textSize = size * density
    }

    fun setHoleColor(color: Int) {
        holePaint.color = color
    }

    fun setTransparentCircleColor(color: Int) {
        val alpha = transparentCirclePaint.alpha
        transparentCirclePaint.color = color
        transparentCirclePaint.alpha = alpha
    }

    fun setTransparentCircleAlpha(alpha: Int) {
        transparentCirclePaint.alpha = alpha
    }

    /**
     * This stub uses a fixed 6 dp for every pie. In MPAndroidChart, the highlight shift is a
     * setting of the PieDataSet (setSelectionShift).
     */
    private val selectionShift get() = 6f * density

    private fun radius(): Float {
        val w = width - (extraOffsets.left + extraOffsets.right) * density
        val h = height - (extraOffsets.top + extraOffsets.bottom) * density
        return maxOf(0f, minOf(w, h) / 2f - selectionShift)
    }

    private fun centerX() = extraOffsets.left * density + (width - (extraOffsets.left + extraOffsets.right) * density) / 2f
    private fun centerY() = extraOffsets.top * density + (height - (extraOffsets.top + extraOffsets.bottom) * density) / 2f
    private fun holeRadiusPx() = if (isDrawHoleEnabled) radius() * holeRadius / 100f else 0f

    /** Sweep of each slice in degrees, the whole pie scaled by the animator's y phase. */
    private fun sweeps(): List<Float> {
        val entries = data?.dataSet?.entries ?: return emptyList()
        val total = entries.sumOf { abs(it.y).toDouble() }.toFloat()
        return entries.map { if (total > 0f) abs(it.y) / total * 360f * animator.phaseY else 0f }
    }

    override fun drawData(canvas: Canvas) {
        val set = data?.dataSet ?: return
        val cx = centerX()
        val cy = centerY()
        val r = radius()
        val holeR = holeRadiusPx()
        var angle = rotationAngle
        sweeps().forEachIndexed { i, sweep ->
            val sliceR = if (highlighted?.x?.toInt() == i) r + selectionShift else r
            slicePaint.color = set.getColor(i)
            canvas.drawPath(slicePath(cx, cy, sliceR, if (drawSlicesUnderHole) 0f else holeR, angle, sweep), slicePaint)
            angle += sweep
        }
        if (isDrawHoleEnabled) {
            val transparentR = r * transparentCircleRadius / 100f
            if (transparentR > holeR) canvas.drawCircle(cx, cy, transparentR, transparentCirclePaint)
            canvas.drawCircle(cx, cy, holeR, holePaint)
        }
        drawTexts(canvas, cx, cy, r, holeR)
        if (drawCenterText && isDrawHoleEnabled && centerText.isNotEmpty() && holeR > 0f) {
            val textWidth = (holeR * 1.4f).toInt()
            val layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length, centerTextPaint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build()
            canvas.save()
            canvas.translate(cx - textWidth / 2f, cy - layout.height / 2f)
            layout.draw(canvas)
            canvas.restore()
        }
    }

    /** A wedge from [startAngle] over [sweep] degrees; a ring segment when [innerR] > 0. */
    private fun slicePath(cx: Float, cy: Float, outerR: Float, innerR: Float, startAngle: Float, sweep: Float): Path {
        val path = Path()
        circleBox.set(cx - outerR, cy - outerR, cx + outerR, cy + outerR)
        if (sweep >= 360f) path.addOval(circleBox, Path.Direction.CW) else path.arcTo(circleBox, startAngle, sweep, true)
        if (innerR > 0f) {
            circleBox.set(cx - innerR, cy - innerR, cx + innerR, cy + innerR)
            if (sweep >= 360f) {
                path.addOval(circleBox, Path.Direction.CCW)
            } else {
                path.arcTo(circleBox, startAngle + sweep, -sweep)
            }
        } else if (sweep < 360f) {
            path.lineTo(cx, cy)
        }
        path.close()
        return path
    }

    /** Entry labels and values in the middle of each slice (between hole and rim). */
    private fun drawTexts(canvas: Canvas, cx: Float, cy: Float, r: Float, holeR: Float) {
        val set = data?.dataSet ?: return
        if (!drawEntryLabels && !set.isDrawValuesEnabled) return
        valuePaint.color = set.valueTextColor
        valuePaint.textSize = set.valueTextSize * density
        val textR = if (holeR > 0f) (r + holeR) / 2f else r * 0.7f
        var angle = rotationAngle
        sweeps().forEachIndexed { i, sweep ->
            val mid = Math.toRadians((angle + sweep / 2f).toDouble())
            val x = cx + textR * cos(mid).toFloat()
            var y = cy + textR * sin(mid).toFloat()
            val e = set.entries[i]
            // Here the entry label is drawn at the slice point and the value one line below it.
            // MPAndroidChart does the reverse: the value goes at the slice point and the entry
            // label one line beneath.
            if (drawEntryLabels) {
                canvas.drawText(e.label, x, y, entryLabelPaint)
                y += entryLabelPaint.textSize
            }
            // Values always go through the default formatter here, so the data set cannot change
            // how they read. MPAndroidChart formats them with the data set's own value formatter.
            if (set.isDrawValuesEnabled) canvas.drawText(valueFormatter.getFormattedValue(e.y), x, y, valuePaint)
            angle += sweep
        }
    }

    /** The slice under the tap, by its angle from the centre; none in the hole or outside the pie. */
    override fun getHighlightByTouchPoint(x: Float, y: Float): Highlight? {
        val set = data?.dataSet ?: return null
        val distance = hypot(x - centerX(), y - centerY())
        if (distance > radius() + selectionShift || distance < holeRadiusPx()) return null
        val touchAngle = Math.toDegrees(atan2((y - centerY()).toDouble(), (x - centerX()).toDouble())).toFloat()
        var angle = ((touchAngle - rotationAngle) % 360f + 360f) % 360f
        sweeps().forEachIndexed { i, sweep ->
            if (angle < sweep) {
                return if (set.isHighlightEnabled) Highlight(i.toFloat(), set.entries[i].y, 0) else null
            }
            angle -= sweep
        }
        return null
    }

    override fun getEntryForHighlight(h: Highlight): Entry? = data?.dataSet?.entries?.getOrNull(h.x.toInt())

    override fun getMarkerPosition(h: Highlight): MPPointF {
        val sweeps = sweeps()
        val i = h.x.toInt()
        val mid = Math.toRadians((rotationAngle + sweeps.take(i).sum() + (sweeps.getOrNull(i) ?: 0f) / 2f).toDouble())
        // This stub always places the marker at 0.7 of the radius. MPAndroidChart places it midway
        // across the ring when the hole is drawn.
        val r = radius() * 0.7f
        return MPPointF(centerX() + r * cos(mid).toFloat(), centerY() + r * sin(mid).toFloat())
    }
}
