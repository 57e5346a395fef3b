/*
 * Shows up to seven category values as progress rows in a list, tinted by an alert type, and adds
 * a "view more" table dialog when there are more than seven. As in the bar chart card, the binding
 * is attached in init and the progress overlay is hidden by bind. A filter click passes the stored
 * position to the callback. bind formats each x label, adds up the y1 values of the rows shown,
 * and gives that sum to AlertProgressAdapter as its maximum.
 */
package dashboard.widget

import adapters.AlertProgressAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.ObjectAlertWidgetBinding
import app.map.BaseWidgetView
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.ChartData
import welratec.trakzee.models.MoreObjectAlertItem
import welratec.trakzee.models.Table
import welratec.trakzee.models.TableData
import welratec.trakzee.models.WidgetBean
import app.utils.AppUtils

class ChartTableWidget(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    private val binding: ObjectAlertWidgetBinding = ObjectAlertWidgetBinding.inflate(
        LayoutInflater.from(context)
    )

    private var filterPosition = 0
    var widgetData: WidgetBean? = null
    private var filterCallback: FilterSelectionCallback? = null


    /**
     * This is the only constructor that sets filterCallback, so without it a filter click does
     * nothing.
     */
    constructor(context: Context, openFilterSelectionCallback: FilterSelectionCallback) : this(context) {
        this.filterCallback = openFilterSelectionCallback
    }

    init {
        addView(binding.root)
        // The retry listener sits on the whole overlay root, so tapping anywhere on it calls
        // onRetryClick; the progress and error views are not toggled first.
        binding.layoutProgress.root.setOnClickListener(::handleRetryClick)
        binding.tvFilter.setOnClickListener(::handleFilterClick)
    }

    private fun handleRetryClick(view: View) {
        onRetryClick?.invoke()
    }

    private fun handleFilterClick(view: View) {
        filterCallback?.openFilterSelection(filterPosition)
    }

    /**
     * Builds one two-column row per chart value: the formatted x label and y1 as text. The headers
     * are xLabel and y1Label, and the row count is passed as a string to the dialog.
     */
    private fun showChartTable(chartData: ChartData, widgetBean: WidgetBean, view: View) {
        val dataList = ArrayList<ArrayList<TableData>>()
        for (i in chartData.chartValue.indices) {
            val list = ArrayList<TableData>()
            list.add(
                TableData(
                    null, "", false, false, false, false, false, null,
                    AppUtils.formatLabel("3015", chartData.chartValue[i].x)
                )
            )
            list.add(
                TableData(
                    null, "", false, false, false, false, false, null,
                    chartData.chartValue[i].y1.toString()
                )
            )
            dataList.add(list)
        }
        val table =
            Table(
                arrayListOf(
                    chartData.xLabel,
                    chartData.y1Label,
                ), widgetBean.widgetHeader, dataList
            )
        AppUtils.showTableDialog(context, table, table.tableData.size.toString())
    }

    fun hide() {
        binding.layoutProgress.root.visibility = View.GONE
    }

    /**
     * alertType picks the icon tint and the adapter's alert type; setChartData always uses the
     * default.
     */
    fun bind(widgetBean: WidgetBean, alertType: Int = 28) {
        hide()
        widgetData = widgetBean
        // headertitle
        binding.tvTitle.text = widgetBean.widgetHeader
        //header image
        binding.ivIcon.setColorFilter(
            AppUtils.getAlertColor(context, alertType)
        )
        //setup data
        try {
            val chartData = widgetBean.chartData
            if (chartData != null) {
                binding.tvXLabel.text = chartData.xLabel
                binding.tvYLabel.text = chartData.y1Label

                val chartAdapter = AlertProgressAdapter()
                chartAdapter.setAlertType(alertType)
                binding.rvAlerts.adapter = chartAdapter

                // The no-data label appears only for an empty value list, and the adapter is still
                // attached with no rows.
                binding.tvNoData.visibility =
                    if (chartData.chartValue.isEmpty()) View.VISIBLE else View.GONE
                val alertList: ArrayList<MoreObjectAlertItem> = ArrayList()

                // The maximum is the sum of the rows shown, not their largest value; for example,
                // values 3, 2 and 5 give a maximum of 10.
                var total = 0.0
                for (index in chartData.chartValue.indices) {
                    // Only indices 0 to 6 are kept, so at most seven rows appear in the list.
                    if (index <= 6) {
                        total += chartData.chartValue[index].y1.toDouble()
                        val alertItem = MoreObjectAlertItem()
                        alertItem.vehicleName = AppUtils.formatLabel("3015", chartData.chartValue[index].x)
                        alertItem.value = chartData.chartValue[index].y1
                        alertList.add(alertItem)
                    }
                }
                chartAdapter.setMaxValue(total)
                chartAdapter.replaceItems(alertList)

                // "View more" is shown only when there are more than seven values. Otherwise the
                // listener is cleared, so a rebind with fewer values drops the dialog's reference
                // to the old data.
                if (chartData.chartValue.size > 7) {
                    binding.groupViewMore.visibility = View.VISIBLE
                    binding.tvViewMore.setOnClickListener { view ->
                        showChartTable(chartData, widgetBean, view)
                    }
                } else {
                    binding.groupViewMore.visibility = View.GONE
                    binding.tvViewMore.setOnClickListener(null)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun show() {
        binding.layoutProgress.root.visibility = View.VISIBLE
    }

    fun setFilterSelection(
        position: Int,
        label: String,
        isFilterApplied: Boolean
    ) {
        this.filterPosition = position
        binding.tvFilter.visibility = View.GONE
        if (isFilterApplied) {
            binding.tvFilter.visibility = View.VISIBLE
            binding.tvFilter.text = label
        }

    }

    companion object

    fun showLoading() = show()

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setFilterSelection(position, label, isFilterApplied)

    /**
     * Binds with the default alert type, so callers that use setChartData cannot choose the tint.
     */
    fun setChartData(widgetBean: WidgetBean) = bind(widgetBean)
}
