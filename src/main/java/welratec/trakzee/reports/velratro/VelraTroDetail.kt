/*
 * Supplies the detail screen for a tire-event report on top of BaseReportDetailActivity, which
 * calls these overrides for ids, titles, and adapters. readIntentExtras takes the chosen summary
 * item and time range from the intent, starts observing the view model's detail list, and colors
 * the table cells. loadData asks the view model for the details of that item's tireId. Each result
 * comes back through the observer into handleResult, which fills the table and the chart or
 * reports the error.
 */
package welratec.trakzee.reports.velratro

import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.adapters.VelraTroAdapter
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.Header
import welratec.trakzee.models.VelraTroDetailItem
import welratec.trakzee.models.VelraTroSummaryItem

class VelraTroDetail : BaseReportDetailActivity<VelraTroDetailItem>() {

    lateinit var itemSummary: VelraTroSummaryItem

    override fun getReportId(): String {
        return "2671"
    }

    fun getSubReportId(): String{
        return "2672"
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return VelraTroDetailItem.getTitleItems(this,headers)
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: java.util.ArrayList<TableTitleItem>,
        bottomTextItems: java.util.ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<VelraTroDetailItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    fun getExportFileName(): String {
        return "tire_event_detail"
    }

    override fun loadData() {
        // The request is started before the adapters are cleared; its rows arrive later through
        // the observer registered in observeVelraTroDetail.
        viewModel.loadVelraTroDetail(itemSummary.tireId, action)
        showLoading()
        tableAdapter?.clearData()
        chartAdapter?.clearItems()
    }

    override fun createAdapter(): VelraTroAdapter {
        return VelraTroAdapter(this)
    }

    override fun onItemClick(item: VelraTroDetailItem) {
    }

    override fun getScreenTitle(): String {
        return getString(R.string.TIRE_EVENT_DETAIL)
    }

    override fun getReportKey(): String {
        return "Detail"
    }

    override fun getCornerText(): String {
        return getString(R.string.event)
    }

    override fun readIntentExtras() {
        val intent = intent
        // A missing "velraTroData" extra makes this cast throw before the report is set up.
        itemSummary = intent.getSerializableExtra("velraTroData") as VelraTroSummaryItem
        // Missing from and to extras fall back to 0 milliseconds, which is the epoch.
        fromCalendar.timeInMillis = intent.getLongExtra("from", 0L)
        toCalendar.timeInMillis = intent.getLongExtra("to", 0L)
        observeVelraTroDetail()
        // When tableAdapter is still null here, no binder is set; otherwise every cell's text gets
        // the same color.
        tableAdapter?.setCellBinder { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(this@VelraTroDetail, R.color.object_status_color1))
        }
    }

    override fun getScreenName(): String {
        return "Tire Event Detail"
    }

    override fun getReportName(): String {
        // headerTitle comes from the base class.
        return headerTitle
    }


    fun observeVelraTroDetail(){
        viewModel.velraTroDetails.observe(this) { resource ->
            handleResult(resource)
        }
    }

    private fun handleResult(resource: Resource<java.util.ArrayList<VelraTroDetailItem>>){
        // The loading indicator is hidden before branching, so it goes away on both success and
        // error.
        hideLoading()
        when (resource) {
            is Resource.Success -> {
                // Rows are appended to the table but replace the chart's items; the table relies
                // on loadData's clearData to avoid duplicates.
                tableAdapter?.addData(resource.data)
                chartAdapter?.replaceItems(resource.data)

            }
            is Resource.Error -> {
                ErrorHandler.handle(resource,this)
            }
        }
    }
}
