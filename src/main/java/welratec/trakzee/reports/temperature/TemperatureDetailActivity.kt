/*
 * Shows one object's temperature detail report as a sortable table, with a date-range filter, a
 * tap-through to a summary screen, and Excel or PDF export. At start-up, init reads the object and
 * date range from the launching intent and asks the view model for the report's column headers.
 * When the headers arrive, the table adapter is built and only then are the detail rows fetched
 * from the API. The filter result updates the shared calFrom/calTo range and fetches again.
 * Because the adapter is lateinit, every later call that uses it checks that it exists first.
 */
package welratec.trakzee.reports.temperature

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.api.ApiResponse
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityMasterReportSummaryBinding
import app.errors.ErrorHandler
import app.export.ExcelExporter
import app.export.PdfExporter
import app.map.BaseObserver
import app.map.Resource
import app.table.ReportTableAdapter
import welratec.trakzee.models.Header
import welratec.trakzee.models.MasterTemperatureDetailItem
import welratec.trakzee.models.MasterTemperatureSummaryItem
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import app.utils.DateUtils
import app.dashboard.CustomizedReportViewModel
import java.util.Calendar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class TemperatureDetailActivity :
    BaseActivity<ActivityMasterReportSummaryBinding>(ActivityMasterReportSummaryBinding::inflate) {

    private lateinit var mCustomizedReportViewModel: CustomizedReportViewModel
    /**
     * Created in setupTable once headers load; reading it earlier throws, which is why the filter
     * callback and the menu handler test isInitialized.
     */
    private lateinit var adapter: ReportTableAdapter<MasterTemperatureDetailItem>
    private var portId = 0
    private var objectId = ""
    var objectName = ""
        private set
    private var datePosition = 1
    /**
     * Sent to the API with every fetch: "Open" for the first load, then "Filter" for good once any
     * filter result has been applied.
     */
    private var action = "Open"

    /**
     * Only an OK result with data is applied. A missing from or to extra falls back to the current
     * time, and a missing datePosition falls back to 1.
     */
    private val filterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            result.data?.let { data ->
                calFrom.timeInMillis =
                    data.getLongExtra("from", Calendar.getInstance().timeInMillis)
                calTo.timeInMillis = data.getLongExtra("to", Calendar.getInstance().timeInMillis)
                datePosition = data.getIntExtra("datePosition", 1)
                invalidateOptionsMenu()
                binding.tvDateFilterTitle.text =
                    getHeaderText(datePosition, calFrom, calTo)
                action = "Filter"
                // If the headers have not loaded yet, nothing is fetched here; the fetch in
                // handleReportState will later use the range just stored.
                if (::adapter.isInitialized) fetchTemperatureDetail(objectId, portId)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun observeViewModel() {
        mCustomizedReportViewModel.reportData.observe(this) { result ->
            handleReportState(result)
        }
    }

    /**
     * Loading is hidden for every state. Each Success rebuilds the adapter from the headers and
     * then reloads the rows, so a repeated header emission resets the table. States other than
     * Success and Error are ignored.
     */
    private fun handleReportState(result: Resource<ArrayList<Header>>) {
        hideLoading()
        when (result) {
            is Resource.Success -> {
                setupTable(result.data)
                fetchTemperatureDetail(objectId, portId)
            }

            is Resource.Error -> {
                ErrorHandler.handle(result, this)
            }

            else -> Unit
        }
    }

    /**
     * With no connection nothing happens: no loading indicator, and the old rows stay. Otherwise
     * the rows are cleared first, so a new range never mixes with old data. Both bounds are sent
     * with seconds precision.
     */
    private fun fetchTemperatureDetail(
        objectId: String, portId: Int
    ) {
        if (isInternetAvailable()) {
            adapter.clearData()
            showLoading()
            val call = apiService.getTemperatureDetail(
                session.userId,
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                objectId,
                portId,
                action,
                session.timeZone
            )
            // The request runs off the main thread, and results come back on the main thread
            // because addData touches the table views. Null data leaves the table empty.
            call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<ArrayList<MasterTemperatureDetailItem>>>(this) {
                    override fun onSuccess(it: ApiResponse<ArrayList<MasterTemperatureDetailItem>>) {
                        it.data?.let {
                            adapter.addData(it)
                        }
                    }
                })
        }
    }

    /**
     * The dialog opens with the current range in epoch milliseconds and the current preset
     * position, so it can show the present selection.
     */
    private fun openDateFilter(v: View) {
        filterLauncher.launch(
            Intent(
                this,
                ReportDateDialogFilter::class.java
            ).putExtra("from", calFrom.time.time).putExtra("to", calTo.time.time)
                .putExtra("datePosition", datePosition)
        )
    }

    private fun setupTable(headers: ArrayList<Header>) {
        // For example, headers A (index 2), B (index 0) and a hidden C (index 1) give the columns
        // B, A.
        val headerList = headers.filter { it.showable }.sortedBy { it.index }

        adapter = ReportTableAdapter(
            binding.fixTableLayout,
            MasterTemperatureDetailItem.getTitleItems(this, headerList),
            arrayListOf(),
            getString(R.string.master_date)
        )
        invalidateOptionsMenu()
        setupSortListener()
        setupItemClick()
    }

    private fun setupItemClick() {
        adapter.setOnItemClickListener { position, _ ->
            // The clicked row is read back from the adapter by its position
            val item = adapter.getItem(position)
            // Only the day part of each bound is passed on (dd-MM-yyyy), along with the tapped row
            // and the object's id and name. The stored search query is then reset.
            startActivity(
                Intent(
                    this,
                    TemperatureDetailSummaryActivity::class.java
                ).putExtra("temperatureDetailData", item).putExtra("vehicleId", objectId)
                    .putExtra("vehicleNo", objectName)
                    .putExtra(
                        "from",
                        DateUtils.formatDate("dd-MM-yyyy", calFrom.time)
                    )
                    .putExtra("to", DateUtils.formatDate("dd-MM-yyyy", calTo.time))
            )
            session.searchQuery = ""
        }
    }

    private fun setupSortListener() {
        // Sorting goes by the clicked column's key rather than its position, so any column order
        // works.
        adapter.setOnHeaderClickListener { position, _, key, _ ->
            adapter.sortColumn(position) { left, right ->
                compareByKey(key, left, right)
            }
        }
    }

    /**
     * Text fields compare case-insensitively and numbers in natural order. "date" is compared as
     * text, so "02-01-2024" sorts before "10-12-2023". An unknown key returns 0, so every pair
     * looks equal.
     */
    private fun compareByKey(
        key: String, p1: MasterTemperatureDetailItem, p2: MasterTemperatureDetailItem
    ) = when (key) {
        "max_temperature" -> p1.maxTemp.compareTo(p2.maxTemp)
        "average_temperature" -> p1.avgTemp.compareTo(p2.avgTemp)
        "end_location" -> p1.endLocation.compareTo(p2.endLocation, true)
        "start_location" -> p1.startLocation.compareTo(p2.startLocation, true)
        "date" -> p1.date.compareTo(p2.date, true)
        "distance" -> p1.distance.compareTo(p2.distance)
        "min_temperature" -> p1.minTemp.compareTo(p2.minTemp)
        else -> 0
    }

    private fun init() {
        setupToolbar()
        intent?.let {
            // The cast throws if the extra is missing or of another type, so this screen must be
            // opened with a MasterTemperatureSummaryItem.
            val item = it.getSerializableExtra("temperatureSummaryData") as MasterTemperatureSummaryItem
            objectId = item.objectId
            objectName = item.objectName
            portId =
                item.portId
            val temperature = item.temperatureUnit
            val distance = item.distanceUnit
            // A missing from or to extra gives 0, the epoch start, not the current time as the
            // filter callback uses.
            calFrom.timeInMillis =
                it.getLongExtra("from", 0)
            calTo.timeInMillis =
                it.getLongExtra("to", 0)
            datePosition = getIntent().getIntExtra("datePosition", 1)
        }
        binding.tvDateFilterTitle.text =
            getHeaderText(datePosition, calFrom, calTo)
        setSubtitle(objectName)
        mCustomizedReportViewModel =
            ViewModelProvider(this)[CustomizedReportViewModel::class.java]
        // The loading indicator shown next stays up until handleReportState receives a state.
        mCustomizedReportViewModel.loadCustomizedReport("2669", "Detail")
        showLoading()
        observeViewModel()
        binding.btnDateFilter.setOnClickListener {
            openDateFilter(it)
        }
    }

    override fun onDestroy() {
        // Unregisters the filter launcher before the base class tears down.
        filterLauncher.unregister()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu);
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Until the headers have loaded, menu taps go straight to the default handling and nothing
        // is exported.
        if (!::adapter.isInitialized) return super.onOptionsItemSelected(item)
        // Produces a title such as "<objectName> From dd-MM-yyyy To dd-MM-yyyy", with the words
        // taken from string resources.
        val name =
            objectName + " " + getString(R.string.from) + " " + DateUtils.formatDate(
                "dd-MM-yyyy", calFrom.time
            ) + " " + getString(R.string.to) + " " + DateUtils.formatDate(
                "dd-MM-yyyy", calTo.time
            )
        when (item.itemId) {
            R.id.menu_excel -> {
                // Exports every row held by the adapter under the full title list from
                // getAlTitleItem, not just the showable headers used on screen.
                ExcelExporter(this).export(
                    getString(R.string.temperature_detail),
                    name,
                    "temperature_detail",
                    MasterTemperatureDetailItem.getAlTitleItem(),
                    adapter.getAllData()
                )
            }

            R.id.menu_pdf -> {
                PdfExporter(this).export(
                    getString(R.string.temperature_detail),
                    name,
                    "temperature_detail",
                    MasterTemperatureDetailItem.getAlTitleItem(),
                    adapter.getAllData()
                )
            }
        }

        // The result of the default handling is returned even after an export has run.
        return super.onOptionsItemSelected(item);
    }
}
