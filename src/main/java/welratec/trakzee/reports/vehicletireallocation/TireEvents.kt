/*
 * Shows one vehicle's tire events in a report table and chart by filling in the hooks of
 * BaseReportDetailActivity. readIntentExtras takes the vehicle id and name from the summary row
 * passed as "dataItem" and subscribes to viewModel.tireEvents. loadData asks the view model for
 * that vehicle's detail and clears both adapters while the request runs. When the LiveData emits,
 * loading is hidden, and a Success fills both adapters while an Error goes to ErrorHandler. A
 * clicked row is stamped with the vehicle id and handed to VelraTro.
 */
package welratec.trakzee.reports.vehicletireallocation

import android.content.Intent
import app.adapters.TireEventsAdapter
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.TireEventsModel
import welratec.trakzee.models.VehicleTireAllocationTireSummaryModel

/**
 * Summary of tire events for one vehicle. Each row opens VelraTro for that tire.
 */
class TireEvents : BaseReportDetailActivity<TireEventsModel>() {

    override fun getCornerText(): String {
        return getString(R.string.total_tire_event)
    }

    override fun createAdapter(): TireEventsAdapter {
        return TireEventsAdapter(this)
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return TireEventsModel.getTitleItems(this, headers)
    }

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<TireEventsModel> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)
    }

    override fun getReportKey(): String {
        return "vehicle_tire_event_summary"
    }

    override fun getSummaryReportId(): String {
        return "2927"
    }

    override fun getReportId(): String {
        return "2928"
    }

    override fun getReportName(): String {
        // The report name and the subtitle both reuse the vehicle name taken from the intent in
        // readIntentExtras.
        return headerTitle
    }

    override fun getSubtitleText(): String {
        return headerTitle
    }

    fun getDetailTag(): String {
        return "Detail"
    }

    override fun getScreenTitle(): String {
        return getString(R.string.event_summary)
    }

    override fun readIntentExtras() {
        // Without this extra, reportType and headerTitle keep whatever values they already hold.
        intent.getSerializableExtra("dataItem")?.let {
            it as VehicleTireAllocationTireSummaryModel
            reportType = it.vehicleId
            headerTitle = it.vehicle
        }
        // This sits outside the let, so the observer is attached even when the extra is missing.
        observeData()
    }

    override fun loadData() {
        viewModel.fetchVehicleTierDetail(
            reportType
        )
        showLoading()
        // Results come back only through the observer in observeData, so clearing here just
        // empties the old rows while the request runs.
        tableAdapter?.clearData()
        chartAdapter?.clearItems()
    }

    fun observeData() {
        viewModel.tireEvents.observe(this@TireEvents) {
            hideLoading()
            when (it) {
                is Resource.Success -> {
                    // The cast assumes the payload is a list of TireEventsModel, and the same list
                    // object goes to both adapters.
                    tableAdapter?.setData(it.data as ArrayList<TireEventsModel>)
                    chartAdapter?.replaceItems(it.data as ArrayList<TireEventsModel>)
                }
                is Resource.Error -> ErrorHandler.handle(it, this@TireEvents)
            }
        }
    }

    override fun onItemClick(item: TireEventsModel) {
        // Copies the current vehicle id onto the row so VelraTro can send it. A null item is
        // passed on unchanged.
        item?.vehicleId = reportType
        startActivity(
            Intent(this, VelraTro::class.java).putExtra("dataItem", item)
        )
    }
}
