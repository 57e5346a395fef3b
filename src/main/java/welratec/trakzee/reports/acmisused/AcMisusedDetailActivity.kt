/*
 * Shows one vehicle's detail report as a table and chart, opened from a summary item.
 * readIntentExtras takes the vehicle id, vehicle number, date range and date position from the
 * launching intent, then subscribes to the view model's result. fetchData asks the view model to
 * load the report for that vehicle and range and empties both adapters. The observer then fills
 * them on success or passes errors to ErrorHandler. Row and map clicks open AcMisusedMapActivity
 * with the tapped item, vehicle id and vehicle number.
 */
package welratec.trakzee.reports.acmisused

import app.adapters.AcMisusedDetailAdapter
import android.content.Intent
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.map.Resource
import app.errors.ErrorHandler
import app.reports.BaseReportDetailActivity
import app.reports.updateItems
import adapters.AcMisusedDetailTableAdapter
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.AcMisusedDetailItem
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.Header

class AcMisusedDetailActivity : BaseReportDetailActivity<AcMisusedDetailItem>(), AcMisusedDetailTableAdapter.ItemClickListener {

    override fun getReportKey() = "ac_misused_detail"

    override fun getReportCategoryId() = "1361"

    override fun getReportId() = "1363"

    /**
     * The report type passed here is the vehicle id stored by readIntentExtras, and the request is
     * bounded by the fromDate and toDate it copied from the intent.
     */
    override fun fetchData() {
        viewModel.loadReport(
            getReportType(),
            fromDate,
            toDate,
            action
        )

        // Progress stays visible and both adapters stay empty until the observer in observeData
        // receives a result and hides it.
        showProgress()
        tableAdapter?.clearItems()
        chartAdapter?.clearItems()
    }


    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return AcMisusedDetailItem.getTitleItems(this, headers)
    }

    override fun getReportName() = headerTitle

    override fun getSubtitleText() = headerTitle

    override fun getDetailTitle() = "Detail"

    override fun getFirstColumnTitle(): String {
        return getString(R.string.master_no)
    }

    override fun getScreenTitle(): String {
        return getString(R.string.ac_misused_detail)
    }

    override fun createTableAdapter(
        tableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<AcMisusedDetailItem> {
        return AcMisusedDetailTableAdapter(
            tableLayout,
            titleItems,
            bottomTextItems,
            cornerText,
            this
        )
    }

    override fun createHelper(): AcMisusedDetailAdapter {
        return AcMisusedDetailAdapter(this)
    }

    override fun readIntentExtras() {
        intent.getSerializableExtra("AcMisusedSummaryData")?.let {
            val item = it as AcMisusedSummaryItem
            // The vehicle id becomes the report type, so getReportType() sends it both to
            // loadReport and to the map screen as "vehicleId".
            setReportType(item.vehicleId)
            headerTitle = item.vehicleNo
            // Missing "from" or "to" extras default to 0L, which puts that end of the range at the
            // epoch.
            fromDate.timeInMillis = intent.getLongExtra("from", 0L)
            toDate.timeInMillis = intent.getLongExtra("to", 0L)
            // With no "datePosition" extra, the position falls back to 1.
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        // The observer is registered even when the summary extra is absent; each extra call would
        // add another observer on the same LiveData.
        observeData()

    }

    override fun onItemClick(item: AcMisusedDetailItem) {
        // Use a safe call to handle cases where the item is null
        item?.let {
            // Row taps check canOpenMap first, while onMapClick below opens the map screen without
            // that check.
            if (canOpenMap()) {
                startActivity(
                    Intent(this, AcMisusedMapActivity::class.java)
                        .putExtra("AcMisusedDetailData", item)
                        .putExtra("vehicleId", getReportType())
                        .putExtra("vehicleNo", headerTitle)
                        .putExtra("from", item.lat)
                        .putExtra("to",item.lng)
                )
            } else {
                showMapUnavailable()
            }
        }
    }


    override fun onMapClick(item: AcMisusedDetailItem) {
        startActivity(
            Intent(this, AcMisusedMapActivity::class.java)
                .putExtra("AcMisusedDetailData", item)
                .putExtra("vehicleId", getReportType())
                .putExtra("vehicleNo", headerTitle)
                .putExtra("from", item.lat)
                .putExtra("to", item.lng)
        )
    }


    fun observeData() {
        viewModel.reportResult.observe(this) {
            hideProgress()
            when (it) {
                is Resource.Success<*> -> {
                    // The casts check only that the payload is an ArrayList, not what its elements
                    // are. The table's cast is non-null, while the chart's cast allows null.
                    tableAdapter?.updateItems(it.data as java.util.ArrayList<AcMisusedDetailItem>)
                    chartAdapter?.updateItems(it.data as java.util.ArrayList<AcMisusedDetailItem>?)
                }
                is Resource.Error -> ErrorHandler.handle(it, this)
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }
}
