package dashboard.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.callback.FilterSelectionCallback
import app.layout.binding.DashboardRowsWidgetBinding
import app.map.BaseWidgetView
import app.utils.AppUtils
import formatting.NumberFormatUtil
import welratec.trakzee.models.ChartData
import welratec.trakzee.models.Table
import welratec.trakzee.models.WidgetData

/**
 * Dashboard card listing label/value rows under a header, with the date-range chip and the
 * loading/retry panel. A row that carries a table opens it in the table dialog when tapped.
 */
abstract class RowsWidgetView(
    context: Context,
    private val filterCallback: FilterSelectionCallback? = null
) : BaseWidgetView(context) {

    class Row(val label: String, val value: String, val table: Table? = null)

    protected val binding = DashboardRowsWidgetBinding.inflate(LayoutInflater.from(context))
    private var filterPosition = 0

    init {
        addView(binding.root)
        showLoading()
        binding.statusLayout.retryButton.setOnClickListener {
            binding.statusLayout.errorView.visibility = View.GONE
            binding.statusLayout.loadingView.visibility = View.VISIBLE
            onRetryClick?.invoke()
        }
        binding.filterButton.setOnClickListener { filterCallback?.openFilterSelection(filterPosition) }
    }

    fun showLoading() {
        binding.statusLayout.root.visibility = View.VISIBLE
    }

    fun show() = showLoading()

    override fun showLoader() = showLoading()

    /** Shows [label] on the date-range chip when [isFilterApplied]; a tap reopens the range of [position]. */
    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) {
        filterPosition = position
        binding.filterButton.visibility = if (isFilterApplied) View.VISIBLE else View.GONE
        binding.filterButton.text = label
    }

    fun setFilterSelection(position: Int, label: String, isFilterApplied: Boolean) =
        setDateFilter(position, label, isFilterApplied)

    /** Hides the loading panel and shows [rows] under [header]; [onRowClick] gets the row's index. */
    protected fun showRows(header: String, rows: List<Row>, onRowClick: ((Int) -> Unit)? = null) {
        binding.statusLayout.root.visibility = View.GONE
        binding.headerText.text = header
        binding.rowsContainer.removeAllViews()
        rows.forEachIndexed { index, row ->
            val line = LinearLayout(context)
            line.orientation = LinearLayout.HORIZONTAL
            line.setPadding(0, 6, 0, 6)
            val label = TextView(context)
            label.text = row.label
            label.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            val value = TextView(context)
            value.text = row.value
            value.gravity = Gravity.END
            line.addView(label)
            line.addView(value)
            if (onRowClick != null) {
                line.setOnClickListener { onRowClick(index) }
            } else if (row.table != null) {
                line.setOnClickListener {
                    AppUtils.showTableDialog(context, row.table, row.table.tableData.size.toString())
                }
            }
            binding.rowsContainer.addView(line)
        }
        binding.emptyLabel.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /** One row per widget value: its translated labels, then value and unit. */
    protected fun widgetRows(widgetData: List<WidgetData>): List<Row> = widgetData.map {
        Row(it.labels.joinToString(" ") { label -> AppUtils.getLabelFromMemory("3015", label) },
            "${it.value} ${it.unit}".trim(), it.table)
    }

    /** One row per chart value: the translated x and the y1 count. */
    protected fun chartRows(chartData: ChartData?): List<Row> = chartData?.chartValue?.map {
        Row(AppUtils.getLabelFromMemory("3015", it.x), NumberFormatUtil.format(it.y1))
    } ?: emptyList()
}
