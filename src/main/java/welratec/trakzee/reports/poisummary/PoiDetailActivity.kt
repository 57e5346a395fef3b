/*
 * Shows the visit-detail rows for one POI summary entry as a table and a chart, on top of the
 * shared report-detail base activity. readIntentExtras takes the serialized POISummaryItem and
 * stores its poi id, vehicle number and vehicle id. It also copies the date range from the extras,
 * fills the address header and registers the detailState observer. loadData asks the view model
 * for that poi and range, then clears the table and chart. The observer later fills both adapters
 * with the same list, or passes an error to ErrorHandler.
 */
package welratec.trakzee.reports.poisummary

import app.report.*
import app.adapters.PoiDetailAdapter
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import app.utils.ViewUtils
import welratec.trakzee.models.Header
import welratec.trakzee.models.POIDetailItem
import welratec.trakzee.models.POISummaryItem

class PoiDetailActivity : BaseReportDetailActivity<POIDetailItem>() {
    private lateinit var poiItem: POISummaryItem
    private var poiId: Int = 0

    override fun createAdapter() = PoiDetailAdapter(this)

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<POIDetailItem> {
        return ReportTableAdapter(
            fixTableLayout,
            titleItems,
            bottomTextItems,
            cornerText
        )
    }

    override fun loadData() {
        // poiId and the calendars come from readIntentExtras; if the "poiSummaryData" extra was
        // absent, poiId stays 0.
        viewModel.fetchPoiDetail(fromCalendar, toCalendar, reportType, poiId, action)
        resetState()
        tableAdapter?.reset()
        chartAdapter?.clearItems()
    }

    override fun getReportKey(): String = "address_visit_detail"

    override fun getReportId(): String = "2316"

    fun getEmptyMessage(): String = getString(R.string.no)

    override fun getReportName(): String = headerTitle

    override fun getSubtitle(): String = headerTitle

    override fun getDetailTitle(): String = "Detail"

    override fun onItemClick(item: POIDetailItem) {

    }

    override fun getScreenTitle() = getString(R.string.poi_visits)

    override fun readIntentExtras() {
        selection.position.let { position ->
            ViewUtils.setVisible(binding.address.root, position == 1)
        }
        intent.getSerializableExtra("poiSummaryData")?.let { data ->
            poiItem = data as POISummaryItem
            updatePoiId(poiItem.poiId)
            headerTitle = poiItem.vehicleNumber
            setReportType(poiItem.vehicleId)
            // Missing extras give a range at epoch 0 and a datePosition of 1.
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0L)
            datePosition = intent.getIntExtra("datePosition", 1)
            binding.address.tvPoiType.text = data.poiType
            binding.address.tvVisited.text = data.visited
        }
        observeDetailState()
    }

    override fun onBackPressed() {
        finish()
    }

    fun updatePoiId(id: Int) {
        poiId = id
    }

    fun observeDetailState() {
        viewModel.detailState.observe(this) { state ->
            hideProgress()
            // Any state that is neither Success nor Error only hides the progress indicator.
            when (state) {
                is Resource.Success -> {
                    tableAdapter?.updateItems(state.data)
                    chartAdapter?.replaceItems(state.data)
                }

                is Resource.Error -> {
                    ErrorHandler.handle(state, this)
                }

                else -> {}
            }
        }
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        // The headers argument is ignored: the columns always come from POIDetailItem's fixed
        // title list.
        return POIDetailItem.getTitleItem(this)
    }

    fun getDefaultSort() = "0"
}
