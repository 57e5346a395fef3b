/*
 * Shows a per-vehicle utilization detail report in a sortable fixed table, opened from a
 * utilization item passed in the launching intent. On creation it reads the vehicle and date range
 * from the intent, requests the detail rows from the API on a background thread and fills the
 * table when the reply arrives on the main thread. A date filter dialog started for a result
 * updates the shared calFrom/calTo range and selection position, then reloads with the action set
 * to "Filter". Tapping a row opens playback for that row's own time span, and the export menu
 * writes the current rows to Excel or PDF under a header built from the item and range.
 */
package welratec.trakzee.vor.reports.vehicleutilization

import app.table.ReportTableAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import app.api.ApiResponse
import app.dialogs.BaseActivity
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import androidx.activity.result.contract.ActivityResultContracts
import app.layout.binding.ActivityMasterReportDetailBinding
import app.export.ExcelExporter
import app.export.PdfExporter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import model.VehicleOnRentUtilizationDetailReport
import model.VehicleUtilizationItem
import app.map.BaseObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.main.PlaybackActivity
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import app.utils.DateUtils
import java.util.Calendar

class VehicleUtilizationDetailActivity :
    BaseActivity<ActivityMasterReportDetailBinding>(ActivityMasterReportDetailBinding::inflate),
    ReportTableAdapter.ItemClickListener<VehicleOnRentUtilizationDetailReport> {

    /**
     * Set in init from the serialized "vehicleUtilizationData" extra; its client name,
     * registration number and vehicle name later form the export header.
     */
    private lateinit var vehicleUtilizationItem: VehicleUtilizationItem
    /**
     * Stays null until init builds it, which happens after getData has been called, so every use
     * goes through a safe call.
     */
    private var tableManager: ReportTableAdapter<VehicleOnRentUtilizationDetailReport>? = null

    private var clientId = 0
    private var vehicleId = 0
    private var vehicleType = 0
    private var vehicleName = ""
    /**
     * Sent with each detail request: empty for the first load, and "Filter" once a date filter
     * result has been applied.
     */
    private var action = ""

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the result API requires; results go to onDateFilterResult.
     */
    private val dateFilterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onDateFilterResult(result)
    }

    private fun init() {
        setupToolbar()

        setupViews()

        val bundle = intent
        if (bundle != null) {
            vehicleUtilizationItem =
                intent.getSerializableExtra("vehicleUtilizationData") as VehicleUtilizationItem

            clientId = vehicleUtilizationItem.clientId
            vehicleId = vehicleUtilizationItem.vehicleId
            vehicleType = vehicleUtilizationItem.vehicleType
            vehicleName = vehicleUtilizationItem.vehicleName

            // A missing "from" or "to" extra falls back to 0 milliseconds, the epoch, and a
            // missing "datePosition" falls back to 1.
            calFrom.timeInMillis = bundle.getLongExtra("from", 0L)
            calTo.timeInMillis = bundle.getLongExtra("to", 0L)
            selectionPosition = intent.getIntExtra("datePosition", 1)
        }

        // The header must be built after the intent is read, because it uses the range and
        // position taken from it.
        binding.tvDateFilterTitle.text = getHeaderText(selectionPosition, calFrom, calTo)
        setToolbarTitle(vehicleName)

        // The request starts before tableManager exists, so clearItems does nothing here. The
        // reply is delivered on the main thread, so it cannot be handled until init, which runs on
        // that thread, has returned and set tableManager.
        getData()

        val fixTableLayout: FixTableLayout = binding.fixTableLayout
        tableManager = ReportTableAdapter(
            fixTableLayout = fixTableLayout,
            headerTitles = VehicleOnRentUtilizationDetailReport.tableHeaders.titles(this),
            optionalTitles = ArrayList(),
            firstColumnKey = getString(R.string.vehicle),
            listener = this
        )
        binding.dateFilterView.setOnClickListener { view ->
            openDateFilter(view)
        }
        tableManager?.setSelectionListener(EmptyVehicleItemCallback())
        // Column indexes 0 to 6 map to fixed fields. For example, a tap on column 6 compares
        // distance and a tap on column 5 compares startTime. Text fields ignore case, and any
        // other index compares as equal.
        tableManager?.setSortHandler { columnIndex, _, _ ->
            tableManager?.sort(
                columnIndex,
                Comparator { lhs, rhs ->
                    when (columnIndex) {
                        0 -> lhs.vehicleName.compareTo(rhs.vehicleName, ignoreCase = true)
                        1 -> lhs.sequence.compareTo(rhs.sequence)
                        2 -> lhs.vehicleGroup.compareTo(rhs.vehicleGroup, ignoreCase = true)
                        3 -> lhs.groupName.compareTo(rhs.groupName, ignoreCase = true)
                        4 -> lhs.clientName.compareTo(rhs.clientName, ignoreCase = true)
                        5 -> lhs.startTime.compareTo(rhs.startTime)
                        6 -> lhs.distance.compareTo(rhs.distance)
                        else -> 0
                    }
                }
            )
        }
    }

    private fun getData() {
        // When offline, no request is made and the rows already shown stay untouched.
        if (this.isOnline) {
            tableManager?.clearItems()
            showProgress()
            apiService.getVehicleUtilizationDetail(
                userSession.clientId,
                clientId,
                vehicleId,
                vehicleType,
                DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", calFrom.time),
                DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", calTo.time),
                action,
                userSession.token
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<VehicleOnRentUtilizationDetailReport>>(this) {
                    override fun onSuccess(response: ApiResponse<VehicleOnRentUtilizationDetailReport>) {
                        // A reply with null data leaves the table empty, since it was cleared
                        // before the request.
                        response.data?.let { vorList ->
                            tableManager?.setItems(vorList.items)
                        }
                    }
                })
        } else {
            showNoInternet()
        }
    }

    /**
     * Starts at 0 but is overwritten from the intent in init, where a missing extra gives 1.
     */
    private var selectionPosition = 0

    private fun openDateFilter(view: View) {
        // Passes the current range and selection to the dialog so it opens on what is shown; the
        // answer returns through dateFilterLauncher.
        val intent = Intent(this, ReportDateDialogFilter::class.java).apply {
            putExtra("from", calFrom.time.time)
            putExtra("to", calTo.time.time)
            putExtra("datePosition", selectionPosition)
        }
        dateFilterLauncher.launch(intent)
    }

    private fun onDateFilterResult(result: ActivityResult) {
        // Only an OK result changes anything. Absent extras fall back to the current time for both
        // ends and to position 1.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data!!
            calFrom.timeInMillis = data.getLongExtra("from", Calendar.getInstance().timeInMillis)
            calTo.timeInMillis = data.getLongExtra("to", Calendar.getInstance().timeInMillis)
            selectionPosition = data.getIntExtra("datePosition", 1)
            // Rebuilds the options menu, so onCreateOptionsMenu runs setupExportMenu again.
            invalidateOptionsMenu()

            binding.tvDateFilterTitle.text = getHeaderText(selectionPosition, calFrom, calTo)
            action = "Filter"
            getData()
        }
    }

    override fun onItemClick(item: VehicleOnRentUtilizationDetailReport) {
        if (this.isOnline) {
            // Playback gets the row's own fromTime and toTime rather than the report range, plus
            // the current selection position and a fromTripDetail flag.
            val intent = Intent(this, PlaybackActivity::class.java)
            intent.putExtra("vehicleId", item.vehicleId)
            intent.putExtra(
                "speedUnit",
                item.speedUnit
            )
            intent.putExtra("vehicleType", item.vehicleType)
            intent.putExtra("from", item.fromTime)
            intent.putExtra("to", item.toTime)
            intent.putExtra("datePosition", selectionPosition)
            intent.putExtra("fromTripDetail", true)
            startActivity(intent)
        } else {
            this.showNoInternet()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu)
        menu?.let { setupExportMenu(it) }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the launcher after the base teardown.
        dateFilterLauncher.unregister()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The header reads client name, registration and vehicle name, followed by the range with
        // both dates as dd-MM-yyyy. It is built on every menu selection, including items that are
        // not exports.
        val headerInfo = "${vehicleUtilizationItem.clientName} - ${vehicleUtilizationItem.regNo} -- ${vehicleUtilizationItem.vehicleName} - ${getString(R.string.from)} " +
                "${DateUtils.formatDate("dd-MM-yyyy", calFrom.time)} ${getString(R.string.to)} " +
                DateUtils.formatDate("dd-MM-yyyy", calTo.time)
        // Both exporters receive the table's current items, which are null if tableManager was
        // never built. The base class result is returned whichever item was chosen.
        when (item.itemId) {
            R.id.menu_excel ->
                ExcelExporter(this@VehicleUtilizationDetailActivity).export(
                    title = getString(R.string.vehicle_utilization_detail),
                    headerInfo = headerInfo,
                    headerTitles = VehicleOnRentUtilizationDetailReport.tableHeaders.titles(this),
                    dataList = tableManager?.currentItems,
                    fileName = "vehicle_utilization_detail"
                )

            R.id.menu_pdf ->

                PdfExporter(this@VehicleUtilizationDetailActivity).export(
                    title = getString(R.string.vehicle_utilization_detail),
                    headerInfo = headerInfo,
                    fileName = "vehicle_utilization_detail",
                    headerTitles = VehicleOnRentUtilizationDetailReport.tableHeaders.titles(this),
                    dataList = tableManager?.currentItems
                )
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Declares no members of its own, so the table gets only what
     * ReportTableAdapter.SelectionListener itself provides.
     */
    internal class EmptyVehicleItemCallback :
        ReportTableAdapter.SelectionListener<VehicleOnRentUtilizationDetailReport>
}
