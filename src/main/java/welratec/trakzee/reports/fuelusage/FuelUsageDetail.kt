/*
 * Shows the fuel usage detail report for one vehicle as a sortable table and lets the user change
 * the date range, open a trip on a map, or export the rows. The vehicle and starting range arrive
 * in the launching intent during onCreate, which builds the table adapter and then calls loadData.
 * loadData sends the vehicle id, the date range and an action word to the API, and fills the
 * adapter on the main thread. A date filter result updates the shared calendars, switches the
 * action to "Filter" and reloads, so later exports and map launches use the new range.
 */
package welratec.trakzee.reports.fuelusage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.layout.binding.ActivityMasterReportDetailBinding
import app.map.BaseObserver
import com.welratec.trakzeelocal.R
import app.export.ExcelExporter
import app.export.PdfExporter
import app.utils.DateUtils
import welratec.trakzee.models.FuelUsageDetailItem
import welratec.trakzee.models.FuelUsageSummaryItem
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import adapters.FuelUsageTableAdapter
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.Calendar

/**
 * Acts as the table's row-click listener, so tapping a row is handled by onItemClick.
 */
class FuelUsageDetail : BaseActivity<ActivityMasterReportDetailBinding>(ActivityMasterReportDetailBinding::inflate),
    FuelUsageTableAdapter.OnFuelItemClickListener {

    private var vehicleId: String? = null
    /**
     * Set once in onCreate from the intent; later code reads it with !!, so it must not be null
     * after onCreate.
     */
    private var summaryItem: FuelUsageSummaryItem? = null
    private var tableAdapter: FuelUsageTableAdapter? = null

    /**
     * Preset index of the date range, passed to and returned by the filter dialog and used to
     * build the header text; 1 is the fallback whenever no value is supplied.
     */
    private var datePosition: Int = 1
    /**
     * Sent with every request: "Open" for the first load from onCreate, then "Filter" after any
     * range chosen in the filter dialog.
     */
    private var action: String = "Open"
    private var vehicleNumber: String = ""

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches the started state.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result?.data?.let { data ->
                calFrom.timeInMillis = data.getLongExtra("from", Calendar.getInstance().timeInMillis)
                calTo.timeInMillis = data.getLongExtra("to", Calendar.getInstance().timeInMillis)
                datePosition = data.getIntExtra("datePosition", 1)

                // Rebuilds the options menu so onCreateOptionsMenu runs again after the range
                // change.
                invalidateOptionsMenu()

                binding.tvDateFilterTitle.text = getHeaderText(datePosition, calFrom, calTo)

                action = "Filter"
                loadData()
            }
        }
    }

    /**
     * Runs only when a connection is available; otherwise it shows the no-internet dialog and the
     * table keeps its current rows.
     */
    private fun loadData() {
        if (isInternetAvailable()) {
            // The old rows are removed before the request, so if the response carries no data the
            // table stays empty instead of showing the previous range.
            tableAdapter!!.apply {
                if (itemCount > 0)
                    clearData()
            }
            showLoading()
            // Dates are sent as day-month-year text with 24-hour time, for example 05-03-2024
            // 14:30:00.
            apiService.getFuelUsageDetail(
                session.userId,
                vehicleId,
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", fromCalendar.time),
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", toCalendar.time),
                action,
                session.token
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<ArrayList<FuelUsageDetailItem>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<FuelUsageDetailItem>>) {
                        try {
                            // A null data list adds nothing; any exception thrown while setting
                            // the rows is caught and printed so the screen stays open.
                            response.data?.let { tableAdapter?.setData(it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } else
            showNoInternetDialog()
    }

    /**
     * Sends the current range and preset to the dialog; its answer comes back through
     * filterLauncher.
     */
    private fun onDateFilterClick(view: View) {
        filterLauncher.launch(
            Intent(this, ReportDateDialogFilter::class.java)
                .putExtra("from", calFrom.time.time)
                .putExtra("to", calTo.time.time)
                .putExtra("datePosition", datePosition)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()

        binding.tvDateFilterTitle.visibility = View.GONE//hide default
        binding.btnDateFilter.visibility = View.GONE //hide default

        // The cast throws if the "FuelUsageSummaryData" extra is missing, because the target type
        // is non-null.
        intent?.let { intent ->
            summaryItem = intent.getSerializableExtra("FuelUsageSummaryData") as FuelUsageSummaryItem
            vehicleId = summaryItem!!.vehicleId

            // Missing range extras default to 0 milliseconds.
            calFrom.timeInMillis = intent.getLongExtra("from", 0)
            calTo.timeInMillis = intent.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }

        binding.tvDateFilterTitle.text = getHeaderText(datePosition, calFrom, calTo)
        vehicleNumber = summaryItem!!.vehicleNumber
        setSubtitle(vehicleNumber)
        Log.e("vehicle no", summaryItem!!.vehicleId)
        // The adapter starts with an empty list; rows arrive only through loadData.
        binding.fixTableLayout.apply {
            tableAdapter = FuelUsageTableAdapter(
                binding.fixTableLayout,
                FuelUsageDetailItem.getTitleItems(this@FuelUsageDetail),
                ArrayList(),
                getString(R.string.master_start_time),
                this@FuelUsageDetail
            )

            // Each header index maps to one field of FuelUsageDetailItem; text fields compare
            // ignoring case, the rest use their natural order. An index outside 0 to 10 returns -1
            // for every pair.
            tableAdapter?.setOnHeaderClickListener { columnPosition, titleItem, direction, _ ->
                tableAdapter?.sortColumn(columnPosition) { item1: FuelUsageDetailItem, item2 ->
                    when (columnPosition) {
                        // Text comparison, so times sort by their characters rather than by clock
                        // value.
                        0 -> {
                            item1.startTime.compareTo(item2.startTime, true)
                        }
                        1 -> {
                            item1.startLocation.compareTo(item2.startLocation, true)
                        }
                        2 -> {
                            // Compared by natural order instead of as text.
                            item1.startFuel.compareTo(item2.startFuel)
                        }
                        3 -> {
                            item1.reachTime.compareTo(item2.reachTime, true)
                        }

                        4 -> {
                            item1.reachLocation.compareTo(item2.reachLocation, true)
                        }

                    5 -> {
                        item1.endingFuel.compareTo(item2.endingFuel)
                    }
                    6 -> {
                        item1.distance.compareTo(item2.distance)
                    }
                    7 -> {
                        item1.idle.compareTo(item2.idle, true)
                    }
                    8 -> {
                        item1.fuelUsed.compareTo(item2.fuelUsed)
                    }
                        9 -> {
                            item1.fuelMileage.compareTo(item2.fuelMileage)
                        }
                    10 -> {
                        item1.fuelHour.compareTo(item2.fuelHour, true)
                    }


                        else -> -1
                    }
                }
            }
        }

        // First load uses action "Open" and the range taken from the intent.
        loadData()

        binding.btnDateFilter.setOnClickListener { onDateFilterClick(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu)

        return true
    }

    /**
     * Unregisters the filter launcher before the base class is destroyed.
     */
    override fun onDestroy() {
        filterLauncher.unregister()
        super.onDestroy()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Export title, for example "MH12AB1234 from 01-03-2024 to 05-03-2024" (vehicle number,
        // then the localized words around both dates).
        val title =
            "$vehicleNumber ${getString(R.string.from )} ${DateUtils.formatDate("dd-MM-yyyy", fromCalendar.time)} ${getString(R.string.to)} ${DateUtils.formatDate("dd-MM-yyyy", toCalendar.time)}"
        when (item.itemId) {
            R.id.menu_excel -> {
                // Both exporters take the same report name, title, file base name, column titles
                // and every row the adapter holds.
                ExcelExporter(this).export(
                    getString(R.string.Fuel_usage_detail),
                    title,
                    "fuel_usage_detail",
                    FuelUsageDetailItem.getTitleItems(this),
                    tableAdapter?.getAllData()
                )
            }
            R.id.menu_pdf -> {
                PdfExporter(this).export(
                    getString(R.string.Fuel_usage_detail),
                    title,
                    "fuel_usage_detail",
                    FuelUsageDetailItem.getTitleItems(this),
                    tableAdapter?.getAllData()
                )
            }
        }
        // Falls through to the base class for every item, including the two export entries.
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(item: FuelUsageDetailItem) {
        // Opens the map for one trip, limited to that row's start and reach times; the vehicle id
        // is sent as an Int, so it must parse as a decimal integer.
        startActivity(
            Intent(this, FuelUsageDetailMapActivity::class.java).putExtra("tripDetailData", item)
                .putExtra("vehicleId", summaryItem!!.vehicleId.toInt())
                .putExtra("vehicleNo", summaryItem!!.vehicleNumber)
                .putExtra("from",item.startMillis)
                .putExtra("to",item.reachMillis)
        )
    }


}
