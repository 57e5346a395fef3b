/*
 * Shows one day's temperature readings for a single vehicle as a sortable table and lets the user
 * export them to Excel or PDF. onCreate calls init, which takes the day and port from the
 * serialized detail item in the intent, reads the vehicle and range extras, builds the table
 * adapter, and then calls loadSummary. loadSummary fetches that day's rows on an IO thread and
 * adds them to the adapter on the main thread. The export menu writes out whatever rows the
 * adapter holds at that moment.
 */
package welratec.trakzee.reports.temperature

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import adapters.TemperatureDetailAdapter
import app.api.ApiResponse
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.layout.binding.MasterReportDetailSummaryBinding
import app.export.ExcelExporter
import app.export.PdfExporter
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.map.BaseObserver
import welratec.trakzee.models.MasterTemperatureDetailItem
import welratec.trakzee.models.MasterTemperatureDetailSummaryItem

class TemperatureDetailSummaryActivity :
    BaseActivity<MasterReportDetailSummaryBinding>(MasterReportDetailSummaryBinding::inflate) {
    private lateinit var temperatureDate: String
    private var portId: Int = 0
    private lateinit var adapter: TemperatureDetailAdapter
    private var vehicleId = ""
    /**
     * The same status value is sent with every summary request.
     */
    private val statusFilter = "Open"
    /**
     * This holds the same date as temperatureDate and is used to build the request's time window.
     */
    private var reportDate = ""
    private var vehicleNo = ""
    /**
     * The from and to values only appear in the export title and are not sent with the request.
     */
    private var from = ""
    private var to = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setupToolbar()
        intent?.let {
            val temperatureDetailData =
                it.getSerializableExtra("temperatureDetailData") as MasterTemperatureDetailItem
            temperatureDate = temperatureDetailData.date
            portId = temperatureDetailData.portId
            vehicleId = it.getStringExtra("vehicleId") ?: ""
            vehicleNo = it.getStringExtra("vehicleNo") ?: ""
            from = it.getStringExtra("from") ?: ""
            to = it.getStringExtra("to") ?: ""
            reportDate = temperatureDetailData.date
        }

        setToolbarTitle(temperatureDate)
        val fixTableLayout = binding.fixTable
        val headers = MasterTemperatureDetailSummaryItem.getTitleItems(this)
        adapter = TemperatureDetailAdapter(
            fixTableLayout, headers, arrayListOf(), getString(R.string.master_time)
        )
        // This runs after the adapter is assigned because loadSummary reads adapter.itemCount,
        // which would fail on an uninitialised lateinit.
        loadSummary(vehicleId, portId)
        // Sorts the rows by the clicked header column
        adapter.setOnHeaderClickListener { index, _, _, _ ->
            adapter.sortColumn(index) { item1, item2 ->
                when (index) {
                    // Text columns compare without regard to case, while temperature (1) and speed
                    // (4) use their own compareTo; any other index returns 0 for every pair.
                    0 -> item1.time.compareTo(item2.time, ignoreCase = true)
                    1 -> item1.temperatureValue.compareTo(item2.temperatureValue)
                    2 -> item1.acStatus.compareTo(item2.acStatus, ignoreCase = true)
                    3 -> item1.ignitionStatus.compareTo(item2.ignitionStatus, ignoreCase = true)
                    4 -> item1.speed.compareTo(item2.speed)
                    5 -> item1.location.compareTo(item2.location, ignoreCase = true)
                    else -> 0
                }
            }
        }
    }

    private fun loadSummary(vehicleId: String, portId: Int) {
        // Without a connection, nothing is requested and no loading indicator appears.
        if (isInternetAvailable()) {
            // Existing rows are cleared so that a repeated load replaces the rows rather than
            // appending duplicates.
            if (adapter.itemCount > 0) adapter.clearData()
            showLoading()
            // For a date D, the window runs from "D 00:00:00" to "D 23:59:00".
            apiService.getTemperatureDetailSummary(
                session.userId, "$reportDate 00:00:00",
                "$reportDate 23:59:00",
                vehicleId, portId, statusFilter, session.projectId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<ArrayList<MasterTemperatureDetailSummaryItem>>>(this@TemperatureDetailSummaryActivity) {
                    override fun onSuccess(response: ApiResponse<ArrayList<MasterTemperatureDetailSummaryItem>>) {
                        try {
                            // If data is null, the table stays empty; any exception from adding
                            // rows is printed and not rethrown.
                            response.data?.let {
                                adapter.addData(it)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // For example, vehicle V with range A to B produces "V <from> A <to> B", using the
        // localized from and to strings.
        val extraTitle =
            "$vehicleNo ${getString(R.string.from)} $from ${getString(R.string.to)} $to"
        when (item.itemId) {
            R.id.menu_excel -> {
                val exporter = ExcelExporter(this)
                exporter.export(
                    getString(R.string.temperature_detail),
                    extraTitle,
                    "temperature_summary_detail",
                    MasterTemperatureDetailSummaryItem.getTitleItems(this),
                    adapter.getAllData()
                )
            }

            R.id.menu_pdf -> {
                val exporter = PdfExporter(this)
                exporter.export(
                    getString(R.string.temperature_detail),
                    extraTitle,
                    "temperature_summary_detail",
                    MasterTemperatureDetailSummaryItem.getTitleItems(this),
                    adapter.getAllData()
                )
            }
        }
        // The base result is returned even when one of the two export items was handled above.
        return super.onOptionsItemSelected(item)
    }
}
