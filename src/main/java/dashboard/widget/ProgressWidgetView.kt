/*
 * Dashboard card with a total and up to three progress rows, all filled from one WidgetBean. Entry
 * 0 supplies the total, and its value becomes the max of all three bars. Entries 1 to 3 each set
 * one row's label, value and progress against that max. Rows whose entry is clickable get a tap
 * handler that routes through AppUtils. The loader, retry and filter chip behave as in the other
 * widgets: setData hides the loader, retry reshows the spinner and calls onRetryClick, and the
 * chip reopens filter selection at the stored index.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.ProgressWidgetBinding
import app.map.BaseWidgetView2
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.WidgetBean
import welratec.trakzee.models.WidgetData
import app.utils.AppUtils

class ProgressWidgetView(context: Context, attrs: AttributeSet? = null) : BaseWidgetView2(context,attrs) {

    /**
     * Public, unlike the bindings in the other widgets, so outside code can reach these views
     * directly.
     */
    val binding = ProgressWidgetBinding.inflate(LayoutInflater.from(context))
    private var filterIndex = 0
    private var filterCallback: FilterSelectionCallback? = null

    /**
     * The callback arrives after init, and click handlers read it lazily. Without this
     * constructor, chip taps do nothing.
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

    private fun onRetryClicked(view: View) {
        binding.loader.errorView.visibility = View.GONE
        binding.loader.progressBar.visibility = View.VISIBLE
        onRetryClick?.invoke(4)
    }

    private fun onFilterClicked(view: View) {
        filterCallback?.openFilterSelection(filterIndex)
    }

    /**
     * value is parsed with toInt with no try/catch, so a value such as "12.5" or "" throws
     * NumberFormatException out of this method. Entries beyond index 3 are ignored.
     */
    override fun setData(widgetBean: WidgetBean) {
        setWidgetData(widgetBean)
        hideLoader()
        binding.headerText.text = widgetBean.widgetHeader
        (0..widgetBean.widgetData.size - 1).forEach { i ->
            val widgetData = widgetBean.widgetData[i]
            // Because the loop runs in index order, each bar's max is set before its progress. For
            // example, a total of 200 with a first row of 50 fills the first bar to a quarter.
            if (i == 0) {
                widgetData.apply {
                    // With no labels the total text is left unchanged, but the max below is still
                    // set.
                    if (labels.isNotEmpty()) {
                        binding.totalLabel.text = labels[0]
                        binding.totalValue.text = value
                    }
                    // Listeners are only ever added, never removed. An entry that stops being
                    // clickable keeps the handler from an earlier setData.
                    if (widgetData.isClickable){
                        binding.totalValue.setOnClickListener { onFirstItemClick(widgetData, it) }
                    }

                    // The first entry holds the total used as maximum for all progress bars
                    binding.firstProgress.max = value.toInt()
                    binding.thirdProgress.max = value.toInt()
                    binding.secondProgress.max = value.toInt()
                }
            } else if (i == 1) {
                widgetData.apply {
                    // Progress is set only when labels exist, so an entry without labels leaves
                    // its bar at the previous value.
                    if (labels.isNotEmpty()) {
                        binding.firstLabel.text = labels[0]
                        binding.firstValue.text = value
                        binding.firstProgress.progress = value.toInt()
                    }
                    if (widgetData.isClickable){
                        binding.firstItemLayout.setOnClickListener { onSecondItemClick(widgetData, it) }
                    }
                }
            } else if (i == 2) {
                widgetData.apply {
                    if (labels.isNotEmpty()) {
                        binding.secondLabel.text = labels[0]
                        binding.secondValue.text = value
                        binding.secondProgress.progress = value.toInt()
                    }
                    if (widgetData.isClickable){
                        binding.secondItemLayout.setOnClickListener { onThirdItemClick(widgetData, it) }
                    }
                }
            }else if (i==3){
                widgetData.apply {
                    if (labels.isNotEmpty()) {
                        binding.thirdLabel.text = labels[0]
                        binding.thirdValue.text = value
                        binding.thirdProgress.progress = value.toInt()

                    }
                    if (widgetData.isClickable){
                        binding.thirdItemLayout.setOnClickListener { onFourthItemClick(widgetData, it) }
                    }
                }
            }
        }
    }

    /**
     * All four item handlers do the same routing call with their own entry's table and value.
     */
    private fun onFirstItemClick(widgetData: WidgetData, view: View) {
        AppUtils.onClickAnalyticsWithScreenRouting(context, widgetData.table, widgetData.value)
    }

    private fun onSecondItemClick(widgetData: WidgetData, view: View) {
        AppUtils.onClickAnalyticsWithScreenRouting(context, widgetData.table, widgetData.value)
    }

    private fun onThirdItemClick(widgetData: WidgetData, view: View) {
        AppUtils.onClickAnalyticsWithScreenRouting(context, widgetData.table, widgetData.value)
    }

    private fun onFourthItemClick(widgetData: WidgetData, view: View) {
        AppUtils.onClickAnalyticsWithScreenRouting(context, widgetData.table, widgetData.value)
    }

    fun hideLoader() {
        binding.loader.root.visibility = View.GONE
    }

    fun showLoader() {
        binding.loader.root.visibility = View.VISIBLE
    }

    /**
     * The chip is hidden first so a non-applied filter removes an earlier label, and the index is
     * still stored.
     */
    fun setFilterSelection(position: Int, label: String, isFilterApplied: Boolean){
        this.filterIndex = position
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
