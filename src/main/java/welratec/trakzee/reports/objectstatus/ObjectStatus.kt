/*
 * Lists vehicles by live status (TOTAL, RUNNING, IDLE, STOP, INACTIVE, NODATA) in a report table
 * and chart. readArguments takes the starting status index, the dashboard flag and an optional
 * vehicle id from the navigation arguments, syncs the filter dialog, hides the date filter, loads,
 * and starts observing. Later, the filter dialog's onSelected replaces the status index and
 * vehicle ids and switches the mode to "Filter" before reloading. On success every row is marked
 * suspended or expired from TripDataHolder.trackingModel, and onItemClick uses those flags to show
 * a dialog or open the vehicle on the live map.
 */
package welratec.trakzee.reports.objectstatus

import android.content.Intent
import app.adapters.DashboardDetailAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import adapters.DashboardTableAdapter
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.VehicleFilterDialog2
import app.map.Resource
import app.objectstatus.ObjectStatusArgs
import app.reports.BaseReportFragment
import app.tableitem.TableTitleItem
import app.logging.Tracker
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.main.SingleVehicleActivity
import welratec.trakzee.models.DashboardDetailItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.LiveTrackingModel
import app.utils.AppUtils

@Suppress("UNCHECKED_CAST")
class ObjectStatus : BaseReportFragment<DashboardDetailItem>(),
    VehicleFilterDialog2.SelectionListener {

    private var menuHidden: Boolean = false
    private var selectedTabPosition = 0 // Default to "Total"
    /**
     * Indexed by selectedTabPosition, as is the object_status string array, so both must list
     * statuses in the same order; position 2 sends "IDLE", and a position outside 0..5 throws.
     */
    private val filterOptions = arrayOf("TOTAL", "RUNNING", "IDLE", "STOP", "INACTIVE", "NODATA")
    /**
     * Set only from the navigation arguments (when not "0") or from the filter dialog, and passed
     * unchanged to getObjectstatus.
     */
    private var vehicleIds: String = ""
    /**
     * Initialised from position 0; readArguments and onSelected recompute it whenever the position
     * changes.
     */
    private var selectedFilterName = filterOptions[selectedTabPosition]

    /**
     * companyIds and branchIds are not used here; only position and vehicleIds change the next
     * request.
     */
    override fun onSelected(
        companyIds: String,
        branchIds: String,
        vehicleIds: String,
        position: Int
    ) {
        selectedTabPosition = position
        this.vehicleIds = vehicleIds
        selectedFilterName = filterOptions[position]
        // getMode returns this value in loadData, which passes it as the third argument of the
        // status request.
        setMode("Filter")
        loadData()
        logEvent("report_filter", getScreenName())
    }

    override fun readArguments() {
        setRefreshEnabled(true)
        arguments?.let {
            val args = ObjectStatusArgs.fromBundle(it)
            selectedTabPosition = args.vehicleStatus
            menuHidden = args.isFromDashboard
            // A vehicle id of "0" leaves vehicleIds as it was.
            if (args.vehicleId != "0") {
                this.vehicleIds = args.vehicleId
            }
        }
        // tabsAdapter is set only once createDialog has run; before that the safe call skips
        // preselecting the localized status name.
        tabsAdapter?.setSelectedObject(requireContext().resources.getStringArray(R.array.object_status)[selectedTabPosition])
        selectedFilterName = filterOptions[selectedTabPosition]
        // The filter menu item is hidden when the screen was opened from the dashboard.
        filterItem?.isVisible = menuHidden.not()

        isDateFilterVisible = false
        updateDateFilterVisibility()

        loadData()
        observeDashboard()
    }


    private var tabsAdapter :  VehicleFilterDialog2?=null

    /**
     * Keeps a reference to the dialog so readArguments can preselect the current status in it.
     */
    override fun createDialog(): BaseFilterDialog =VehicleFilterDialog2(requireActivity(), this).apply {
        tabsAdapter = this
    }

    override val toolbarTitle: String
        get() = requireActivity().getString(R.string.OBJECT_STATUS)

    override fun getScreenName(): String = "status_dashboard"

    override fun loadData() {
        Tracker.trackAPI("mobileservice?method=getDashboardData")
        // The status name, the vehicle ids and the mode form the whole request; results arrive
        // through observeDashboard.
        viewModel.getObjectstatus(selectedFilterName,vehicleIds, getMode())
        resetSearch()
        tableAdapter?.clearData()
        chartAdapter?.clearItems()
    }

    override val firstColumnTitle: String
        get() = requireActivity().getString(R.string.object_name)

    override val subtitle: String
        get() = requireActivity().getString(R.string.OBJECT_STATUS)

    override val summaryReportId: String
        get() = ""

    override fun createAdapter(): DashboardDetailAdapter =
        DashboardDetailAdapter(requireActivity())


    override fun createTitleItems(headers: List<Header>): ArrayList<TableTitleItem> =
        DashboardDetailItem.getTitleItems(
            requireActivity(),
            headers
        )

    override fun createTableAdapter(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): DashboardTableAdapter =
        DashboardTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    override fun getTabTitle(): String = "Overview"

    override fun getReportId(): String =
        "2347"

    fun observeDashboard() {
        // Bound to viewLifecycleOwner, so the observer stops with the fragment's view;
        // readArguments registers it once after the first load.
        viewModel.dashboardState.observe(viewLifecycleOwner) { state ->
            hideProgress()
            when (state) {
                is Resource.Success -> {
                    // Mark suspended and expired objects from the cached tracking data
                    state.data.forEach {
                        // A row counts as suspended only if its vehicle is in trackingModel and
                        // flagged suspended. Expiry is checked only for rows that are not
                        // suspended and holds when expiryStatus is 0, which also copies
                        // expiryDate. A vehicle missing from the map is neither, and a cached
                        // entry with isVehicleSuspended false and expiryStatus 0 gives isExpire
                        // true.
                        it.isVehicleSuspend =
                            TripDataHolder.trackingModel.containsKey(it.vehicleId) && TripDataHolder.trackingModel[it.vehicleId]!!.isVehicleSuspended
                        if (!it.isVehicleSuspend) {
                            it.isExpire =
                                TripDataHolder.trackingModel.containsKey(it.vehicleId) && TripDataHolder.trackingModel[it.vehicleId]!!.expiryStatus == 0
                            if (it.isExpire) {
                                it.expireDate =
                                    TripDataHolder.trackingModel[it.vehicleId]!!.expiryDate
                            }
                        }
                    }

                    // Search is reset again so the new rows are not filtered by an earlier query.
                    resetSearch()
                    tableAdapter?.setData(state.data)
                    chartAdapter?.replaceItems(state.data)
                }

                is Resource.Error -> {
                    ErrorHandler.handle(state, requireActivity())
                }

                else -> {}
            }
        }
    }


    override fun onItemClick(item: DashboardDetailItem) {
        if (item != null) {
            // Expired rows take precedence over suspended ones, then NODATA rows only show a
            // message, and any other row opens SingleVehicleActivity.
            if (item.isExpire) {
                AppUtils.showExpiryDialog(
                    requireActivity(),
                    requireActivity().getString(R.string.OBJECT_EXPIRY_SUMMARY),
                    item.vehicleNumber,
                    item.expireDate
                )
            } else if (item.isVehicleSuspend) {
                AppUtils.showSuspendDialog(
                    requireActivity(),
                    getString(R.string.object_suspend),
                    item.vehicleNumber
                )
            } else {
                // contains matches any status string with "NODATA" in it, not only an exact match.
                if (!item.vehiclestatus.contains("NODATA")) {

                    // Builds a LiveTrackingModel from the row, with lat/lon parsed to Double, and
                    // passes it under "openTooltipModel".
                    val trackingModel = LiveTrackingModel().apply {
                        vehicleNumber = item.vehicleNumber
                        vehicleId = item.vehicleId
                        lat = item.lat.toDouble()
                        lon = item.lon.toDouble()
                        insertedTime = item.dataReceivedTime
                        vehicletype = item.vehicletype
                        vehiclestatus = item.vehiclestatus
                    }
                    val intentBundle = Intent(
                        requireActivity(),
                        SingleVehicleActivity::class.java
                    ).putExtra(
                        "openTooltipModel",
                        trackingModel
                    )
                    startActivity(intentBundle)
                } else {
                    showMessage(getString(R.string.no_data))
                }
            }
        }
    }

}
