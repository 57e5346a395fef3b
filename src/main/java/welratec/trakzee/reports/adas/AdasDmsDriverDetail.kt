/*
 * Detail report of ADAS/DMS rows for one vehicle, filling the hooks of BaseReportDetailActivity.
 * readIntentExtras copies the vehicle, ids and date range from an AdasDmsObjectSummaryItem extra
 * and subscribes to vm.driverDetailData. loadData asks vm.fetchDriverDetail for rows and clears
 * the table and chart. handleState then fills the table and chart with the same list. Tapping a
 * row opens ADASDMSDetailActivity, and action buttons either download the row's video or open its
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

class AdasDmsDriverDetail : BaseReportDetailActivity<AdasDmsObjectDetailItem>(),
    FixTableDataSource.TableActionListener {

    companion object

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the overridden
     * getReportId().
     */
    private val reportId @JvmName("parentReportId") get() = "3365"
    override fun getReportId() = "3366"
    override fun getReportKey() = "adas_dms_driver_detail"
    val detailTabName get() = "Detail"
    override fun getScreenTitle() = getString(R.string.adas_dms_driver)
    /**
     * Both the report name and the subtitle are vehicleNo, which stays empty until
     * readIntentExtras finds the summary extra.
     */
    override fun getReportName() = vehicleNo
    @get:JvmName("subtitleValue")
    val subtitle get() = vehicleNo
    override fun getSubtitleText() = subtitle
    override fun getCornerText() = getString(R.string.master_object)


    /**
     * These ids keep their defaults ("" and 0) when the summary extra is absent, and loadData
     * sends them as they are.
     */
    private var entityId: String = ""
    private var vehicleId: Int = 0
    private var vehicleNo:String = ""
    private var vehicleIds:String = ""

    /**
     * The dates are set only when the summary extra exists. A missing "from" or "to" gives time 0,
     * and a missing "datePosition" gives 1. The cell style colors every cell's text, and it is
     * skipped if tableAdapter is still null.
     */
    override fun readIntentExtras() {
        intent.getSerializableExtra("adas_dms_object_summary_data")?.let {
            val summaryItem = it as AdasDmsObjectSummaryItem
            vehicleNo = summaryItem.vehicleNo
            entityId = summaryItem.entityId
            vehicleId = summaryItem.vehicleID
            vehicleIds = summaryItem.vehicleIds
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        tableAdapter?.setCellStyle { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(applicationContext, R.color.object_status_color1))
        }
        observeData()
    }

    /**
     * Sends the date range, vehicleId, the base class's action, entityId and vehicleIds to the
     * view model, then empties the report, the table rows and the chart items.
     */
    override fun loadData() {
        vm.fetchDriverDetail(fromCalendar, toCalendar, vehicleId, action, entityId, vehicleIds)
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

    /**
     * Passes the whole row as the "adasDetailData" extra, so putExtra needs the item to be
     * Serializable or Parcelable.
     */
    override fun onRowClick(item: AdasDmsObjectDetailItem) {
        startActivity(Intent(this, ADASDMSDetailActivity::class.java).putExtra("adasDetailData", item))
    }

    /**
     * "download" hands videoUrl to AppUtils.downloadFile. Any other type opens the URL in one
     * fixed browser package first. If no activity matches, the package is cleared and the intent
     * is sent again so the system picks any viewer.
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

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        val titleMap = AdasDmsObjectDetailItem.getTitleItems(this, headers)
        return titleMap
    }

    fun observeData() {
        vm.driverDetailData.observe(this) { state -> handleState(state) }
    }

    /**
     * The progress indicator is hidden for every state. Success puts the same list into the table
     * and the chart, Error goes to ErrorHandler, and other states are ignored.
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
     * Finishes directly instead of running the inherited back handling.
     */
    override fun onBackPressed() {
        finish()
    }

}
