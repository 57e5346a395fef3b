/*
 * Shows one driver's rating detail rows as a table and a chart inside the shared report detail
 * screen. readIntentExtras takes the driver name, pId and date range from the summary extra and
 * registers observeData. loadData requests the rows for that pId, shows the loader and empties
 * both adapters. The observer passes successful results to both adapters and errors to
 * ErrorHandler.
 */
package welratec.trakzee.reports.valmedor

import app.report.*
import adapters.ValmeDorAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.reports.BaseReportDetailActivity
import app.map.Resource
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.ValmeDorDetailItem
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.Header

class ValmeDorDetailActivity : BaseReportDetailActivity<ValmeDorDetailItem.ValmeDorDetail>() {

    init {
        ValmeDorSummaryItem.ValmeDorSummary()
    }

    private var driverName = ""
    /**
     * Assigned only when the summary extra is present; loadData reads it, and reading it while
     * unassigned throws UninitializedPropertyAccessException.
     */
    private lateinit var pid:String

    override fun readIntentExtras() {
        (intent.getSerializableExtra("valmeDorSummary") as ValmeDorSummaryItem.ValmeDorSummary?)?.let {
            driverName = it.driverName
            pid = it.pId
            // A missing from or to extra sets that calendar to 0 milliseconds; datePosition falls
            // back to 1.
            fromCalendar().timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar().timeInMillis = intent.getLongExtra("to", 0L)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        observeData()
    }

    fun observeData() {
        getViewModel().getValmeDorDetails().observe(this) { resource ->
            this.hideLoading()
            when (resource) {
                is Resource.Success -> {
                    tableAdapter?.setItems(resource.data)
                    chartAdapter?.replaceItems(resource.data)
                }
                is Resource.Error -> ErrorHandler.handle(resource, this)
            }
        }
    }

    override fun loadData() {
        // Only pid and the action go to the view model; the date range read from the extras is not
        // part of this request.
        getViewModel().loadValmeDorDetail(pid,getAction())
        this.showLoading()
        tableAdapter?.clear()
        chartAdapter?.clearItems()
    }

    override fun getReportKey(): String = "driver_rating_detail"

    override fun getReportId(): String = "2812"

    fun getModuleId(): String = "2811"

    fun getTabTitle(): String = "Detail"

    override fun getScreenTitle(): String = getString(R.string.eco_driving_detail)

    fun getSubjectName(): String = driverName

    /**
     * The report name is always empty; the driver name serves as the subject instead.
     */
    override fun getReportName(): String = ""

    override fun getCornerText(): String = getString(R.string.master_date_time)

    override  fun createAdapter(): ValmeDorAdapter {
        return ValmeDorAdapter(this)
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        ValmeDorDetailItem.ValmeDorDetail.getTitleItems(this, headers)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<ValmeDorDetailItem.ValmeDorDetail> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun onItemClick(data: ValmeDorDetailItem.ValmeDorDetail) {}
}
