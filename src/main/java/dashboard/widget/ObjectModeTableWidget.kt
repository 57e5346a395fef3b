/*
 * Shows a ranked list card in which up to seven x/y1 entries go to a RecyclerView through
 * AlertProgressAdapter, each measured against the sum of the entries shown. A view-more link opens
 * every entry in a two-column table dialog. bindData, or its alias setTableData, hides loading,
 * stores the bean in widgetData, tints the icon by type and rebuilds the adapter. Unlike the
 * loading views of the other widgets, this one is not shown in init; tapping anywhere on the
 * loading layout triggers the inherited onRetryClick.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.ObjectAlertWidgetBinding
import app.map.BaseWidgetView
import adapters.AlertProgressAdapter
import app.utils.AppUtils
import welratec.trakzee.models.MoreObjectAlertItem
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.Table
import welratec.trakzee.models.TableData

class ObjectModeTableWidget constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    val binding = ObjectAlertWidgetBinding.inflate(LayoutInflater.from(context))
    var widgetData: ObjectModeBean? = null

    init {
        addView(binding.root)
        binding.layoutLoading.root.setOnClickListener {
            onRetryClick?.invoke()
        }
    }

    fun hideLoading() {
        binding.layoutLoading.root.visibility = View.GONE
    }

    fun showLoading() {
        binding.layoutLoading.root.visibility = View.VISIBLE
    }

    fun bindData(objectModeBean: ObjectModeBean, type: Int) {
        hideLoading()
        widgetData = objectModeBean
        binding.tvHeader.text = objectModeBean.widgetHeader
        binding.ivWidgetIcon.setColorFilter(AppUtils.getTypeColor(context, type))
        try {
            val chartData = objectModeBean.chartData
            // With null chartData, the labels, list and view-more link keep the state of the
            // previous bind.
            chartData?.apply {
                binding.tvXLabel.text = xLabel
                binding.tvYLabel.text = y1Label
                // A new adapter is made on every bind and replaces the old one, so no items carry
                // over.
                val alertProgressAdapter = AlertProgressAdapter().apply {
                    setAlertType(type)
                }
                binding.rvAlerts.adapter = alertProgressAdapter
                binding.tvNoData.visibility = if (chartValue.size == 0) View.VISIBLE else View.GONE
                val alerts = ArrayList<MoreObjectAlertItem>()
                // Only indexes 0 to 6 are added to this sum, so the bar scale matches the rows
                // actually listed.
                var sumOfAllAlerts = 0.0
                // Only the first seven entries are listed inline
                chartValue.forEachIndexed { index, chartValueBean ->
                    if (index <= 6) {
                        sumOfAllAlerts += chartValueBean.y1
                        alerts.add(
                            MoreObjectAlertItem().apply {
                                vehicleName = AppUtils.getLocalizedText("3015", chartValueBean.x)
                                value = chartValueBean.y1
                            }
                        )
                    }
                }
                // The max is the sum of the shown values; for example, entries 5, 3 and 2 give a
                // max of 10, which leaves 5 as half of it.
                alertProgressAdapter.setMaxValue(sumOfAllAlerts)
                alertProgressAdapter.replaceItems(alerts)
                // With more entries, the full list opens in a table dialog
                if (chartValue.size > 7) {
                    binding.layoutViewMore.visibility = View.VISIBLE
                    binding.tvViewMore.setOnClickListener {
                        // The rows are built at click time from this bean's full chartValue,
                        // entries past the seventh included.
                        val tableItems = ArrayList<ArrayList<TableData>>()
                        chartValue.forEachIndexed { _, chartValueBean ->
                            tableItems.add(
                                arrayListOf(
                                    TableData(
                                        null, "", false, false, false, false, false, null,
                                        AppUtils.getLocalizedText("3015", chartValueBean.x)
                                    ),
                                    TableData(
                                        null, "", false, false, false, false, false, null,
                                        chartValueBean.y1.toString()
                                    )
                                )
                            )
                        }
                        // Column headers are the x and y1 labels, and the dialog title is the
                        // widget header.
                        val table = Table(
                            arrayListOf(xLabel, y1Label),
                            objectModeBean.widgetHeader,
                            tableItems
                        )
                        // The row count is passed as text alongside the table.
                        AppUtils.openTableDialog(context, table, table.tableData.size.toString())
                    }
                } else {
                    binding.layoutViewMore.visibility = View.GONE
                    // Clears a listener left by an earlier bind that had more than seven entries.
                    binding.tvViewMore.setOnClickListener(null)
                }
            }
        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so a failure part way through leaves a partly
            // updated card.
            e.printStackTrace()
        }
    }

    fun setTableData(objectModeBean: ObjectModeBean, type: Int) = bindData(objectModeBean, type)
}
