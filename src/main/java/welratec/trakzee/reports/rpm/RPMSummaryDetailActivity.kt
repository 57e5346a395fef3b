/*
 * Shows an RPM detail summary table for one vehicle over a date range taken from the launching
 * intent. init reads the intent extras, asks the customized report view model for a column layout
 * and registers both observers. When the layout arrives, buildHeaderTable creates the table
 * adapter and only then does fetchSummaryDetail request the rows, which
 * observeSummaryDetailResponse appends to the table. The adapter stays null until that layout has
 * loaded, so every adapter call made earlier does nothing. The options menu exports the adapter's
 * current rows to Excel or PDF under a subtitle built from the vehicle number and the two dates.
 */
package welratec.trakzee.reports.rpm

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.table.ReportTableAdapter

import app.dialogs.BaseActivity

import com.welratec.trakzeelocal.R

import app.errors.ErrorHandler

import app.export.ExcelExporter
import app.export.PdfExporter

import app.filter.FilterDialog2

import app.map.Resource

import app.dashboard.CustomizedReportViewModel

import app.rpm.RPMViewModel

import app.tableitem.TableTitleItem

import app.layout.binding.FragmentMasterReportMainBinding
import welratec.trakzee.models.Header
import welratec.trakzee.models.RPMDetailSummaryItem

import app.utils.DateUtils

import java.util.ArrayList
import java.util.Comparator

class RPMSummaryDetailActivity :
    BaseActivity<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    FilterDialog2.FilterListener {
    private lateinit var viewModel: RPMViewModel
    private lateinit var customizedReportViewModel: CustomizedReportViewModel
    private var adapter: ReportTableAdapter<RPMDetailSummaryItem>? = null
    private val TAG = "RPMStatusActivity"

    private var fromDate = 0L
    private var toDate = 0L
    private var dateType = 1
    private var vehicleNumber = ""
    /**
     * Returns after showing the no-internet dialog when offline. Otherwise it requests rows and
     * clears the table so the new result, delivered later through the summaryDetails observer, is
     * not appended to earlier rows.
     */
    private fun fetchSummaryDetail(vehicleId: String, fromDate: Long, toDate: Long) {
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        viewModel.getRPMSummaryDetail(vehicleId, fromDate, toDate)
        showLoading()
        adapter?.clearData()
    }

    /**
     * Keeps only showable headers and sorts them by index ascending, so headers with index 3, 1, 2
     * become columns 1, 2, 3.
     */
    private fun buildHeaderTable(listHeader: ArrayList<Header>) {
        val filterList = listHeader.filter { it.showable }
        val rearrangeList =
            filterList.sortedWith(compareBy { it.index })

        val alTitle: ArrayList<TableTitleItem> =
            RPMDetailSummaryItem.getTitleItems(this, rearrangeList)

        // A new adapter replaces any earlier one on each call, which is why the cell colour and
        // header sorting are attached again right after.
        adapter = ReportTableAdapter(
            binding.fixTableLayout,
            alTitle,
            arrayListOf(),
            getString(R.string.from_working_date)
        )
        adapter?.setCellBinder { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(this, R.color.object_status_color1))
        }
        setupSorting()
    }

    private fun observeSummaryDetailResponse(response: Resource<ArrayList<RPMDetailSummaryItem>>) {
        // Loading is hidden for both outcomes; a success appends its rows, while an error is only
        // logged and the table stays as it is.
        hideLoading()
        when (response) {
            is Resource.Success -> {
                adapter?.addData(response.data)
            }
            is Resource.Error -> {
                Log.e(TAG, "observeSummaryDetailResponse: ${response.message}")
            }
        }
    }

    private fun observeCustomizedReport(vehicleId: String) {
        hideLoading()
        // Every successful layout emission rebuilds the table and fetches the rows again, so the
        // header always exists before rows are added; errors go to ErrorHandler instead.
        customizedReportViewModel.reportData.observe(this) { response ->
            when (response) {
                is Resource.Success -> {
                    buildHeaderTable(response.data)
                    fetchSummaryDetail(vehicleId, fromDate, toDate)
                }
                is Resource.Error -> {
                    ErrorHandler.handle(response, this)
                }
            }
        }
    }

    private fun setupSorting() {
        // The clicked header's key chooses the field to compare; from_date_time and location
        // compare ignoring case, and any unknown key returns 0 so every pair counts as equal.
        adapter?.setOnHeaderClickListener { position, _, keyItem, _ ->
            // Sort adapter's data
            adapter?.sortColumn(position, object : Comparator<RPMDetailSummaryItem> {
                override fun compare(o1: RPMDetailSummaryItem, o2: RPMDetailSummaryItem): Int {
                    return when (keyItem) {
                        "from_date_time" -> o1.fromWorkingDate.compareTo(o2.fromWorkingDate, true)
                        "duration" -> o1.duration.compareTo(o2.duration)
                        "total_woking_duration" -> o1.workingDuration.compareTo(o2.workingDuration)
                        "to_date_time" -> o1.toWorkingDate.compareTo(o2.toWorkingDate)
                        "location" -> o1.location.compareTo(o2.location, true)
                        else -> 0
                    }
                }
            })
        }
    }

    /**
     *   Function for initializing the UI
     */
    private fun init() {
        viewModel =
            ViewModelProvider(this)[RPMViewModel::class.java]
        vehicleNumber = intent.getStringExtra("vehicle_number").orEmpty()
        // When the extras are absent, the dates fall back to fromCalendar and toCalendar, and
        // vehicle_id falls back to 0.
        fromDate = intent.getLongExtra("from", fromCalendar.timeInMillis)
        toDate = intent.getLongExtra("to", toCalendar.timeInMillis)
        val vehicleId = intent.getIntExtra("vehicle_id", 0)
        binding.tvDateFilterTitle.text = getHeaderText(dateType, fromCalendar, toCalendar)

        FilterDialog2(this, this)
        adapter?.setCellBinder { _, textView, _, _ ->
            textView.setTextColor(ContextCompat.getColor(this, R.color.object_status_color1))
        }
        val customizedReportViewModel = ViewModelProvider(this)[CustomizedReportViewModel::class.java]
        this.customizedReportViewModel = customizedReportViewModel
        // Starts the layout load with fixed arguments; its result reaches the observer registered
        // in observeCustomizedReport.
        customizedReportViewModel.loadCustomizedReport("1865", "Overview")
        showLoading()
        // The row observer is registered before any row request is made, so the first response
        // cannot be missed.
        viewModel.summaryDetails.observe(this) { response ->
            observeSummaryDetailResponse(response)
        }
        observeCustomizedReport(vehicleId.toString())
    }

    /**
     * The filter ids are ignored here; the menu is only invalidated and an analytics event logged.
     */
    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String,
    ) {
        invalidateOptionsMenu()
        logEvent("report_filter","rpm_detail_summary")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(binding) {
            progressBar.visibility = View.GONE
        }
        setupToolbar()
        // init must run before setToolbarTitle because it is the step that reads vehicleNumber
        // from the intent.
        init()
        setToolbarTitle(vehicleNumber)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The subtitle is the vehicle number followed by the from and to dates, each formatted as
        // dd-MM-yyyy, with localized words between them.
        val subTitle = "$vehicleNumber ${getString(R.string.from)} ${
            DateUtils.formatDate(
                "dd-MM-yyyy",
                fromDate
            )
        } ${getString(R.string.to)} ${DateUtils.formatDate("dd-MM-yyyy", toDate)}"
        val fileName = "rpm_detail_summary"
        when (item.itemId) {
            R.id.menu_excel -> {
                val excelExporter = ExcelExporter(this)
                // The titles come from getAlTitleItem rather than the filtered header list, and
                // the rows are null when no adapter exists yet.
                excelExporter.export(
                    getString(R.string.rpm_detail_summary),
                    subTitle,
                    fileName,
                    RPMDetailSummaryItem.getAlTitleItem(),
                    adapter?.getAllData()
                )
            }
            R.id.menu_pdf -> {
                val pdfExporter = PdfExporter(this)
                pdfExporter.export(
                    getString(R.string.rpm_detail_summary),
                    subTitle,
                    fileName,
                    RPMDetailSummaryItem.getAlTitleItem(),
                    adapter?.getAllData()
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
