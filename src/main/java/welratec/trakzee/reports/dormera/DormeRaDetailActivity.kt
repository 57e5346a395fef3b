/*
 * Shows the alert detail rows for one driver as a table and a chart inside the shared report
 * detail screen. readIntentExtras copies the driver, alarm category, company and date range from
 * the summary extra, registers observeAlerts and sets a cell click listener. loadData sends those
 * values to fetchDormeRaDetail, shows the loader and empties both adapters. The observer then
 * hands the returned list unchanged to both adapters, or passes an error to ErrorHandler.
 */
package welratec.trakzee.reports.dormera

import app.report.*
import app.adapters.DormeRaAdapter
import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.reports.BaseReportDetailActivity
import app.map.Resource
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.DormeRaDetailModel
import welratec.trakzee.models.DormeRaSummaryModel
import welratec.trakzee.models.Header

class DormeRaDetailActivity : BaseReportDetailActivity<DormeRaDetailModel>() {

    /**
     * The defaults of 0 and an empty name stay in place when the summary extra is absent, and they
     * are sent to fetchDormeRaDetail as they are.
     */
    private  var driverId: Int = 0
    private var alarmCategoryId: Int = 0
    private var companyId: Int = 0
    private var driverName: String = ""

    override fun readIntentExtras() {
        (intent.getSerializableExtra("DormeRaSummaryData") as DormeRaSummaryModel?)?.let {
            driverId = it.driverId
            driverName= it.driver
            alarmCategoryId = it.alarmCategoryId
            companyId = it.companyId
            // Without a from or to extra the calendar is set to 0 milliseconds; datePosition falls
            // back to 1.
            fromCalendar().timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar().timeInMillis = intent.getLongExtra("to", 0L)
            datePosition = intent.getIntExtra("datePosition", 1)
        }

        observeAlerts()

        // The listener is attached only if tableAdapter already exists at this point; a clicked
        // cell's text is recolored to object_status_color1.
        tableAdapter?.setCellClickListener { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(this, R.color.object_status_color1))
        }
    }

    override fun loadData() {
        getViewModel().fetchDormeRaDetail(
            driverId,
            fromCalendar(),
            toCalendar(),
            alarmCategoryId,
            companyId,
            getAction()
        )
        // All filter fields come from readIntentExtras, so a request made before it runs sends the
        // defaults.
        showLoading()
        tableAdapter?.clear()
        chartAdapter?.clearItems()
    }

    override fun getReportKey(): String = "drive_alert_detail"

    override fun getReportId(): String = "2333"

    fun getModuleId(): String = "2329"

    fun getTabTitle(): String = "Overview"

    override fun getScreenTitle(): String = getString(R.string.driver_alert_detail)

    override fun getCornerText(): String = getString(R.string.alert_generation_time)

    /**
     * The subject is the driver's name, while the report name reads headerTitle, which this class
     * never assigns.
     */
    fun getSubjectName(): String = driverName

    override fun getReportName(): String = headerTitle

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        DormeRaDetailModel.getTitleItems(this, headers)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<DormeRaDetailModel> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun onItemClick(data: DormeRaDetailModel) {
    }

    override  fun createAdapter(): app.dialogs.BaseRecyclerAdapter<DormeRaDetailModel, *> {
        return DormeRaAdapter(this)
    }

    fun observeAlerts() {
        getViewModel().getDormeRaDetail().observe(this) { status ->
            hideLoading()
            when (status) {
                is Resource.Success -> {
                    // Table and chart receive the same list object.
                    tableAdapter?.setItems(status.data)
                    chartAdapter?.replaceItems(status.data)
                }
                is Resource.Error -> {
                    ErrorHandler.handle(status, this)
                }
            }
        }
    }
}
