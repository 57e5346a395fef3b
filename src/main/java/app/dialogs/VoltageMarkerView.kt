/*
 * A chart marker for a highlighted point that shows the entry's x as RPM, its y as voltage and the
 * time from the entry's attached ReportGraphData. The marker is positioned centred above the
 * point.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import app.layout.binding.VoltageMarkerBinding
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AlternateVoltageDetailModel

@SuppressLint("ViewConstructor")
class VoltageMarkerView(
    context: Context,
    layoutResource: Int,
    selectedOperationIcon: Bitmap,
    hourlyXAxisLabelCount: Int,
    xAxisFixedLabelCount: Int
) : BaseMarkerView(
    context,
    layoutResource,
    selectedOperationIcon
) {

    override fun refreshContent(e: Entry, highlight: Highlight) {
        // Any failure, such as the entry's data not being a ReportGraphData, is caught and
        // printed, and the base refresh is then skipped.
        try {
            // The marker layout's root is its first child and is bound here to reach the text
            // views.
            val binding2 = VoltageMarkerBinding.bind(getChildAt(0))
            binding2.tvRpmLabel.setText(context.getString(R.string.rpm)+" :")
            binding2.tvVoltageLabel.setText(context.getString(R.string.voltage))
            val selected_MARKER_DATA: AlternateVoltageDetailModel.ReportGraphData =
                e.getData() as AlternateVoltageDetailModel.ReportGraphData
            binding2.tvRpm.setText(e.x.toString())
            binding2.tvVoltage.setText(e.y.toString())
            binding2.tvTime.setText(selected_MARKER_DATA.time)
            super.refreshContent(e, highlight)
            invalidate()
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    /**
     * The offset is minus half the width and minus the full height, so a 200×80 marker shifts by
     * (-100, -80) and sits centred above the point.
     */
    override fun getOffset(): MPPointF {
        return MPPointF(((-(getWidth() / 2)).toFloat()), ((-getHeight()).toFloat()))
    }

}
