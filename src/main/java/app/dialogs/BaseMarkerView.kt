package app.dialogs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.github.mikephil.charting.components.MarkerView

/**
 * Chart marker with a pointer image ([markerBitmap]) drawn centred below its layout, so the
 * bubble points at the selected value.
 */
open class BaseMarkerView(
    context: Context,
    layoutResource: Int,
    private val markerBitmap: Bitmap
) : MarkerView(context, layoutResource) {

    init {
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(maxOf(measuredWidth, markerBitmap.width), measuredHeight + markerBitmap.height)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.drawBitmap(
            markerBitmap,
            (width - markerBitmap.width) / 2f,
            (height - markerBitmap.height).toFloat(),
            null
        )
    }
}
