/*
 * Detail report of ADAS/DMS rows for one vehicle, filtered by event type, built on
 * BaseReportDetailActivity. readIntentExtras stores the vehicle id in reportType, the vehicle
 * number in headerTitle, plus entityId, the date range, an optional starting page and an optional
 * event filter, then subscribes to vm.objectDetailData. loadData sends these to
 * vm.fetchObjectDetail and clears the table and chart. handleState fills both with the returned
 * rows. Row taps open ADASDMSDetailActivity, and action buttons download or open the row's video
 * URL.
 */
package welratec.trakzee.reports.adas

import app.report.*
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import app.adapters.AdasDmsDetailAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import datasource.FixTableDataSource
import app.errors.ErrorHandler
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.Header
import app.utils.AppUtils

class AdasDmsObjectDetail : BaseReportDetailActivity<AdasDmsObjectDetailItem>(),
    FixTableDataSource.TableActionListener {

    companion object

    /**
     * The JvmName stops this getter from clashing on the JVM with the overridden getReportId().
     */
    private val reportId @JvmName("parentReportId") get() = "3364"
    override fun getReportId() = "3363"
    override fun getReportKey() = "adas_dms_object_detail"
    val detailTabName get() = "Detail"
    override fun getScreenTitle() = getString(R.string.adas_dms_object)
    override fun getReportName() = headerTitle
    override fun getCornerText() = getString(R.string.master_driver)

    /**
     * Filled from the summary extra; it stays "" when that extra is absent.
     */
    private var entityId: String = ""

    /** Event type filter passed to the detail request. */
    var eventFilter = "ALL"

    /**
     * The vehicle and dates are copied only when the summary extra exists. Missing "from" or "to"
     * values give time 0, and "datePosition" defaults to 1. A true "from_tooltip" makes
     * selectedPage 1, otherwise the base value is kept. An "event_type" extra replaces the "ALL"
     * default.
     */
    override fun readIntentExtras() {
        intent.getSerializableExtra("adas_dms_object_summary_data")?.let {
            val summaryItem = it as AdasDmsObjectSummaryItem
            reportType = summaryItem.vehicleID
            headerTitle = summaryItem.vehicleNo
            entityId = summaryItem.entityId
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        if (intent.getBooleanExtra("from_tooltip", false)) {
            selectedPage = 1
        }
        intent.getStringExtra("event_type")?.let { eventFilter = it }
        // Colors every cell's text, and is skipped while tableAdapter is still null.
        tableAdapter?.setCellStyle { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(applicationContext, R.color.object_status_color1))
        }
        observeData()
    }

    /**
     * Sends the date range, reportType, eventFilter and entityId to the view model, then empties
     * the report, the table rows and the chart items.
     */
    override fun loadData() {
        vm.fetchObjectDetail(fromCalendar, toCalendar, reportType, eventFilter, entityId)
        clearReport()
        tableAdapter?.clearRows()
        chartAdapter?.clearItems()
    }

    override fun onItemClick(selectedItem: AdasDmsObjectDetailItem) {
    }


    override fun createAdapter() = AdasDmsDetailAdapter(this)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<AdasDmsObjectDetailItem> {
        return FixTableDataSource(
            fixTableLayout,
            titleItems,
            bottomTextItems,
            cornerText,
            this
        )
    }

    @get:JvmName("subtitleValue")
    val subtitle get() = headerTitle
    override fun getSubtitleText() = subtitle

    /**
     * Sends the whole row as "adasDetailData", so putExtra needs it to be Serializable or
     * Parcelable.
     */
    override fun onRowClick(item: AdasDmsObjectDetailItem) {
        startActivity(Intent(this, ADASDMSDetailActivity::class.java).putExtra("adasDetailData", item))
    }

    /**
     * "download" passes videoUrl to AppUtils.downloadFile. Other types try one fixed browser
     * package first. On ActivityNotFoundException the package is cleared and any viewer may take
     * the URL.
     */
    override fun onActionClick(item: AdasDmsObjectDetailItem, type: String) {
        if(type=="download"){
            AppUtils.downloadFile(this, item.videoUrl)
        }else{
            //show in browser
            val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(item.videoUrl))
            openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            openURL.setPackage("com.android.chrome")
            try {
                startActivity(openURL)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                openURL.setPackage(null)
                startActivity(openURL)
            }
        }
    }

    /**
     * Builds the column titles from the server headers through
     * AdasDmsObjectDetailItem.getTitleItems.
     */
    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        val titleMap = AdasDmsObjectDetailItem.getTitleItems(this, headers)
        return titleMap
    }

    fun observeData() {
        vm.objectDetailData.observe(this) { state -> handleState(state) }
    }

    /**
     * Progress is hidden for every state. Success fills the table and the chart with one list,
     * Error goes to ErrorHandler, and the rest are ignored.
     */
    private fun handleState(state: Resource<ArrayList<AdasDmsObjectDetailItem>>) {
        hideProgress()
        when (state) {
            is Resource.Success -> {
                tableAdapter?.setItems(state.data)
                chartAdapter?.replaceItems(state.data)
            }

            is Resource.Error -> ErrorHandler.handle(state, this)
            else -> {}
        }
    }

    /**
     * Closes the screen without running the inherited back handling.
     */
    override fun onBackPressed() {
        finish()
    }

}
