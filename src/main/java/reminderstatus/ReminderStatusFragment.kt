/*
 * Shows a reminder status report as a scrollable table whose columns come from a customized report
 * layout. Startup loads that layout; when it arrives, the showable headers, sorted by index, build
 * a new adapter, and then data is either fetched with the stored filter ids or the filter dialog
 * is shown. Applying a filter stores its ids and fetches again, and so does a successful
 * acknowledgment of a row. The search view and the adapter can be created in either order, so each
 * binds to the other once both exist. The menu exports the adapter's rows to Excel or PDF, opens
 * scheduling, or reopens the filter.
 */
package reminderstatus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import adapters.ReminderStatusAdapter
import app.dashboard.CustomizedReportViewModel
import app.dashboard.ReminderViewModel
import app.dialogs.BaseFragment
import app.filter.FilterDialog4
import app.layout.binding.FragmentMasterReportMainBinding
import app.map.Resource
import app.table.ReportTableAdapter
import com.welratec.trakzeelocal.R
import app.export.ExcelExporter
import app.export.PdfExporter
import app.errors.ErrorHandler
import app.utils.ViewUtils
import app.utils.AppUtils
import app.utils.DateUtils
import java.util.ArrayList
import java.util.Comparator
import welratec.trakzee.models.Header
import welratec.trakzee.models.ReminderStatusReportItem
import welratec.trakzee.reports.reminder.ReminderStatusAcknowledgeActivity
import welratec.trakzee.widget.MySearchView

class ReminderStatusFragment :
    BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    ReminderStatusAdapter.ReminderListener,
    FilterDialog4.FilterListener {

    /**
     * Orders headers ascending by index, so table columns follow the layout's order rather than
     * the order the list arrived in.
     */
    private class HeaderIndexComparator : Comparator<Header> {
        override fun compare(a: Header, b: Header): Int {
            return compareValues(a.index, b.index)
        }
    }

    private lateinit var mReminderViewModel: ReminderViewModel
    private lateinit var adapter: ReminderStatusAdapter
    private lateinit var searchView: MySearchView
    private lateinit var filterDialog: FilterDialog4
    private lateinit var mCustomizedReportViewModel: CustomizedReportViewModel
    /**
     * These defaults ("0", "0", "All") are the ids used for the first fetch when a default filter
     * exists; onFilterApplied replaces them.
     */
    private var mVehicleIds: String = "0"
    private var mMaintenanceIds: String = "0"
    private var mStatusIds: String = "All"

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started. On RESULT_OK it fetches again with the last applied filter ids, so
     * the refreshed table keeps the current filter.
     */
    private val reminderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if(result.resultCode == Activity.RESULT_OK) {
                mReminderViewModel.getReminderStateReportData(mVehicleIds, mMaintenanceIds, mStatusIds)
                showLoading()
            }
        }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        // This report has no date range, so the date filter panel is hidden.
        ViewUtils.setVisible(binding.panelDateFilter, false)
        mReminderViewModel = ViewModelProvider(this).get(
            ReminderViewModel::class.java
        )
        setToolbarTitle(requireActivity().getString(R.string.REMINDER_STATUS))
        filterDialog = FilterDialog4(requireActivity(), this)
        mCustomizedReportViewModel =
        ViewModelProvider(this).get(CustomizedReportViewModel::class.java)
        // The same report id is passed to configureMenu when the menu is created.
        mCustomizedReportViewModel.loadCustomizedReport("3026", "Overview")
        showLoading()
        binding.fixTableLayout.setVerticalHeaderBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.color_table_header
            )
        )
        binding.fixTableLayout.setVerticalHeaderTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.object_status_color1
            )
        )

        observeCustomizedReport()

        // Loading is hidden for every resource that arrives. On Success the old rows are cleared
        // before the new ones are set. This needs populateTable to have created the adapter, and
        // resource.data!! throws if a Success carries null.
        mReminderViewModel.reminderStatusReportList.observe(viewLifecycleOwner) { resource ->
            hideLoading()
            when(resource) {
                is Resource.Success -> {
                    adapter.clearData()
                    adapter.setData(resource.data!!)
                }

                is Resource.Error -> ErrorHandler.handle(resource, requireActivity())

                else -> {}
            }
        }

    }

    /**
     * list!! throws on null. Example: headers with index 3, 1 and 2, where index 2 is not
     * showable, give two columns in the order 1, 3. A new adapter replaces the old one on every
     * call, so its listeners are attached again.
     */
    private fun populateTable(list: ArrayList<Header>?) {
        val filteredList: ArrayList<Header> = ArrayList()
        for (item in list!!) {
            if (item.showable) {
                filteredList.add(item)
            }
        }
        val sortedList = filteredList.sortedWith(HeaderIndexComparator())
        adapter = ReminderStatusAdapter(
            binding.fixTableLayout,
            ReminderStatusReportItem.getTitleItems(requireActivity(), sortedList),
            requireActivity().getString(R.string.`object`),
            this
        )
        // Recreating the menu makes onCreateOptionsMenu run again, which binds the search view to
        // this new adapter.
        requireActivity().invalidateOptionsMenu()
        // The search is bound here when the menu came first, else in onCreateOptionsMenu.
        if (::searchView.isInitialized) searchView.setAdapter(adapter)
        setupAdapterListener()

        // Sort the rows by the column the user taps
        setupColumnSorting()
    }

    private fun observeCustomizedReport() {
        mCustomizedReportViewModel.reportData.observe(
            viewLifecycleOwner
        ) { resource ->
            when (resource) {
                is Resource.Success -> {
                    hideLoading()
                    populateTable(resource.data)
                    // With a default filter, data loads at once with the stored ids. Otherwise
                    // nothing loads until the dialog calls onFilterApplied.
                    if (AppUtils.hasDefaultFilter()) {
                        mReminderViewModel.getReminderStateReportData(
                            mVehicleIds,
                            mMaintenanceIds,
                            mStatusIds
                        )
                        showLoading()
                    } else {
                        filterDialog.show()
                    }
                }
                is Resource.Error -> {
                    hideLoading()
                    ErrorHandler.handle(resource, requireActivity())
                }
                else -> {}
            }
        }
    }

    private fun setupAdapterListener() {
        adapter.setSelectionListener(AdapterCallback())
    }

    /**
     * Sorts the adapter's data on the tapped column, using that column's key
     */
    private fun setupColumnSorting() {
        // The header's key picks the field to compare. An unknown key makes every pair compare as
        // 0.
        adapter.setOnHeaderClickListener { position, _, key, _ ->
            adapter.sortColumn(position) { a, b ->
                compareByKey(key, a, b)
            }
        }
    }

    /**
     * Compares two ReminderStatusReportItem objects by the field that belongs to the given key, ignoring case
     */
    private fun compareByKey(key: String, a: ReminderStatusReportItem, b: ReminderStatusReportItem): Int {
        // Every field is compared as text, ignoring case, so numbers sort by their characters:
        // "10" comes before "9". The key remainder_start_date sorts by lastAcknowledgeDate.
        return when (key) {
            "object" -> a.objectName.compareTo(b.objectName, true)
            "rm_status" -> a.status.compareTo(b.status, true)
            "notify_date" -> a.notifyDate.compareTo(b.notifyDate, true)
            "distance_remaining" -> a.distanceRemaining.compareTo(b.distanceRemaining, true)
            "description" -> a.description.compareTo(b.description, true)
            "reminder_type" -> a.reminderType.compareTo(b.reminderType, true)
            "engine_hour_remaining" -> a.engineHourRemaining.compareTo(b.engineHourRemaining, true)
            "days_remaining" -> a.daysRemaining.compareTo(b.daysRemaining, true)
            "remainder_start_date" -> a.lastAcknowledgeDate.compareTo(b.lastAcknowledgeDate, true)
            "notified" -> a.notified.compareTo(b.notified, true)
            "ack_reminder" -> a.ackReminder.compareTo(b.ackReminder, true)
            else -> 0
        }
    }

    /**
     * Also passed to logEvent when scheduling is chosen.
     */
    override fun getScreenName(): String {
        return "reminder_status"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_and_filter, menu)
        // The cast throws if the search item's action view is not a MySearchView.
        searchView = menu.findItem(R.id.menu_search).actionView as MySearchView
        if (::adapter.isInitialized) searchView.setAdapter(adapter)
        configureMenu(menu, "3026")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Built for every menu item, even ones that do not export. It uses the base class's
        // fromCalendar and toCalendar, formatted as dd-MM-yyyy.
        val duration =
            (requireActivity().getString(R.string.duration) + ": " + requireActivity().getString(R.string.from) + " "
                    + DateUtils.formatDate("dd-MM-yyyy", fromCalendar.time)
                    + " " + requireActivity().getString(R.string.to) + " "
                    + DateUtils.formatDate("dd-MM-yyyy", toCalendar.time))
        when (item.itemId) {
            R.id.menu_excel -> {
                // Exports use the fixed title set from getAlTitleItem, not the filtered and sorted
                // layout headers shown in the table.
                ExcelExporter(requireActivity()).export(
                    requireActivity().getString(R.string.drawer_3021),
                    duration,
                    "reminder_status",
                    ReminderStatusReportItem.getAlTitleItem(),
                    adapter.getAllData()
                )
            }
            R.id.menu_pdf -> {
                PdfExporter(requireActivity()).export(
                    requireActivity().getString(R.string.drawer_3021),
                    duration,
                    "reminder_status",
                    ReminderStatusReportItem.getAlTitleItem(),
                    adapter.getAllData()
                )
            }
            R.id.menu_schedule -> {
                openSchedule("2055", isSchedule = true)
                logEvent("report_schedule", getScreenName())
            }
            R.id.menu_filter -> {
                AppUtils.hideKeyboard(requireActivity(), binding.root)
                filterDialog.show()
            }
        }
        // The super result is returned for every item, so the base class still sees the selection.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The row travels as the "reminderData" extra. The outcome comes back through
     * reminderLauncher.
     */
    override fun onAckRequested(item: ReminderStatusReportItem) {
        reminderLauncher.launch(
            Intent(
                requireActivity(), ReminderStatusAcknowledgeActivity::class.java
            ).putExtra("reminderData", item)
        )
    }

    override fun onDestroy() {
        // Unregisters the launcher before the fragment is destroyed.
        reminderLauncher.unregister()
        super.onDestroy()
    }

    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String,
        maintenanceIds: String,
        statusIds: String,
    ) {
        // The ids are stored before fetching, so later refetches after an acknowledgment reuse
        // this filter.
        this.mVehicleIds = vehicleIds
        this.mMaintenanceIds = maintenanceIds
        this.mStatusIds = statusIds
        mReminderViewModel.getReminderStateReportData(
            vehicleIds,
            maintenanceIds,
            statusIds
        )
        showLoading()
    }

    /**
     * setupAdapterListener gives each new adapter a fresh instance of this callback.
     */
    private class AdapterCallback : ReportTableAdapter.SelectionListener<ReminderStatusReportItem?>

}
