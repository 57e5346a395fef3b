package dashboard.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Horizontal progress bar with [labelText] (the count the bar shows) written beside its right end.
 */
class LabelProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.RIGHT
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    init {
        // The bar stops short of the label's room at the right end, so the count stands beside it.
        setPadding(paddingLeft, paddingTop, paddingRight + labelPaint.measureText(" 0000").toInt(), paddingBottom)
    }

    var labelText: String = ""
        set(value) {
            field = value
            invalidate()
        }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f
        canvas.drawText(labelText, width.toFloat(), y, labelPaint)
    }
}
