/*
 * Shows a battery-status card with a header and five labelled progress bars: four
 * battery-percentage bands and a charging count, all measured against one shared total. The view
 * starts with its loading layout showing. setData hides that layout, keeps the bean in widgetData
 * and fills the bars from the bean's chartData. The retry button calls the inherited onRetryClick
 * so the owner can fetch again and then call setData.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.ElockBatteryStatusBinding
import app.map.BaseWidgetView
import welratec.trakzee.models.ElockBatteryStatusBean

class BatteryStatusWidget constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    private val binding = ElockBatteryStatusBinding.inflate(LayoutInflater.from(context))
    var widgetData: ElockBatteryStatusBean? = null

    init {
        addView(binding.root)
        showLoading()
        binding.layoutLoading.btnRetry.setOnClickListener {
            // Hidden and then shown again in the same handler, so the loading layout ends up
            // visible while the retry runs.
            binding.layoutLoading.root.visibility = View.GONE
            binding.layoutLoading.root.visibility = View.VISIBLE
            onRetryClick?.invoke()
        }
    }

    fun hideLoading() {
        binding.layoutLoading.root.visibility = View.GONE
    }

    fun showLoading() {
        binding.layoutLoading.root.visibility = View.VISIBLE
    }

    fun setData(elockModeBean: ElockBatteryStatusBean) {
        hideLoading()
        widgetData = elockModeBean
        binding.tvHeader.text = elockModeBean.widgetHeader
        try {
            val chartData = elockModeBean.chartData
            // When chartData is null, only the header changes and the bars keep whatever they
            // showed before.
            chartData?.apply {
                binding.tvBatteryPercentLabel.text = batteryPercentLabel
                binding.progress0To25.let {
                    // Every band uses the same total as max, so a band's share is progress/total;
                    // for example 12 of 48 fills a quarter of the bar.
                    it.max = total
                    it.progress = percentage0To25
                    it.labelText = percentage0To25.toString()
                }
                binding.progress25To50.let {
                    it.max = total
                    it.progress = percentage25To50
                    it.labelText = percentage25To50.toString()
                }
                binding.progress50To75.let {
                    it.max = total
                    it.progress = percentage50To75
                    it.labelText = percentage50To75.toString()
                }
                binding.progress75To100.let {
                    it.max = total
                    it.progress = percentage75To100
                    it.labelText = percentage75To100.toString()
                }
                binding.progressCharging.let {
                    it.progress = charging
                    it.labelText = charging.toString()
                    it.max = total
                }
                binding.tvChargingLabel.text = chargingLabel
                binding.tvBatteryPercentLabel.text = batteryPercentLabel
            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed, so bars set before the failure keep their
            // new values and the rest keep their old ones.
            e.printStackTrace()
        }
    }
}
