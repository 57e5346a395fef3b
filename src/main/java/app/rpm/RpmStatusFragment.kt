/*
 * Shows an RPM status report as a table whose columns come from a customized report layout. The
 * activity-scoped RPMViewModel supplies status rows, and CustomizedReportViewModel supplies the
 * column headers. Loading the headers comes first. Once they succeed, bindHeaders builds the table
 * adapter, and then either the status request runs or the filter dialog opens. After that, the
 * filter dialog callback and the date picker result both re-request statuses, using the stored
 * vehicle ids and the current date range. The options menu hands the adapter to the search view
 * and exports its rows.
 */
package app.rpm

import app.table.ReportTableAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.dashboard.CustomizedReportViewModel
import app.dialogs.BaseFragment
import app.filter.FilterDialog2
import app.layout.binding.FragmentMasterReportMainBinding
import app.map.Resource
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.export.ExcelExporter
import app.export.PdfExporter
import java.util.Calendar
import welratec.trakzee.models.Header
import welratec.trakzee.models.RPMStatusItem
import welratec.trakzee.widget.MySearchView
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import app.utils.AppUtils
import app.utils.DateUtils
import app.utils.MarkerIconFactory

class RpmStatusFragment :
    BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    FilterDialog2.FilterListener {

    /**
     * Stays null until bindHeaders runs. Every use goes through a safe call, so rows, search or
     * export actions that arrive earlier are dropped.
     */
    private var statusAdapter: ReportTableAdapter<RPMStatusItem>? = null
    private var filterDialog: FilterDialog2? = null
    private var searchView: MySearchView? = null
    private lateinit var imgHelper: MarkerIconFactory
    private lateinit var viewModel: RPMViewModel
    private lateinit var mCustomizedReportViewModel: CustomizedReportViewModel

    /**
     * Vehicle id list sent with each status request. It starts as "0" and is replaced only in
     * onFilterApplied.
     */
    private var sVehicleIds = "0"
    /**
     * Date preset index passed to the date picker and read back from it. It defaults to 1 in both
     * places.
     */
    private var selectionPosition = 1
    private val logTag = "RPMStatus"

    /**
     * Created as a property because activity result launchers must be registered before the
     * fragment is started.
     */
    private val filterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    // If an extra is absent, the bound falls back to the current time.
                    calFrom.timeInMillis =
                        it.getLongExtra("from", Calendar.getInstance().timeInMillis)
                    calTo.timeInMillis =
                        it.getLongExtra("to", Calendar.getInstance().timeInMillis)
                    selectionPosition = it.getIntExtra("datePosition", 1)
                    // Rebuilds the menu so that onCreateOptionsMenu runs again.
                    requireActivity().invalidateOptionsMenu()
                    binding.tvDateFilterTitle.text =
                        getHeaderText(selectionPosition, calFrom, calTo)
                    getRPMStatusData(sVehicleIds)
                }
            }
        }

    override fun getScreenName(): String = "rpm_status"

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        val title = requireActivity().getString(R.string.rpm_status)
        setToolbarTitle(title)
        // Scoped to the activity, so the same instance and its statuses LiveData outlive this
        // fragment's view.
        viewModel = ViewModelProvider(requireActivity())[RPMViewModel::class.java]
        setupViews()
    }

    private fun getRPMStatusData(vehicleIds: String) {
        if (isInternetAvailable()) {
            viewModel.getRPMStatus(vehicleIds)
            showLoading()
            // Old rows are cleared as soon as the request starts, so the table is empty until the
            // response is added.
            statusAdapter?.clearData()
        } else {
            showNoInternetDialog()
        }
    }

    private fun setupViews() {
        binding.apply {
            imgHelper = MarkerIconFactory(fixTableLayout.context)
            tvDateFilterTitle.text = getHeaderText(selectionPosition, calFrom, calTo)

            filterDialog = FilterDialog2(requireActivity(), this@RpmStatusFragment)

            mCustomizedReportViewModel =
                ViewModelProvider(this@RpmStatusFragment)[CustomizedReportViewModel::class.java]
            // Only the column layout is requested here. The status request waits until the layout
            // arrives in observeCustomizedReport.
            mCustomizedReportViewModel.loadCustomizedReport("1864", "Overview")
            showLoading()

            // A value the LiveData already holds is delivered once the view starts. If bindHeaders
            // has not run yet, the adapter is null and those rows are not shown.
            viewModel.statuses.observe(viewLifecycleOwner) {
                observeStatusResponse(it)
            }

            observeCustomizedReport()

            panelDateFilter.setOnClickListener {
                filterLauncher.launch(
                    Intent(requireActivity(), ReportDateDialogFilter::class.java)
                        .putExtra("from", calFrom.time.time)
                        .putExtra("to", calTo.time.time)
                        .putExtra("datePosition", selectionPosition)
                )
            }
        }
    }

    private fun observeStatusResponse(response: Resource<ArrayList<RPMStatusItem>>) {
        // Loading is hidden for both outcomes. An error is only logged, which leaves the table
        // empty.
        hideLoading()
        when (response) {
            is Resource.Success -> {
                statusAdapter?.addData(response.data)
            }
            is Resource.Error -> {
                Log.e(logTag, "observeStatusResponse: ${response.message}")
            }
        }
    }

    private fun observeCustomizedReport() {
        mCustomizedReportViewModel.reportData.observe(viewLifecycleOwner) {
            hideLoading()
            when (it) {
                is Resource.Success -> {
                    bindHeaders(it.data)
                    // Without a default filter, the user picks vehicles in the dialog first, and
                    // its onFilterApplied callback then makes the request.
                    if (AppUtils.hasDefaultFilter()) {
                        getRPMStatusData(vehicleIds = sVehicleIds)
                    } else {
                        filterDialog?.show()
                    }
                }
                is Resource.Error -> {
                    ErrorHandler.handle(it, requireActivity())
                }
            }
        }
    }

    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String
    ) {
        // Kept so that a later date change re-requests the same vehicles.
        sVehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        getRPMStatusData(sVehicleIds)
    }

    fun bindHeaders(alHeader: ArrayList<Header>) {
        // get Visible Headers
        val alVisibleHeader = alHeader.filter {
            it.showable
        }
            // sort headers with index
            .sortedBy { it.index }
        binding.apply {
            // A new, empty adapter is built each time the layout arrives. It replaces the previous
            // one along with its listeners.
            statusAdapter = ReportTableAdapter(
                fixTableLayout,
                RPMStatusItem.getTitleItems(requireActivity(), alVisibleHeader),
                arrayListOf(),
                requireActivity().getString(R.string.status)
            )

            statusAdapter?.setCellBinder { position, tvStatus, ivStatus, column ->
                val item = statusAdapter?.getItem(position)
                // Only column 0 gets an icon, chosen from the row's vehicle type and status. Other
                // columns are left to the adapter's default binding.
                if (column == 0) statusAdapter?.setStatus(
                    imgHelper.getVehicleIcon(
                        item?.vehicleType,
                        item?.vehicleStatus
                    ),
                    ivStatus,
                    tvStatus
                )
            }
        }
        // Rebuilds the menu so the search view receives this new adapter.
        requireActivity().invalidateOptionsMenu()
        setAdapterCallback()
        setupRowActions()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_and_filter, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        // The search view filters through whatever adapter exists at menu build time, which is
        // null before the headers are bound.
        searchView = searchItem?.actionView as MySearchView
        searchView?.setAdapter(statusAdapter)
    }

    override fun onDestroy() {
        filterLauncher.unregister()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The duration label is built for every selected item but used only by the two exports. It
        // reads as the duration, from, and to labels around two dd-MM-yyyy dates.
        var duration = requireActivity().getString(R.string.duration)
        duration += ": ${requireActivity().getString(R.string.from)}" +
                " ${DateUtils.formatDate("dd-MM-yyyy", calFrom.time)}" +
                " ${requireActivity().getString(R.string.to)}" +
                " ${DateUtils.formatDate("dd-MM-yyyy", calTo.time)}"
        when (item.itemId) {
            R.id.menu_excel -> {
                // Exports the adapter's rows, which are null if the table has not been built yet.
                ExcelExporter(requireActivity()).apply {
                    export(
                        requireActivity().getString(R.string.rpm_status),
                        duration,
                        "rpm_status",
                        RPMStatusItem.getAlTitleItem(),
                        statusAdapter?.getAllData()
                    )
                }
            }
            R.id.menu_pdf -> {
                PdfExporter(requireActivity()).apply {
                    export(
                        requireActivity().getString(R.string.rpm_status),
                        duration,
                        "rpm_status",
                        RPMStatusItem.getAlTitleItem(),
                        statusAdapter?.getAllData()
                    )
                }
            }
            R.id.menu_schedule -> {
                openSchedule("1865")
                logEvent("report_schedule", getScreenName())
            }
            // The keyboard is hidden first so it does not cover the dialog.
            R.id.menu_filter -> {
                AppUtils.hideKeyboard(requireActivity(), binding.root)
                filterDialog?.show()
            }
        }
        // Always returns the superclass result, even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    fun setAdapterCallback() {
        statusAdapter?.setSelectionListener(StatusCallback())
    }

    fun setupRowActions() {
        // Tapping a header sorts by that column's key. Status and last update time compare
        // case-insensitively, and an unknown key compares as equal, leaving the order unchanged.
        statusAdapter?.setOnHeaderClickListener { position, _, keyItem, _ ->
            statusAdapter?.sortColumn(
                position
            ) { o1, o2 ->
                when (keyItem) {
                    "vehicle_status" -> o1.vehicleStatus.compareTo(
                        o2.vehicleStatus, true
                    )
                    "port_no" -> o1.port.compareTo(o2.port)
                    "type" -> o1.vehicle.compareTo(o2.vehicle)
                    "rpmvalue" -> o1.rpmValue.compareTo(o2.rpmValue)
                    "location" -> o1.location.compareTo(o2.location)
                    "last_update_time" -> o1.lastDataTime.compareTo(
                        o2.lastDataTime, true
                    )
                    else -> 0
                }
            }
        }
        // Logged each time row actions are set up, which happens once per header bind.
        logEvent("report_filter", getScreenName())
    }
}
