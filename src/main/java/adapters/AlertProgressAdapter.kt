/*
 * Shows each item as a row with its name, its value truncated to a whole number, and a progress
 * bar scaled against one shared maximum. The caller sets the maximum and the alert type through
 * the two setters, and every row reads both when it is bound, so they should be set before items
 * are bound. The alert type only chooses which progress drawable the bar uses.
 */
package adapters

import app.report.*
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayObjectWithMoreAlertItemBinding
import com.welratec.trakzeelocal.R
import kotlin.math.roundToInt
import welratec.trakzee.models.MoreObjectAlertItem

class AlertProgressAdapter : BaseRecyclerAdapter<MoreObjectAlertItem, LayObjectWithMoreAlertItemBinding>(LayObjectWithMoreAlertItemBinding::inflate) {

    /**
     * Zero means no maximum is set, and bindItem then shows an empty bar instead of dividing by
     * zero.
     */
    private var maxValue: Double = 0.0

    private var alertType: Int = 18

    fun setMaxValue(maxValue: Double) {
        this.maxValue = maxValue
    }

    fun setAlertType(alertType: Int) {
        this.alertType = alertType
    }

    private fun getAlertDrawable(alertType: Int): Drawable? {
        // Codes that are not listed fall back to the default horizontal chart drawable.
        val drawableResource = when (alertType) {
            18 -> R.drawable.progress_more_object_with_alert
            17 -> R.drawable.progress_device_object_with_alert
            27 -> R.drawable.progress_model_wise_device
            30 -> R.drawable.progress_inactive_device
            29 -> R.drawable.progress_object_type
            39 -> R.drawable.progress_device_vs_project
            42 -> R.drawable.progress_cost_distribution
            87 -> R.drawable.progress_soc
            121 -> R.drawable.progress_adas_event
            122 -> R.drawable.progress_dms_event
            else -> R.drawable.progress_horizontal_default_chart
        }
        return ContextCompat.getDrawable(context2, drawableResource)
    }

    override fun bindItem(binding: LayObjectWithMoreAlertItemBinding, item: MoreObjectAlertItem, position: Int) {
        binding.apply {
            tvTitle.text = item.vehicleName
            tvValue.text = item.value.toInt().toString()
            progressBar.progressDrawable = getAlertDrawable(alertType)
            val iszero = maxValue == 0.0
            // The bar shows the value as a rounded percentage of the maximum: a value of 37.0 with
            // a maximum of 80.0 gives 46.25, which is shown as 46.
            progressBar.progress = if (iszero) 0 else ((item.value / maxValue) * 100).roundToInt()
        }
    }

}
