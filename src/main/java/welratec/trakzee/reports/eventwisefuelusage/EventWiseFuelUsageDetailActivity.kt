/*
 * Shows the per-event fuel figures for one vehicle over a date range handed over by a summary
 * screen, in a sortable table that can be exported to Excel or PDF. init reads the vehicle and
 * time bounds from the intent, builds the table adapter and then calls loadData, which fetches
 * rows on an IO thread and fills the table on the main thread. Header clicks re-sort the loaded
 * rows through compareByColumn. The export menu writes whatever the table holds at that moment, so
 * an export reflects the last load and the current sort.
 */
package welratec.trakzee.reports.eventwisefuelusage

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.api.ApiResponse
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityMasterReportDetailBinding
import app.export.ExcelExporter
import app.export.PdfExporter
import app.map.BaseObserver
import app.table.ReportTableAdapter
import welratec.trakzee.models.EventWiseFuelUsageDetailModel
import welratec.trakzee.models.EventWiseFuelUsageSummaryModel
import app.utils.DateUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class EventWiseFuelUsageDetailActivity : BaseActivity<ActivityMasterReportDetailBinding>(ActivityMasterReportDetailBinding::inflate) {
    /**
     * Null until init builds it; every use goes through ?., so calls made before init do nothing.
     */
    private var reportTable: ReportTableAdapter<EventWiseFuelUsageDetailModel>? = null
    /**
     * Replaced by the summary model's vehicle id in init; it stays "0" only when there is no
     * intent.
     */
    private var vehicleId = "0"
    /**
     * Never changed here; it is only passed to getHeaderText to pick the header wording.
     */
    private var datePosition = 1
    private var objectNumber = ""
    /**
     * Sent unchanged as the status argument of every detail request.
     */
    private var status = "Open"

    /**
     * Without a connection only the dialog is shown and no request is made; the table keeps its
     * rows.
     */
    private fun loadData() {
        if (isInternetAvailable()) {
            showLoading()
            // Cleared before the request so that old rows are not left on screen. If the response
            // has no data, the table stays empty.
            reportTable?.clearData()
            // Both bounds are sent as "dd-MM-yyyy HH:mm:ss" strings. The call runs on the IO
            // scheduler and the result is delivered on the main thread, so setData touches the
            // views on the UI thread.
            apiService.getEventWiseFuelUsageDetail(
                session.userId,
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", fromCalendar.time),
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", toCalendar.time),
                vehicleId,
                status,
                session.languageCode
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<ArrayList<EventWiseFuelUsageDetailModel>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<EventWiseFuelUsageDetailModel>>) {
                        try {
                            // A null data list is skipped, which leaves the table cleared.
                            response.data?.let { list ->
                                reportTable?.setData(list)
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } else {
            showNoInternetDialog()
        }

    }

    // Text columns compare ignoring case, numeric columns compare by their parsed value.
    private fun compareByColumn(
        column: Int,
        obj1: EventWiseFuelUsageDetailModel,
        obj2: EventWiseFuelUsageDetailModel
    ): Int {
        // Columns 0 to 2 compare as text, ignoring case. Columns 3 to 8 parse the text to Double
        // first, so "9.5" sorts before "10", while a plain string compare would put "10" first.
        val value1: String
        val value2: String
        when (column) {
            0 -> {
                value1 = obj1.event
                value2 = obj2.event
                return value1.compareTo(value2, true)
            }

            1 -> {
                value1 = obj1.eventTime
                value2 = obj2.eventTime
                return value1.compareTo(value2, true)
            }

            2 -> {
                value1 = obj1.location
                value2 = obj2.location
                return value1.compareTo(value2, true)
            }

            3 -> {
                val value1 = obj1.startFuel.toDouble()
                val value2 = obj2.startFuel.toDouble()
                return value1.compareTo(value2)
            }

            4 -> {
                val value1 = obj1.refillVolume.toDouble()
                val value2 = obj2.refillVolume.toDouble()
                return value1.compareTo(value2)
            }

            5 -> {
                val value1 = obj1.pilfrageVolume.toDouble()
                val value2 = obj2.pilfrageVolume.toDouble()
                return value1.compareTo(value2)
            }

            6 -> {
                val value1 = obj1.endingFuel.toDouble()
                val value2 = obj2.endingFuel.toDouble()
                return value1.compareTo(value2)
            }

            7 -> {
                val value1 = obj1.fuelUsage.toDouble()
                val value2 = obj2.fuelUsage.toDouble()
                return value1.compareTo(value2)
            }

            8 -> {
                val value1 = obj1.distanceCovered.toDouble()
                val value2 = obj2.distanceCovered.toDouble()
                return value1.compareTo(value2)
            }

            else -> {
                // Any other column index counts as equal, so the sort does not reorder rows on it.
                return 0
            }
        }
    }

    /**
     * Order matters here: the intent values must be set before the header text is built and before
     * loadData sends them, and the adapter must exist before loadData clears it and before the
     * click listener is attached.
     */
    private fun init() {
        setupToolbar()
        if (intent != null) {
            // The summary model supplies the vehicle id and the object number that becomes the
            // toolbar title.
            val obj = intent.getSerializableExtra("EventWiseFuelUsage") as EventWiseFuelUsageSummaryModel
            vehicleId = obj.vehicleId.toString()
            objectNumber = obj.objectNumber
            // A missing extra sets the calendar to epoch millisecond 0.
            fromCalendar.timeInMillis = intent.getLongExtra("from", 0L)
            toCalendar.timeInMillis = intent.getLongExtra("to", 0L)
        }
        binding.tvDateRange.text = getHeaderText(datePosition, fromCalendar, toCalendar)
        setToolbarTitle(objectNumber)
        // The table starts with an empty list and uses the event label as its corner text; rows
        // arrive later from loadData.
        reportTable = ReportTableAdapter(
            binding.fixTableLayout,
            EventWiseFuelUsageDetailModel.getTitleItems(this),
            ArrayList(),
            getString(R.string.event)
        )
        loadData()

        // Each header click sorts the loaded rows with a comparator for the clicked column.
        reportTable?.setOnHeaderClickListener { column, _, _, _ ->
            reportTable?.sortColumn(column, Comparator<EventWiseFuelUsageDetailModel> { obj1, obj2 ->
                compareByColumn(column, obj1, obj2)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The date-range and header views are hidden before init fills the date text.
        binding.tvDateRange.visibility = View.GONE
        binding.layoutHeader.visibility = View.GONE
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true makes the inflated export menu visible.
        menuInflater.inflate(R.menu.menu_export, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The subtitle reads "<objectNumber> <from> dd-MM-yyyy <to> dd-MM-yyyy", using day-level
        // dates with no time.
        val date =
            objectNumber + " " + getString(R.string.from) + " " + DateUtils.formatDate("dd-MM-yyyy", fromCalendar.time) + " " + getString(
                R.string.to
            ) + " " + DateUtils.formatDate("dd-MM-yyyy", toCalendar.time)
        when (item.itemId) {
            R.id.menu_excel -> {
                val excelExporter = ExcelExporter(this)
                // The file base name is fixed. The rows come from getAllData, so the Excel file
                // has the same columns as the table.
                excelExporter.export(
                    getString(R.string.event_wise_fuel_usage_detail),
                    date,
                    "event_wise_fuel_usage_detail",
                    EventWiseFuelUsageDetailModel.getTitleItems(this),
                    reportTable?.getAllData()
                )
            }

            R.id.menu_pdf -> {
                val pdfExporter = PdfExporter(this)
                pdfExporter.export(
                    getString(R.string.event_wise_fuel_usage_detail),
                    date,
                    "event_wise_fuel_usage_detail",
                    EventWiseFuelUsageDetailModel.getTitleItems(this),
                    reportTable?.getAllData()
                )
            }

        }
        // Super is always called, even after an export, so the return value comes from the base
        // class.
        return super.onOptionsItemSelected(item)
    }


}
