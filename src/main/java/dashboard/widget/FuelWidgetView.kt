/*
 * Dashboard card that shows up to two fuel figures from a WidgetBean, each as a translated label,
 * "value unit" text and an optional extra line. The loader is shown at construction. setData fills
 * the card and hides the loader. The retry button switches the loader back to its spinner and
 * calls onRetryClick. A filter chip appears only when setFilterSelection reports an applied
 * filter, and tapping it reopens filter selection at the stored index through the callback from
 * the secondary constructor.
 */
package dashboard.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.FuelWidgetBinding
import app.map.BaseWidgetView2
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.WidgetBean
import app.utils.AnalyticsTracker
import app.utils.AppUtils

class FuelWidgetView(context: Context, attrs: AttributeSet? = null) : BaseWidgetView2(context,attrs) {

    /**
     * Declared before the init block so it is already inflated when init adds its root, since
     * Kotlin runs initializers and init blocks in source order.
     */
    private val binding = FuelWidgetBinding.inflate(LayoutInflater.from(context))
    private var filterCallback: FilterSelectionCallback? = null
    private var filterIndex = 0

    /**
     * The callback is assigned after init has run, which works because onFilterClicked reads it
     * only at tap time. With the primary constructor it stays null and chip taps do nothing.
     */
    constructor(context: Context, openFilterSelectionCallback: FilterSelectionCallback) : this(
        context) {
        filterCallback = openFilterSelectionCallback
    }

    init {
        addView(binding.root)
        showLoader()
        binding.loader.retryButton.setOnClickListener(::onRetryClicked)
        binding.filterSelection.setOnClickListener(::onFilterClicked)
    }

    /**
     * Swaps the error view for the spinner inside the loader, which stays visible until the next
     * setData hides it.
     */
    private fun onRetryClicked(view: View) {
        binding.loader.errorView.visibility = View.GONE
        binding.loader.progressBar.visibility = View.VISIBLE
        onRetryClick?.invoke(13)
    }

    private fun onFilterClicked(view: View) {
        filterCallback?.openFilterSelection(filterIndex)
    }

    /**
     * Only entries 0 and 1 are drawn, but every pass replaces the detail click listener, so the
     * last entry is the one routed. With three entries, a tap routes with entry 2's table and
     * value. An empty list still hides the loader and sets the header, but it installs no
     * listener.
     */
    override fun setData(widgetBean: WidgetBean) {
        setWidgetData(widgetBean)
        hideLoader()
        binding.headerText.text = widgetBean.widgetHeader
        (0..widgetBean.widgetData.size - 1).forEach { i ->
            val widgetData = widgetBean.widgetData[i]
            if (i == 0) {
                widgetData.apply {
                    // Each label is translated separately and the results are joined with single
                    // spaces. An empty list leaves whatever label text was there before.
                    if (labels.isNotEmpty()) {
                        val labelsTranslated = mutableListOf<String>()
                        labels.forEach {
                          labelsTranslated.add(AppUtils.getLabelFromMemory("3015", it))
                        }
                        binding.firstLabel.text = TextUtils.join(" ", labelsTranslated)
                    }
                    binding.firstValue.text = "$value $unit"
                    // Only the first extra value is shown. If there is none, the old text stays.
                    if (extraValue.size > 0) {
                        binding.firstExtra.text = extraValue[0]
                    }
                }
            } else if (i == 1) {
                widgetData.apply {
                    if (labels.isNotEmpty()){
                        val labelsTranslated = mutableListOf<String>()
                        labels.forEach {
                            labelsTranslated.add(AppUtils.getLabelFromMemory("3015", it))
                        }
                        binding.secondLabel.text = TextUtils.join(" ", labelsTranslated)

                    }
                    binding.secondValue.text = "$value $unit"
                    if (extraValue.size > 0) {
                        binding.secondExtra.text = extraValue[0]
                    }
                }
            }
            binding.detailLayout.setOnClickListener {
                AppUtils.onClickAnalyticsWithScreenRouting(context, widgetData.table, widgetData.value)
                AnalyticsTracker.trackEvent(
                    context,
                    "dashboard_fleet_fuel",
                    "dashboard_widget_detail"
                )
            }
        }
    }

    fun hideLoader() {
        binding.loader.root.visibility = View.GONE
    }

    fun showLoader() {
        binding.loader.root.visibility = View.VISIBLE
    }

    fun setFilterSelection(position: Int, label: String, isFilterApplied: Boolean) {
        this.filterIndex = position
        // Hidden first so that a call with isFilterApplied false clears a chip shown earlier. The
        // index is stored either way.
        binding.filterSelection.visibility = View.GONE
        if (isFilterApplied) {
            binding.filterSelection.visibility = View.VISIBLE
            binding.filterSelection.text = label
        }
    }

    fun showLoading() = showLoader()

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setFilterSelection(position, label, isFilterApplied)
}
