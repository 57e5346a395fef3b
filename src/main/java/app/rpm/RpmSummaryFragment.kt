/*
 * Shows a per-vehicle RPM summary table for a chosen date range, with search, column sorting,
 * Excel or PDF export, scheduling and a drill-down into one vehicle. The steps run in a fixed
 * order. First the customized report headers load. Only when they arrive is the table adapter
 * built and the summary requested, either at once when a default filter exists or after the
 * vehicle filter dialog is applied. The date filter screen and the vehicle filter dialog both feed
 * their range or vehicle ids back into loadSummary, and its LiveData result fills the adapter.
 */
package app.rpm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.dashboard.CustomizedReportViewModel
import app.dialogs.BaseFragment
import app.filter.FilterDialog2
import app.layout.binding.FragmentMasterReportMainBinding
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.export.ExcelExporter
import app.export.PdfExporter
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import app.map.Resource
import app.table.ReportTableAdapter
import welratec.trakzee.models.Header
import welratec.trakzee.models.RPMSummaryItem
import welratec.trakzee.reports.rpm.RPMSummaryDetailActivity
import welratec.trakzee.widget.MySearchView
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import app.utils.AppUtils
import app.utils.DateUtils

/**
 * RpmSummaryFragment displays the RPM summary for the selected duration and vehicles.
 * Provides filtering, export, schedule, and customization support.
 */
class RpmSummaryFragment(

) : BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    FilterDialog2.FilterListener {


    /**
     * Taken from the activity, so it outlives this fragment, and its summaries LiveData replays
     * the last result to the observer registered in initViews.
     */
    private lateinit var viewModel: RPMViewModel
    private lateinit var customizedViewModel: CustomizedReportViewModel
    private var filterDialog: FilterDialog2? = null

    /**
     * Vehicle ids sent with every summary request; it keeps this initial value until
     * onFilterApplied replaces it.
     */
    private var selectedVehicleIds: String = "0"
    /**
     * Preset position passed to and returned from the date filter screen and used by
     * getHeaderText; 1 is also the fallback when a result carries none.
     */
    private var datePosition = 1
    /**
     * Set only in onCreateOptionsMenu, so the row click handler relies on the menu having been
     * created before any click.
     */
    private lateinit var searchView: MySearchView
    /**
     * Null until the headers arrive and buildTable runs; every use goes through ?., so rows or
     * listeners applied before that are dropped.
     */
    private var tableAdapter: ReportTableAdapter<RPMSummaryItem>? = null
    private val logTag = "RPMSummary"

    /**
     * Requests the summary for the given vehicle ids over the base class's fromCalendar to
     * toCalendar range; the answer arrives later through viewModel.summaries, whose observer hides
     * the loader.
     */
    private fun loadSummary(vehicleIds: String) {
        if (isInternetAvailable()) {
            tableAdapter?.clearData()
            viewModel.getRPMSummary(vehicleIds, fromCalendar.timeInMillis, toCalendar.timeInMillis)
            showLoading()
            tableAdapter?.clearData()
        } else {
            showNoInternetDialog()
        }
    }

    fun getReportName(): String {
        return "rpm_summary"
    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.rpm_summary))

        // Scoped to the activity, unlike the fragment-scoped customized view model created in
        // initViews.
        viewModel =
            ViewModelProvider(requireActivity()).get(RPMViewModel::class.java)

        initViews()
    }

    private fun initViews() {
        binding.tvDateFilterTitle.text = getHeaderText(datePosition, calFrom, calTo)
        filterDialog = FilterDialog2(requireActivity(), this)
        // Scoped to this fragment, so the headers are reloaded each time the fragment is created.
        customizedViewModel = ViewModelProvider(this).get(CustomizedReportViewModel::class.java)

        showLoading()
        // Load customized report headers for RPM Summary
        customizedViewModel.loadCustomizedReport("1865", "Overview")
        // Observe RPM summary data
        viewModel.summaries.observe(viewLifecycleOwner) { response ->
            hideLoading()
            // Any other Resource state only hides the loader.
            when (response) {
                is Resource.Success -> {
                    // If the adapter is not built yet, for example when the activity-scoped view
                    // model replays an earlier result before the headers load, these rows are
                    // discarded.
                    tableAdapter?.setData(response.data)
                }

                is Resource.Error -> {
                    Log.e(logTag, "observeSummaryResponse: ${response.message}")
                    Toast.makeText(requireActivity(), "${response.message}", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
        // Observe customized report headers
        observeReportState()
        // Date filter button
        binding.panelDateFilter.setOnClickListener {
            onDateFilterLaunch()
        }
    }

    /**
     * Receives the date range chosen in the date filter screen.
     */
    private val filterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    // Missing extras fall back to the current time, so a result without "from" or
                    // "to" moves that end of the range to now.
                    calFrom.timeInMillis = it.getLongExtra("from", Calendar.getInstance().timeInMillis)
                    calTo.timeInMillis = it.getLongExtra("to", Calendar.getInstance().timeInMillis)
                    datePosition = it.getIntExtra("datePosition", 1)

                    // Rebuilding the menu reruns onCreateOptionsMenu, which reattaches the search
                    // view to the current adapter.
                    requireActivity().invalidateOptionsMenu()
                    binding.tvDateFilterTitle.text = getHeaderText(datePosition, calFrom, calTo)

                    // Reuses the last applied vehicle ids, so only the date range changes.
                    loadSummary(selectedVehicleIds)
                }
            }
        }

    /**
     * The launcher is registered as a property so that registration happens while the fragment is
     * created, which registerForActivityResult requires; registering later in the lifecycle
     * throws.
     */
    private fun onDateFilterLaunch() {
        // Sends the current range as epoch milliseconds plus the preset position, under the same
        // keys the result handler reads back.
        filterLauncher.launch(
            Intent(requireActivity(), ReportDateDialogFilter::class.java)
                .putExtra("from", calFrom.time.time)
                .putExtra("to", calTo.time.time)
                .putExtra("datePosition", datePosition)
        )
    }

    /**
     * Callback for vehicle filter selection from the dialog.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        // companyIds and branchIds are not used; only the vehicle ids reach the summary request.
        selectedVehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        loadSummary(selectedVehicleIds)
        logEvent("report_filter", getReportName())
    }

    /**
     * Observes customized report headers and updates table.
     */
    private fun observeReportState() {
        customizedViewModel.reportData.observe(viewLifecycleOwner) { response ->
            hideLoading()
            when (response) {
                is Resource.Success -> {
                    val headerList = response.data
                    // A new adapter is built on every successful header load, replacing any
                    // earlier one along with its rows.
                    buildTable(headerList)
                    // Needed after buildTable: onCreateOptionsMenu hands tableAdapter to the
                    // search view, so without a menu rebuild search would still point at the old
                    // adapter or at null.
                    requireActivity().invalidateOptionsMenu()

                    // With a default filter the stored vehicle ids are used at once; otherwise the
                    // first load waits until the user applies the filter dialog, which calls
                    // onFilterApplied.
                    if (AppUtils.hasDefaultFilter())
                        loadSummary(selectedVehicleIds)
                    else filterDialog?.show()
                }

                is Resource.Error -> ErrorHandler.handle(response, requireActivity())
            }
        }
    }

    /**
     * Initializes the table adapter and listeners for RPM summary table.
     */
    private fun buildTable(maink: ArrayList<Header>) {
        // Keeps only showable headers and orders them by index, so indices 3, 1, 2 become columns
        // 1, 2, 3.
        val headerList: List<Header> = ArrayList<Header>(maink).filter { header ->
            header.showable
        }.sortedWith(HeaderIndexComparator())

        // Starts with an empty row list; rows arrive later through setData in the summaries
        // observer.
        tableAdapter = ReportTableAdapter(
            binding.fixTableLayout,
            RPMSummaryItem.getTitleItems(requireActivity(), headerList),
            ArrayList(),
            getString(R.string.master_object)
        )
        setSelectionCallback()
        setCellClickListener()
        setItemClickListener()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_and_filter, menu)
        // Uses the same report id as loadCustomizedReport and openSchedule, so the three values
        // must stay equal.
        configureMenu(menu, "1865")

        // Attach search view
        searchView = menu.findItem(R.id.menu_search)?.actionView as MySearchView
        // Before the headers load this hands over a null adapter; the menu rebuild after
        // buildTable supplies the built one.
        searchView.setAdapter(tableAdapter)
    }

    override fun onDestroy() {
        filterLauncher.unregister()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Built for every menu item but used only by the two exporters; both dates use the
        // dd-MM-yyyy pattern.
        val duration =
            "${getString(R.string.duration)}: ${getString(R.string.from)} ${
                DateUtils.formatDate(
                    "dd-MM-yyyy",
                    calFrom.time
                )
            } ${getString(R.string.to)} ${DateUtils.formatDate("dd-MM-yyyy", calTo.time)}"
        when (item.itemId) {
            R.id.menu_excel -> {
                // Both exporters get the same title, duration line, file base name, column titles
                // and adapter rows, so they differ only in output format.
                ExcelExporter(requireActivity()).export(
                    getString(R.string.rpm_summary),
                    duration,
                    "rpm_summary",
                    RPMSummaryItem.getAlTitleItem(),
                    tableAdapter?.getAllData()
                )
            }

            R.id.menu_schedule -> {
                openSchedule("1865")
                logEvent("report_schedule", getReportName())
            }

            R.id.menu_filter -> {
                AppUtils.hideKeyboard(requireActivity(), binding.root)
                filterDialog?.show()
            }

            R.id.menu_pdf -> {
                PdfExporter(requireActivity()).export(
                    getString(R.string.rpm_summary),
                    duration,
                    "rpm_summary",
                    RPMSummaryItem.getAlTitleItem(),
                    tableAdapter?.getAllData()
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setItemClickListener() {
        // item may be null, and then the vehicle extras are null too.
        tableAdapter?.setOnItemClickListener { _, item ->
            // Open the RPM detail summary for the selected vehicle
            val intent = Intent(
                activity,
                RPMSummaryDetailActivity::class.java
            )
            // The detail screen gets the same range as this summary, as epoch milliseconds.
            intent.putExtra("from", calFrom.time.time)
            intent.putExtra("to", calTo.time.time)
            intent.putExtra("vehicle_number", item?.vehicle)
            intent.putExtra("vehicle_id", item?.vehicleId)

            startActivity(intent)
            // Clears the stored search text and the search focus so the search state is reset when
            // the user returns.
            session.searchQuery = ""
            AppUtils.hideKeyboard(activity, binding.root)
            searchView.clearFocus()

        }
    }

    /**
     * Listener for table row selection; selections are not handled.
     */
    internal class RpmSelectionListener :
        ReportTableAdapter.SelectionListener<RPMSummaryItem>

    /**
     * Sets the selection callback for table rows.
     */
    private fun setSelectionCallback() {
        tableAdapter?.setSelectionListener(RpmSelectionListener())
    }

    /**
     * Sets the cell click listener for sorting columns.
     */
    private fun setCellClickListener() {
        // Each header click sorts the clicked column with a comparator chosen by that column's
        // key.
        tableAdapter?.setOnHeaderClickListener { column, _, key, _ ->
            tableAdapter?.sortColumn(column, sortKeyComparator(key))
        }
    }

    /**
     * Comparator for sorting RPM summary rows by selected column key.
     */
    internal class sortKeyComparator(val key: String) :
        Comparator<RPMSummaryItem> {
        override fun compare(o1: RPMSummaryItem, o2: RPMSummaryItem): Int {
            // Keys not listed fall through to 0, so every pair counts as equal and that column
            // gets no ordering.
            when (key) {
                "vehicle_information" -> {
                    // Case-insensitive, so "ab12" and "AB12" compare equal.
                    return o1.vehicle.compareTo(o2.vehicle, true)
                }

                "running_km" -> {
                    val v1 = o1.roundRunningDistance
                    val v2 = o2.roundRunningDistance
                    return v1.toDouble().compareTo(v2.toDouble())
                }

                "running_duration" -> {
                    val v1 = o1.running
                    val v2 = o2.running
                    return v1.compareTo(v2)
                }

                "working_duration" -> {
                    val v1 = o1.workingDuration
                    val v2 = o2.workingDuration
                    // Compared as case-insensitive text, character by character, so "9:00" sorts
                    // after "10:00" because '9' is greater than '1'.
                    return v1.compareTo(v2, true)
                }

                "stop_duration" -> {
                    val v1 = o1.stop
                    val v2 = o2.stop
                    return v1.compareTo(v2)
                }

                "port_no" -> {
                    val v1 = o1.port
                    val v2 = o2.port
                    return v1.compareTo(v2)
                }

            }
            return 0
        }

    }

    // Comparator for sorting header rows by index (for table columns)
    internal class HeaderIndexComparator<T> :
        java.util.Comparator<T>{
        /**
         * Casts each element to Header, so using this comparator on any other type throws
         * ClassCastException.
         */
        override fun compare(o1: T, o2: T): Int {
            val v1: Int = (o1 as Header).index
            val v2: Int = (o2 as Header).index
            // compareValues gives ascending order by index.
            return compareValues(v1, v2)
        }
    }
}
