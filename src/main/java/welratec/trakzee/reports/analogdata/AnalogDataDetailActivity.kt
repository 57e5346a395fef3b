/*
 * Shows the detail rows of one analog port of one vehicle over a date range, in both a table and a
 * chart. readIntentExtras takes the summary item passed in the intent, sets the report type,
 * header title, port id and date range, fills the port card, and then starts observing the view
 * model. loadData asks the view model for the detail list and empties both adapters while it
 * waits. Each state the view model emits hides the loading indicator; a success fills the table
 * and the chart, and an error goes to ErrorHandler. aiPortId is shared between readIntentExtras
 * and loadData, so if loadData runs first it sends port 0.
 */
package welratec.trakzee.reports.analogdata

import app.report.*
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.adapters.AnalogDataDetailAdapter
import app.errors.ErrorHandler
import app.utils.ViewUtils
import app.reports.BaseReportDetailActivity
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import app.map.Resource
import app.layout.binding.ActivityAnalogDataDetailBinding
import welratec.trakzee.models.AnalogDataDetailItem
import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.Header

class AnalogDataDetailActivity : BaseReportDetailActivity<AnalogDataDetailItem>() {

    /**
     * Stays 0 when no summary item was passed, and is sent as the port in every detail request.
     */
    private var aiPortId = 0

    override fun getScreenTitle(): String =
        getString(R.string.analog_detail)

    fun getPortLabel(): String =
        getString(R.string.ai_port_no)

    override fun getSubtitle(): String = "Detail"

    override fun getReportKey(): String = "analog_detail"
    
    /**
     * The filter key and the report name both resolve to the header title, which readIntentExtras
     * sets to the vehicle number.
     */
    fun getFilterKey(): String = getHeaderTitle()

    override fun getReportName(): String = getHeaderTitle()

    override fun getReportId(): String = "1398"

    override fun getSummaryReportId(): String = "1397"

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        AnalogDataDetailItem.getTitleItems(this, headers)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<AnalogDataDetailItem> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    /**
     * Tapping a row does nothing on this screen.
     */
    override fun onItemClick(item: AnalogDataDetailItem) {
    }

    override fun createAdapter(): AnalogDataDetailAdapter = AnalogDataDetailAdapter(this)

    override fun readIntentExtras() {
        // The port card is visible only when the base class's selection value is 1, and this is
        // checked once, before the extras are read.
        ViewUtils.setVisible(binding.analogPort.root, selection.value == 1)

        // If the extra is missing, the whole block is skipped and report type, title, port and
        // dates keep their defaults, but observeViewModel below still runs.
        val item = intent.getSerializableExtra("AnalogDataSummaryData") as AnalogDataSummaryItem?
        item?.let {
            setReportType(it.vehicleId)
            setHeaderTitle(it.vehicleNo)
            aiPortId = it.aiPortId
            // A missing "from" or "to" falls back to 0 millis, which is the epoch, and a missing
            // "datePosition" falls back to 1.
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0L)
            setDatePosition(intent.getIntExtra("datePosition", 1))

            binding.analogPort.tvPortNo.text = it.aiPortNo
            binding.analogPort.tvCurrentValue.text = it.currentVal
            // Port icon picked from the item's image code
            when (it.image) {
                3 -> binding.analogPort.ivAnalog.setImageResource(R.drawable.ic_analog_fuel)
                5 -> binding.analogPort.ivAnalog.setImageResource(R.drawable.ic_analog_temperature)
                10 -> binding.analogPort.ivAnalog.setImageResource(R.drawable.ic_digital_report_ignition)
                107 -> binding.analogPort.ivAnalog.setImageResource(R.drawable.ic_analog_rpm)
            }
        }

        // The observer is tied to this activity's lifecycle, so LiveData stops delivering updates
        // once the activity is destroyed.
        observeViewModel()
    }

    override fun loadData() {
        viewModel.loadAnalogDetail(
            reportType,
            fromCalendar,
            toCalendar,
            aiPortId,
            action
        )
        showLoading()
        // Both adapters are emptied so rows from an earlier range don't show beside the spinner,
        // and a null adapter is simply skipped.
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }

    fun observeViewModel() {
        viewModel.analogDetailData.observe(this) { handleDataState(it) }
    }

    private fun handleDataState(state: Resource<ArrayList<AnalogDataDetailItem>>) {
        // Loading is hidden for every state, including states that fall into the empty else
        // branch.
        hideLoading()
        when (state) {
            is Resource.Success -> {
                tableAdapter?.setItems(state.data)
                // The table and the chart get the same list, through setItems and replaceItems
                // respectively.
                chartAdapter?.replaceItems(state.data)
            }
            is Resource.Error -> ErrorHandler.handleError(state, this)
            else -> {}
        }
    }
}
