/*
 * Lists the individual visits of one vehicle to one geofence. readIntentExtras takes the summary
 * row, from/to times and date position from the launching intent, fills the geofence header card
 * and starts observing the view model's detail results. loadData then requests those results and
 * clears the table and chart until they arrive. Each result is numbered into a visit label and
 * given to both the table and the chart adapter. Tapping a visit opens GeoFenceMapActivity and
 * passes the extras that activity reads.
 */
package welratec.trakzee.reports.geofence

import app.report.*
import android.content.Intent
import app.adapters.GeofenceDetailAdapter
import app.map.Resource
import app.reports.BaseReportDetailActivity
import app.table.ReportTableAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.tableitem.TableTitleItem
import app.errors.ErrorHandler
import app.utils.ViewUtils
import welratec.trakzee.models.GeofenceReportDetailItem
import welratec.trakzee.models.GeofenceSummaryReportItem
import welratec.trakzee.models.Header

class GeofenceReportDetailActivity : BaseReportDetailActivity<GeofenceReportDetailItem>() {
    /**
     * Both are set only from the summary extra; without it they keep 0 and the empty string, and
     * are still sent to the map screen.
     */
    private var geofenceId = 0
    private var geofenceName: String = ""

    private fun handleDetailViewState(state: Resource<ArrayList<GeofenceReportDetailItem>>) {
        hideLoading()
        when (state) {
            is Resource.Success -> {
                // Numbering restarts at 1 on each success and follows list order. Labels are
                // written into the items themselves, so table and chart show the same text. For
                // example, the third item with driver_name "A" gets the master_visit string
                // followed by " 3 A".
                var no = 1
                for (data in state.data) {
                    data.geofenceNo = getString(R.string.master_visit) + " " + no + " " + data.driver_name
                    no++
                }
                // Both adapters receive the same list instance.
                tableAdapter?.setData(state.data)
                chartAdapter?.run {
                    replaceItems(state.data)
                }
            }

            is Resource.Error -> {
                ErrorHandler.handle(state, this)
            }
        }
    }




    override fun getScreenName(): String {
        return "geofence_history_detail"
    }


    override fun loadData() {
        // reportType holds the vehicle id copied from the summary item.
        viewModel.loadGeofenceDetail( fromCalendar, toCalendar, geofenceId, reportType, action )
        // Old rows and chart items are cleared right after the request, so earlier results are not
        // shown while the new ones load.
        resetView()
        tableAdapter?.clearTable()
        chartAdapter?.clearItems()
    }

    override fun getCornerText(): String = getString(R.string.master_no)

    override fun createTableAdapter(fixTableLayout: FixTableLayout, titleItems: ArrayList<TableTitleItem>, bottomTextItems: ArrayList<TableTitleItem>, cornerText: String) = ReportTableAdapter<GeofenceReportDetailItem>(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun buildTitleItems( headers: List<Header> ) = GeofenceReportDetailItem.getTitleItems(this, headers)

    override fun getReportId(): String {
        return "2318"
    }

    override fun getReportName(): String {
        return getHeaderTitle()
    }

    override fun getParentReportId(): String {
        return "2317"
    }

    override fun readIntentExtras() {
        // The geofence header card is visible only when selection.type is 1.
        ViewUtils.setVisible(binding.geofence.root, selection.type == 1)

        // Everything below is read only when the summary extra is present.
        intent.getSerializableExtra("geofenceReportData")?.let {
            val summaryItem = it as GeofenceSummaryReportItem
            headerTitle=summaryItem.vehicleNo
            reportType=summaryItem.vehicleId
            // A missing from or to extra sets its calendar to 0 millis.
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0L)
            geofenceId = summaryItem.geofenceId

            // Defaults to 1 when absent.
            datePosition = intent.getIntExtra("datePosition",1)

            geofenceName = summaryItem.geofenceName
            binding.geofence.tvGeofenceName.text = summaryItem.geofenceName
            binding.geofence.tvTotalVisit.text = summaryItem.totalVisit
            // Matching is exact and case sensitive; any other type string leaves the icon
            // unchanged.
            when (summaryItem.geofenceType) {
                "Polygon" -> binding.geofence.ivGeofenceType.setImageResource(R.drawable.ic_polygon)

                "Circle" -> binding.geofence.ivGeofenceType.setImageResource(R.drawable.ic_circle)

                "Rectangle" -> binding.geofence.ivGeofenceType.setImageResource(R.drawable.ic_rectangle)
            }
        }
        // Runs whether or not the summary extra was found, so results are observed in both cases.
        observeDetailState()
    }

    override fun getSubTitle(): String {
        return "Overview"
    }

    fun getPageTitle(): String {
        return getString(R.string.geofence_detail)
    }

    override fun createAdapter(): GeofenceDetailAdapter {
        return GeofenceDetailAdapter(this)
    }

    override fun getScreenTitle(): String {
        return getString(R.string.geofence_detail)
    }

   fun observeDetailState() {
        viewModel.geofenceReportDetails.observe(this) { handleDetailViewState(it) }
    }


    override fun onItemClick(item: GeofenceReportDetailItem) {
        // Keys match the ones GeoFenceMapActivity reads, and reportType travels as vehicle_id. The
        // item goes as a Serializable, because the map screen casts it back from
        // getSerializableExtra.
        startActivity(Intent(applicationContext, GeoFenceMapActivity::class.java)
            .putExtra("geofenceDetailData",item)
            .putExtra("vehicle_id",reportType)
            .putExtra("geofence_id", geofenceId)
            .putExtra("geofenceName",geofenceName))
    }
}
