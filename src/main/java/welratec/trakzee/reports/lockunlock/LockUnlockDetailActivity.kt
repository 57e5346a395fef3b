/*
 * Shows one vehicle's lock/unlock events as report table rows and chart items fed from the view
 * model, and opens each tapped row on a map. readIntentExtras takes the summary item passed in and
 * sets the header title, the vehicle id (as report type), the date range and the date position,
 * then starts observing the detail state. loadData asks for details for that vehicle and range and
 * empties the table and chart. The observer then fills both on success or hands errors to
 * ErrorHandler.
 */
package welratec.trakzee.reports.lockunlock

import app.report.*
import android.content.Intent
import adapters.LockUnlockAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.LockUnlockDetailItem
import welratec.trakzee.models.LockUnlockSummaryItem

/**
 * Lock/Unlock detail report for one vehicle; tapping a row opens it on a map.
 */
class LockUnlockDetailActivity : BaseReportDetailActivity<LockUnlockDetailItem>() {

    private val reportId: String = "3232"

    override fun getScreenName(): String = "lock_unlock_summary"

    fun getTabTitle(): String = "Detail"

    override fun onBackPressed() {
        finish()
    }

    @get:JvmName("toolbarTitleValue")
    val toolbarTitle: String
        get() = getString(R.string.lock_unlock_detail)
    /**
     * The toolbar title comes from a string resource, while the subtitle and report name both
     * reuse headerTitle, which readIntentExtras sets to the summary item's vehicle.
     */
    override fun getScreenTitle(): String = toolbarTitle
    @get:JvmName("subtitleValue")
    val subtitle: String get() = headerTitle

    override fun createAdapter(): LockUnlockAdapter = LockUnlockAdapter(this)

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        LockUnlockDetailItem.getTitleItems(this, headers)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<LockUnlockDetailItem> =
        ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    @get:JvmName("reportNameText") val reportName: String
        get() = headerTitle
    override fun getReportName(): String = reportName

    override fun loadData() {
        // Results come back through the observer set up in observeDetailState, which refills the
        // table and chart; the clears here drop rows left from an earlier load.
        viewModel.getLockUnlockReportDetails(getReportType(), fromCalendar(), toCalendar())
        refreshTable()
        tableAdapter?.clearData()
        chartAdapter?.clearItems()
    }

    /**
     * getReportType returns the vehicle id stored in readIntentExtras; the clicked item goes along
     * as a Serializable extra that LockUnlockMapActivity.setupMap reads under the same key.
     */
    override fun onItemClick(item: LockUnlockDetailItem) {
        startActivity(Intent(this, LockUnlockMapActivity::class.java)
            .putExtra("vehicleNo", getReportType())
            .putExtra("lockUnlockDetailItem", item))
    }

    override fun getReportId(): String = "3233"

    override fun readIntentExtras() {
        // Without the "lockUnlockData" extra, header, vehicle and dates keep their defaults, yet
        // the observer is still registered below; missing "from"/"to" values fall back to 0 millis
        // and datePosition to 1.
        intent.getSerializableExtra("lockUnlockData")?.let {
            val item = it as LockUnlockSummaryItem
            headerTitle = item.vehicle
            // The vehicle id becomes the report type, which loadData and onItemClick read back
            // through getReportType.
            setReportType(item.vehicleId.toInt())
            fromCalendar().timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar().timeInMillis = intent.getLongExtra("to", 0L)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        observeDetailState()
    }

    @get:JvmName("firstColumnTitleValue")
    val firstColumnTitle: String
        get() = getString(R.string.master_date_time)
    override fun getCornerText(): String = firstColumnTitle

    /**
     * Each call adds another observer tied to this activity's lifecycle, so it should run once, as
     * readIntentExtras does.
     */
    fun observeDetailState() {
        viewModel.lockUnlockDetailState.observe(this) { state ->
            hideProgress()
            when (state) {
                is Resource.Success -> {
                    tableAdapter?.setData(state.data)
                    chartAdapter?.replaceItems(state.data)
                }
                is Resource.Error -> ErrorHandler.handle(state, this)
                // A null state only hides progress and leaves the table as it is.
                null -> {}
            }
        }
    }
}
