/*
 * Shows the expense detail for one vehicle and one expense category on top of
 * BaseReportDetailActivity, which calls the overrides here. readIntentExtras takes the vehicle id,
 * the vehicle info and the date range from the summary item, then starts observing
 * viewModel.expenseDetail. loadData asks the view model for the rows, using the category stored in
 * TripDataHolder, and clears the table and the chart. The observer then fills both and shows the
 * first row's amount. The category is shared state: ExpenseWiseDetail stores it before opening
 * this screen.
 */
package welratec.trakzee.reports.expense

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import adapters.ExpenseDetailAdapter
import app.reports.BaseReportDetailActivity
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityExpenseDetailBinding
import app.errors.ErrorHandler
import app.adapters.ExpenseDetailAdapter as ExpenseDetailListAdapter
import app.adapters.AcMisusedDetailAdapter
import app.map.Resource
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.AcMisusedDetailItem
import welratec.trakzee.models.ExpenseDetail
import welratec.trakzee.models.ExpenseSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.acmisused.AcMisusedMapActivity
import app.utils.AppUtils

class ExpenseDetailSummaryActivity : BaseReportDetailActivity<ExpenseDetail>(), AcMisusedDetailAdapter.ItemClickListener {

    /**
     * The subtitle is the vehicle info read from the summary item.
     */
    override fun getSubTitle(): String {
        return headerTitle
    }

    override fun getReportTitle(): String {
        return getString(R.string.expense_detail)
    }

    fun getExportFileName(): String {
        return "expense_detail"
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<ExpenseDetail> {
        // This is the table adapter from the adapters package, not the list adapter imported as
        // ExpenseDetailListAdapter.
        return ExpenseDetailAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    }

    override fun createAdapter(): ExpenseDetailListAdapter {
        return ExpenseDetailListAdapter(this)
    }

    /**
     * Back closes this screen directly with finish.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun readIntentExtras() {
        // When the extra is absent the block is skipped, but observeData still runs.
        intent.getSerializableExtra("expenseSummaryData")?.let {
            val detail = it as ExpenseSummaryItem
            // reportType holds the vehicle id here, and loadData passes it to the view model.
            reportType = detail.vehicleId
            headerTitle = detail.vehicleInfo
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
            // The amount is coloured with the colour of the category currently held in
            // TripDataHolder.
            binding.tvAmount.setTextColor(
                AppUtils.getCategoryColor(
                    TripDataHolder.getExpenseCategory(),
                    applicationContext
                )
            )
            binding.layoutAmount.visibility = View.VISIBLE
        }
        // The observer is registered here, so every result from loadExpenseDetail reaches the
        // table and the chart.
        observeData()
    }

    /** The table exists only once the headers are in. */
    override fun setupAdapters() {
        (tableAdapter as ExpenseDetailAdapter).setOnTextClickListener {
            // Tapping a cell's text shows that text in an info dialog. The cast above depends on
            // createTableAdapter returning ExpenseDetailAdapter.
            AppUtils.showInfoDialog(this, it)
        }
        // Every cell's text gets the same fixed colour.
        tableAdapter?.setCellBinder { _, textView, _, _ ->
            textView.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.object_status_color1
                )
            )
        }
    }

    /**
     * Column titles are built from the headers the report supplies, not from a fixed list.
     */
    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return ExpenseDetail.getTitleItems(this, headers)
    }

    override fun onItemClick(item: ExpenseDetail) {

    }

    override fun getReportId(): String = "3190"

    fun getParentId(): String? = "3030"

    /**
     * Opens the map screen with the tapped item, the vehicle id and the header title.
     */
    override fun onItemClick(item: AcMisusedDetailItem) {
        startActivity(
            Intent(this, AcMisusedMapActivity::class.java)
                .putExtra("AcMisusedDetailData", item)
                .putExtra("vehicleId", reportType)
                .putExtra("vehicleNo", headerTitle)
                .putExtra("from", item.lat)
                .putExtra("to", item.lng)
        )
    }

    override fun getCornerText(): String = getString(R.string.master_expense_category)
    fun getReportMode(): String = "Detail"

    /**
     * The request is started first, then the spinner is shown and the table and chart are cleared.
     * Results arrive only through the observer in observeData.
     */
    override fun loadData() {
        viewModel.loadExpenseDetail(
            reportType,
            TripDataHolder.getExpenseCategory(), fromCalendar.time.time, toCalendar.time.time
        )
        showLoading()
        tableAdapter?.clearData()
        chartAdapter?.clearItems()
    }

    override fun getReportName(): String = headerTitle

    fun observeData() {
        viewModel.expenseDetail.observe(this) { state ->
            hideLoading()
            // The spinner is hidden for every state, before the branch runs.
            when (state) {
                is Resource.Success -> {
                    // The amount comes from the first row only; an empty list leaves the previous
                    // text in place.
                    if (state.data.expenseDetail.isNotEmpty())
                        binding.tvAmount.text =
                            state.data.expenseDetail[0].amount.toString()
                    tableAdapter?.setData(state.data.expenseDetail)
                    chartAdapter?.replaceItems(state.data.expenseDetail)
                }

                is Resource.Error -> {
                    // Errors go to ErrorHandler, and the table and chart stay cleared.
                    ErrorHandler.handle(
                        state,
                        this
                    )
                }
            }
        }
    }
}
