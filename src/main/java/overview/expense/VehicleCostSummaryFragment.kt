/*
 * Runs the vehicle cost report screen. loadReportData picks monthly as the starting duration,
 * loads (or opens the filter dialog when offline) and observes vehicleCostSummary. loadData
 * rebuilds the column titles from the headers captured in buildTitleItems plus a week or month
 * label, then requests costs for the date range with the current vehicleIds, statusFilter, session
 * sub-action and durationType. Success fills both adapters and clears the session search query;
 * errors go to ErrorHandler. Applying the filter replaces vehicleIds and durationType, sets
 * statusFilter to "Filter" and reloads.
 */
package overview.expense

import android.content.Intent
import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.utils.AppUtils
import java.util.ArrayList
import app.reports.BaseReportFragment
import app.filter.VehicleCostFilterDialog
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.adapters.VehicleCostSummaryAdapter
import app.map.Resource
import welratec.trakzee.models.Header
import welratec.trakzee.models.VehicleCostSummaryItem
import welratec.trakzee.reports.expense.VehicleCostCardDetail

class VehicleCostSummaryFragment : BaseReportFragment<VehicleCostSummaryItem>(),
    VehicleCostFilterDialog.FilterListener {

    override fun getReportId() = "3031"
    override fun getScreenTitle() = requireActivity().getString(R.string.vehicle_cost)
    override fun getTitle() = requireActivity().getString(R.string.vehicle_cost)
    fun getCategory() = "Overview"
    fun getScreenId() = getReportId()
    override fun getReportKey() = "vehicle_cost"
    
    override fun getCornerText() = requireActivity().getString(R.string.master_object)

    /**
     * Null until a filter is applied, so the first request carries no vehicle selection.
     */
    private var vehicleIds: String? = null
    /**
     * "Open" for the first load; onFilterApplied switches it to "Filter" and nothing here sets it
     * back.
     */
    private var statusFilter: String = "Open"
    /**
     * loadData reads this, so loadReportData or onFilterApplied must assign it first, otherwise
     * the read throws UninitializedPropertyAccessException.
     */
    private lateinit var durationType: String
    /**
     * Empty until buildTitleItems runs; loadData rebuilds titles from this copy, so a load before
     * then gets titles built from an empty header list.
     */
    private var headers: List<Header> = ArrayList()

    /**
     * Passes every argument straight through to a generic ReportTableAdapter.
     */
    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ) = ReportTableAdapter<VehicleCostSummaryItem>(
        fixTableLayout,
        titleItems,
        bottomTextItems,
        cornerText
    )

    override fun loadReportData() {
        // Assigned before loadData below, which needs it; each call here resets the duration to
        // monthly, even after a weekly filter was applied.
        durationType = getString(R.string.monthly_id)
        if (isInternetAvailable()) loadData() else filterDialog?.show()
        observeViewModel()
        // Set vertical header colors
        val table = binding.panelTableView.fixTableLayout
        table.setVerticalHeaderBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.color_table_header))
        table.setVerticalHeaderTextColor(ContextCompat.getColor(requireActivity(), R.color.object_status_color1))
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        this.headers = headers
        return VehicleCostSummaryItem.getTitleItems(requireActivity(), headers)
    }

    override fun createDialog() = VehicleCostFilterDialog(requireActivity(), this)

    override fun createAdapter() = VehicleCostSummaryAdapter(requireActivity())

    override fun loadData() {
        // Column titles follow the selected duration (week or month)
        val durationLabel = requireActivity().getString(
            if (durationType == requireActivity().getString(R.string.weekly_id))
                R.string.week
            else
                R.string.month
        )
        // Example: when durationType equals the weekly_id string the titles use the week label;
        // any other value, monthly_id included, uses month.
        adapter?.setTitleItems(
            VehicleCostSummaryItem.getTitles(
                requireActivity(),
                headers,
                durationLabel
            )
        )
        // Dates are sent as calendar milliseconds; the result arrives later through the observer,
        // after the adapters below are cleared.
        viewModel.fetchVehicleCost(
            vehicleIds,
            fromCalendar.timeInMillis,
            toCalendar.timeInMillis,
            statusFilter,
            session.getSubAction(),
            durationType
        )
        adapter?.clearData()
        secondaryAdapter?.clearItems()
        showLoading()
    }

    /**
     * Bound to viewLifecycleOwner, so the observer is dropped with the fragment's view.
     */
    fun observeViewModel() {
        viewModel.vehicleCostSummary.observe(viewLifecycleOwner) {
            handleResult(it)
        }
    }

    private fun handleResult(res: Resource<ArrayList<VehicleCostSummaryItem>>) {
        hideLoading()
        when (res) {

            is Resource.Success -> {
                // Any stored search text is cleared on each successful load before the new rows
                // are set.
                session.searchQuery = ""
                adapter?.setData(res.data)
                secondaryAdapter?.replaceItems(res.data)
            }

            is Resource.Error -> ErrorHandler.handle(res, requireActivity())
        }
    }

    override fun onItemClick(item: VehicleCostSummaryItem) {
        // Only view mode 1 navigates; in any other mode a tap does nothing here.
        if (currentViewMode == 1) {
            startActivity(Intent(activity, VehicleCostCardDetail::class.java)
                .putExtra("vehicleCostDetails", item)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("duration_type", durationType)
                .putExtra("datePosition", datePosition)
            )
            // Cleared after the detail screen is started.
            session.searchQuery = ""
        }
    }


    /**
     * Company and branch ids are not used; the chosen durationType replaces the monthly default
     * and also changes the column labels on the reload.
     */
    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String,
        durationType: String
    ) {
        this.vehicleIds = vehicleIds
        this.durationType = durationType
        requireActivity().invalidateOptionsMenu()
        statusFilter = "Filter"
        loadData()
        logEvent("report_filter", getReportKey())
    }
}
