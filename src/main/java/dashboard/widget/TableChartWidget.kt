/*
 * Shows the chart values of an ObjectModeBean as a list of items in an AlertProgressAdapter, and
 * offers a table dialog when there are more than six values. bind hides the status overlay, builds
 * one item per chart value with the sum of all y1 values, and gives both to a new adapter. The
 * filter label and retry button work like those of the bar chart widget. setFilterLabel stores the
 * index that the label's click listener passes to the callback.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import app.layout.binding.ObjectAlertWidgetBinding
import app.map.BaseWidgetView
import adapters.AlertProgressAdapter
import app.utils.AppUtils
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.ChartDataObjectMode
import welratec.trakzee.models.MoreObjectAlertItem
import welratec.trakzee.models.ObjectModeBean

class TableChartWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    private val binding = ObjectAlertWidgetBinding.inflate(LayoutInflater.from(context))
    private var filterCallback: FilterSelectionCallback? = null
    /**
     * Starts at 0 and is set only by setFilterLabel; the filter label's click listener reads it.
     */
    private var selectedFilterIndex = 0
    var widgetData: ObjectModeBean? = null

    init {
        addView(binding.root)
        show()

        // Set up click listeners
        binding.statusLayout.retryButton.setOnClickListener {
            binding.statusLayout.errorView.visibility = GONE
            binding.statusLayout.loadingView.visibility = VISIBLE
            // The error view is swapped for the loading view before the base class retry callback
            // runs; a null callback leaves only that change.
            onRetryClick?.invoke()
        }

        binding.filterLabel.setOnClickListener {
            filterCallback?.openFilterSelection(selectedFilterIndex)
        }
    }

    /**
     * Without this constructor filterCallback stays null and tapping the filter label does
     * nothing.
     */
    constructor(context: Context, callback: FilterSelectionCallback) : this(context) {
        this.filterCallback = callback
    }

    /**
     * The dialog opens only when there are more than six chart values and the bean has a table; it
     * gets the table's row count as a string.
     */
    private fun showTableDetails(
        chartData: ChartDataObjectMode,
        it: ObjectModeBean?,
        view: View
    ) {
        if (chartData.chartValue.size > 6) {
            it?.table?.let {
                AppUtils.showTableDialog(context, it, it.tableData.size.toString())
            }
        }
    }

    fun hide() {
        binding.statusLayout.root.visibility = GONE
    }

    fun bind(objectModeBean: ObjectModeBean, alertType: Int) {
        hide()
        this.widgetData = objectModeBean
        binding.header.text = objectModeBean.widgetHeader

        binding.icon.setColorFilter(AppUtils.getAlertTypeColor(context, alertType))
        // When chartData is null, only the header and icon are updated.
        objectModeBean.chartData?.let { chartData ->
            try {
                binding.apply {
                    xLabel.text = chartData.xLabel
                    y1Label.text = chartData.y1Label
                    // A new adapter is made on every bind, and its alert type is set before it is
                    // attached.
                    val alertProgressAdapter = AlertProgressAdapter()
                    alertProgressAdapter.setAlertType(alertType)
                    alertList.adapter = alertProgressAdapter
                    emptyView.isVisible = chartData.chartValue.size == 0
                    val list = ArrayList<MoreObjectAlertItem>()
                    // maxValue is the total of all values, not the largest: y1 values 2, 3 and 5
                    // give 10, which is passed to setMaxValue.
                    var maxValue = 0.0
                    if (chartData.chartValue.size > 0) {
                        for (i in 0 until chartData.chartValue.size) {
                            maxValue += chartData.chartValue[i].y1.toDouble()
                            val moreObjectAlertItem = MoreObjectAlertItem().apply {
                                vehicleName = AppUtils.getLabel("3015", chartData.chartValue[i].x)
                                value = chartData.chartValue[i].y1
                            }
                            list.add(moreObjectAlertItem)
                        }
                    }
                    alertProgressAdapter.setMaxValue(maxValue)
                    alertProgressAdapter.replaceItems(list)

                    // Exactly six values hides the button; seven or more shows it.
                    if (chartData.chartValue.size > 6) {
                        binding.showMoreButton.visibility = View.VISIBLE
                    } else {
                        binding.showMoreButton.visibility = View.GONE
                    }
                    // The listener is replaced on every bind, so it always uses the latest
                    // chartData and bean.
                    binding.moreButton.setOnClickListener {
                        showTableDetails(chartData, objectModeBean, it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun show() {
        binding.statusLayout.root.visibility = VISIBLE
    }

    /**
     * The position is stored whether or not a filter is applied; the label is shown with its text
     * only when one is.
     */
    fun setFilterLabel(position: Int, label: String, isFilterApplied: Boolean) {
        this.selectedFilterIndex = position
        binding.filterLabel.visibility = GONE
        if (isFilterApplied) {
            binding.filterLabel.visibility = VISIBLE
            binding.filterLabel.text = label
        }
    }

    fun showLoading() = show()

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setFilterLabel(position, label, isFilterApplied)

    fun setTableData(objectModeBean: ObjectModeBean, alertType: Int) = bind(objectModeBean, alertType)
}
