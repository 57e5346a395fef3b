/*
 * Single-figure stats card built directly on FrameLayout, so it declares its own onRetryClick and
 * keeps the last bean in widgetData. setData hides the loader, writes value, unit and up to three
 * extra lines, and makes the card clickable for routing when an entry allows it.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.layout.binding.StatsWidgetBinding
import welratec.trakzee.models.WidgetBean
import app.utils.AppUtils

class StatsWidgetView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = StatsWidgetBinding.inflate(LayoutInflater.from(context))
    /**
     * The retry button calls this with the constant 11.
     */
    var onRetryClick: ((Int) -> Unit)? = null

    init {
        addView(binding.root)
        binding.loader.root.visibility = View.VISIBLE
        binding.loader.retryButton.setOnClickListener(::onRetryClicked)
    }

    private fun onRetryClicked(view: View) {
        binding.loader.errorView.visibility = View.GONE
        binding.loader.progressBar.visibility = View.VISIBLE
        onRetryClick?.invoke(11)
    }

    var widgetData: WidgetBean? = null

    fun hideLoader(){
        binding.loader.root.visibility = View.GONE
    }

    fun setData(widgetBean: WidgetBean) {
        hideLoader()
        this.widgetData = widgetBean
        binding.headerText.text = widgetBean.widgetHeader
        (0..widgetBean.widgetData.size - 1).forEach { i ->
            val currentWidgetData = widgetBean.widgetData[i]
            binding.valueText.text = currentWidgetData.value
            binding.unitText.text = currentWidgetData.unit
            (0..currentWidgetData.extraValue.size - 1).forEach { j ->
                when (j) {
                    0 -> binding.firstExtra.text = currentWidgetData.extraValue[j]
                    1 -> binding.secondExtra.text = currentWidgetData.extraValue[j]
                    2 -> binding.thirdExtra.text = currentWidgetData.extraValue[j]
                }
            }
            // Each clickable entry replaces the listener, so the last clickable entry decides the
            // routing. Non-clickable entries leave any earlier listener in place.
            if (currentWidgetData.isClickable) {
                binding.widgetLayout.setOnClickListener {
                    AppUtils.onClickAnalyticsWithScreenRouting(context, currentWidgetData.table, currentWidgetData.value)
                }
            }
        }
    }
}
