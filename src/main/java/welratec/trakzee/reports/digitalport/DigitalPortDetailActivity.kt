/*
 * Shows the detail rows of one digital port as a table and a chart inside the shared report detail
 * screen. readIntentExtras copies the vehicle, port and date range from the summary extra and
 * registers observeData. loadData then asks the view model for the rows, shows the loader and
 * empties both adapters. Results come back through the observed view-model data, where they are
 * flattened into events and handed to both adapters.
 */
package welratec.trakzee.reports.digitalport

import app.report.*
import app.adapters.DigitalPortDetailAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.reports.BaseReportDetailActivity
import app.map.Resource
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.DigitalPortDetailItem
import welratec.trakzee.models.DigitalPortSummaryItem
import welratec.trakzee.models.Header

class DigitalPortDetailActivity : BaseReportDetailActivity<DigitalPortDetailItem.Events>() {


    /**
     * Set only from the summary extra; it stays null and is passed to the view model as null when
     * that extra is absent.
     */
    private var portNo: String? = null

    override fun loadData() {
        getViewModel().getDigitalPortDetailItem(
            reportType,
            portNo,
            fromCalendar(),
            toCalendar(),
            getAction()
        )
        // The request is issued before the adapters are cleared, and rows reach them only through
        // the observer registered in observeData.
        showLoading()
        tableAdapter?.clear()
        chartAdapter?.clearItems()
    }

    override fun getReportKey(): String = "digital_port_detail"

    override fun getReportId(): String = "1286"

    fun getModuleId(): String = "1285"

    fun getTabTitle(): String = "Detail"

    override fun getScreenTitle(): String =
        getString(R.string.digital_ports_daily_summary)

    fun getSubjectName(): String {
        return headerTitle
    }

    override fun getReportName(): String {
        return headerTitle
    }

    override fun getCornerText(): String = getString(R.string.master_duration)

    override  fun createAdapter(): DigitalPortDetailAdapter {
        return DigitalPortDetailAdapter(this)
    }

    override fun readIntentExtras() {
        (intent.getSerializableExtra("digitalPortSummaryData") as DigitalPortSummaryItem.Ports?)?.let {
            this.reportType = it.vehicleId
            this.headerTitle = it.vehicleNo
            this.portNo = it.portNo
            // A missing from or to extra sets that calendar to 0 milliseconds, and a missing
            // datePosition falls back to 1.
            fromCalendar().timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar().timeInMillis = intent.getLongExtra("to", 0L)
            datePosition = intent.getIntExtra("datePosition", 1)
        }

        observeData()
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        DigitalPortDetailItem.Events.getTitleItems(this, headers)


    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<DigitalPortDetailItem.Events> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun onItemClick(data: DigitalPortDetailItem.Events) {}

    fun observeData() {
        // hideLoading runs for every status before it is inspected; errors go to ErrorHandler and
        // leave the adapters untouched.
        getViewModel().getDigitalPortDetail().observe(this) { status ->
            hideLoading()
            when (status) {
                is Resource.Success -> {
                    val items = status.data
                    val events = ArrayList<DigitalPortDetailItem.Events>()
                    // Each item's events are appended in order, so items holding 3 and 2 events
                    // give one list of 5 rows, with the first item's events first.
                    for (item in items) {
                        events.addAll(item.events)
                    }
                    tableAdapter?.setItems(events)
                    chartAdapter?.replaceItems(events)
                }
                is Resource.Error -> ErrorHandler.handle(status, this)
            }
        }
    }
}
