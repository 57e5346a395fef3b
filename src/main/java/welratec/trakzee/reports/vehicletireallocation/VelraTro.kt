/*
 * Lists one tire's event history on one vehicle in a sortable table that can be exported to Excel
 * or PDF. onCreate calls init, which reads the TireEventsModel passed as "dataItem", puts its
 * serial number in the toolbar title, hides the header and bottom views, builds the table adapter
 * and then calls loadEvents. loadEvents sends the session's project and user ids with the tire and
 * vehicle ids and runs the request on the io scheduler. Results are delivered on the main thread
 * into the adapter, and both export menu items write whatever rows the adapter holds at that
 * moment.
 */
package welratec.trakzee.reports.vehicletireallocation

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.dialogs.BaseActivity
import app.export.ExcelExporter
import app.export.PdfExporter
import app.layout.binding.ActivityMasterReportDetailBinding
import app.map.BaseObserver
import app.map.ApiClient
import app.api.ApiResponse
import app.table.ReportTableAdapter
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.EventModel
import welratec.trakzee.models.TireEventsModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class VelraTro : BaseActivity<ActivityMasterReportDetailBinding>(ActivityMasterReportDetailBinding::inflate) {

    private lateinit var adapter: ReportTableAdapter<EventModel>
    private var selectedTire: TireEventsModel? = null

    private fun loadEvents() {
        // With no connection the table is not cleared and only the dialog is shown.
        if (isInternetAvailable()) {
            adapter.clearData()
            showLoading()
            selectedTire?.let {
                apiService.getEventList(ApiClient.buildRequest(
                    "project_id" to session.projectId,
                    "user_id" to session.userId,
                    "tire_id" to it.tireId,
                    "vehicle_id" to it.vehicleId
                )).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<ApiResponse<ArrayList<EventModel>>>(this) {
                        override fun onSuccess(response: ApiResponse<ArrayList<EventModel>>) {
                            // When data is null the table stays empty, because it was cleared
                            // before the request.
                            response.data?.let { data -> adapter.setData(data) }
                        }
                    })
            }
        } else showNoInternetDialog()
    }

    private fun init() {
        setupToolbar()
        intent?.let {
            selectedTire = it.getSerializableExtra("dataItem") as TireEventsModel
            // The title is set only when the tire has a serial number.
            selectedTire?.tireSerialNo?.let { t -> setToolbarTitle(t) }
        }
        binding.headerView.visibility = View.GONE
        binding.bottomView.visibility = View.GONE
        // The empty bottom list means the table has no footer texts, and the event label fills the
        // corner cell.
        adapter = ReportTableAdapter(binding.fixTableLayout, EventModel.getTitleItems(this), arrayListOf(), getString(R.string.event))
        // Sorts by the index of the clicked header column, through EventColumnComparator.
        adapter.setOnHeaderClickListener { column, _, _, _ ->
            adapter.sortColumn(column, EventColumnComparator(column))
        }
        loadEvents()
    }

    // Sorts events by the clicked column, ignoring case.
    private class EventColumnComparator(private val column: Int) : java.util.Comparator<EventModel> {
        /**
         * Column 0 is event, 1 is date, 2 is by and 3 is description, and any other index compares
         * as equal. Dates are compared as text, so their order follows the string and not the
         * calendar.
         */
        override fun compare(o1: EventModel, o2: EventModel): Int {
            return when (column) {
                0 -> o1.event.compareTo(o2.event, true)
                1 -> o1.eventDate.compareTo(o2.eventDate, true)
                2 -> o1.eventBy.compareTo(o2.eventBy, true)
                3 -> o1.description.compareTo(o2.description, true)
                else -> 0
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both exporters get the same title, an empty second argument, the file name
            // "vehicle_tire_event_detail", the column titles and the adapter's current rows.
            R.id.menu_excel -> ExcelExporter(this).export(getString(R.string.event_detail), "", "vehicle_tire_event_detail", EventModel.getTitleItems(this), adapter.getAllData())
            R.id.menu_pdf -> PdfExporter(this).export(getString(R.string.event_detail), "", "vehicle_tire_event_detail", EventModel.getTitleItems(this), adapter.getAllData())
        }
        // The super result is returned whether or not an export ran.
        return super.onOptionsItemSelected(item)
    }
}
