package welratec.trakzee.fragment.dashboard

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import app.callback.FilterSelectionCallback
import app.dashboard.DashboardViewModel
import app.dialogs.BaseFragment
import app.filter.FilterDialog2
import app.layout.binding.FragmentDashboardBinding
import dashboard.widget.BarChartWidget
import dashboard.widget.BarChartWidget2
import dashboard.widget.ChartTableWidget
import dashboard.widget.DistanceClassificationDashboardWidget
import dashboard.widget.ElockViolationWidget
import dashboard.widget.FleetUsageDashboardWidget
import dashboard.widget.FuelWidgetView
import dashboard.widget.IdleWidgetView
import dashboard.widget.ObjectAlertWidgetView
import dashboard.widget.ObjectModeChartWidget
import dashboard.widget.ProgressWidgetView
import dashboard.widget.TableChartWidget
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.WidgetRightsItem
import java.util.Calendar

/**
 * Dashboard screen holding one view per widget type. Each widget's date range is picked in a
 * separate activity and applied through dateFilterListener.
 */
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(),
    FilterDialog2.FilterListener,
    FilterSelectionCallback {
    /**
     * Local copy of the per-widget date filters. Entries are matched by widgetId and replaced
     * whenever a new range is picked.
     */
    private var widgetDateFilters = ArrayList<WidgetRightsItem.WidgetDateFilter>()
    /**
     * Widget id whose range is being picked. The result callback reads it to choose which widget
     * to reload, and it is also the widgetId sent when saving.
     */
    private var dateFilterPosition = 0
    /**
     * Set before any picker result can arrive, since the callback uses it without a check.
     */
    private lateinit var mDashboardViewModel: DashboardViewModel
    /**
     * These widget views are lateinit. Any one reached by the callback must already be assigned,
     * or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var fleetUsageDashboardWidget: FleetUsageDashboardWidget
    private lateinit var fleetIdleDashboardWidget: IdleWidgetView
    private lateinit var jobInformationWidget: ProgressWidgetView
    private lateinit var fleetFuelWidget: FuelWidgetView
    private lateinit var fleetWorkLoadWidget: BarChartWidget2
    private lateinit var distanceClassificationWidget: DistanceClassificationDashboardWidget
    private lateinit var smsLogWidget: BarChartWidget2
    private lateinit var emailLogWidget: BarChartWidget2
    private lateinit var violationLogWidget: BarChartWidget2
    private lateinit var dataFrequencyWidget: BarChartWidget2
    private lateinit var costDistributionWidget: TableChartWidget
    /**
     * Variable and fixed expense share the same widget class and are told apart only by widget id
     * (40 or 41).
     */
    private lateinit var variableExpenseWidget: ObjectModeChartWidget
    private lateinit var fixedExpenseWidget: ObjectModeChartWidget
    private lateinit var fuelVsDistanceWidget: BarChartWidget
    private lateinit var elockViolationWidget: ElockViolationWidget
    private lateinit var driverBehaviourWidget: ChartTableWidget
    private lateinit var moreVehicleAlertWidget: ObjectAlertWidgetView
    private lateinit var moreDormeRaWidget: ObjectAlertWidgetView

    // Applies the date range picked for a widget, saves it and reloads that widget
    private val dateFilterListener = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // If the picker returns no "from" or "to" extra, that end of the range falls back to
            // the current time.
            from.timeInMillis = result.data!!.getLongExtra("from", Calendar.getInstance().timeInMillis)
            to.timeInMillis = result.data!!.getLongExtra("to", Calendar.getInstance().timeInMillis)
            // Without a "datePosition" extra the preset index defaults to 1.
            val defaultDateFilter = result.data!!.getIntExtra("datePosition", 1)
            // Entries are looked up by widget id, the same value sent as widgetId when saving
            // below. The !! throws if the holder has no entry for this widget, so one must exist
            // before the picker returns.
            val widgetDateFilter = TripDataHolder.tripData.dateFilters()[dateFilterPosition]!!
            // The preset index and the exact start and end millis are written together, so the
            // preset label and the stored range stay consistent.
            with(widgetDateFilter) {
                // The explicit this is needed because the local val of the same name shadows the
                // property inside with(); without it the assignment would target the read-only
                // local and not compile.
                this.defaultDateFilter = defaultDateFilter
                startDateTime = from.timeInMillis
                endDateTime = to.timeInMillis
            }
            // The range is saved before the reload, so the chosen range is stored even for widget
            // ids that no branch below handles.
            mDashboardViewModel.saveUserDashboardDateFilter(
                widgetId = dateFilterPosition,
                startDateTime = from.timeInMillis,
                endDateTime = to.timeInMillis,
                selectedDateFilter = defaultDateFilter
            )
            showToast()

                // handleDashboardData is tied to the view lifecycle, so it stops receiving loading
                // updates once the fragment's view is destroyed.
                mDashboardViewModel.loadingState.observe(viewLifecycleOwner, ::handleDashboardData)

                // The branch keys are widget ids, not list positions. Any id not listed here still
                // gets its filter saved and stored, but no widget is reloaded.
                when (dateFilterPosition) {
                    2 -> {
                        mDashboardViewModel.loadFleetUsages(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        fleetUsageDashboardWidget.show()
                        // The label is derived from the preset index, not from the millis, so a
                        // custom range shows the preset's name.
                        fleetUsageDashboardWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        // The analytics event carries the same preset name shown on the widget.
                        logEvent("dashboard_fleet_usage", getDateFilterName(defaultDateFilter))
                    }

                    3 -> {
                        mDashboardViewModel.loadIdleWidget(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        // This widget type shows a loader while data is fetched. The bar-chart and
                        // table types use show() instead.
                        fleetIdleDashboardWidget.showLoader()
                        fleetIdleDashboardWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fleet_idle", getDateFilterName(defaultDateFilter))
                    }

                    4 -> {
                        mDashboardViewModel.loadJobWidget(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        jobInformationWidget.showLoader()
                        jobInformationWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_job_information", getDateFilterName(defaultDateFilter))
                    }

                    13 -> {
                        mDashboardViewModel.loadFuelWidget(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        fleetFuelWidget.showLoader()
                        fleetFuelWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fleet_fuel", getDateFilterName(defaultDateFilter))
                    }

                    28 -> {
                        mDashboardViewModel.loadDriverBehaviorWidget(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        driverBehaviourWidget.show()
                        driverBehaviourWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_driving_behavior", getDateFilterName(defaultDateFilter))
                    }

                    15 -> {
                        mDashboardViewModel.loadFleetWorkloadWidget(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        fleetWorkLoadWidget.show()
                        // BarChartWidget2 exposes setFilterLabel, while the other types use
                        // setFilterSelection or setSelectedFilter with the same three arguments.
                        fleetWorkLoadWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fleet_workload", getDateFilterName(defaultDateFilter))
                    }

                    16 -> {
                        mDashboardViewModel.loadDistanceClassification(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        distanceClassificationWidget.show()
                        distanceClassificationWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_distance_classification", getDateFilterName(defaultDateFilter))
                    }

                    32 -> {
                        mDashboardViewModel.loadSMSLog(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        smsLogWidget.show()
                        smsLogWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_sms_log", getDateFilterName(defaultDateFilter))
                    }

                    33 -> {
                        mDashboardViewModel.loadEmailLog(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        emailLogWidget.show()
                        emailLogWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_email_log", getDateFilterName(defaultDateFilter))
                    }

                    34 -> {
                        mDashboardViewModel.loadViolationLogData(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        violationLogWidget.show()
                        violationLogWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_violation_log", getDateFilterName(defaultDateFilter))
                    }

                    36 -> {
                        mDashboardViewModel.loadDataFrequency(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        dataFrequencyWidget.show()
                        dataFrequencyWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_data_frequency", getDateFilterName(defaultDateFilter))
                    }

                    40 -> {
                        // Widgets 40, 41 and 42 share one loader and differ only in the last
                        // argument, 0, 1 or 2. Keep each branch's argument paired with its own
                        // widget.
                        mDashboardViewModel.loadWidgetData(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to,
                            0
                        )
                        variableExpenseWidget.showLoading()
                        variableExpenseWidget.setSelectedFilter(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_variable_expense", getDateFilterName(defaultDateFilter))
                    }

                    41 -> {
                        mDashboardViewModel.loadWidgetData(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to,
                            1
                        )
                        fixedExpenseWidget.showLoading()
                        fixedExpenseWidget.setSelectedFilter(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fixed_expense", getDateFilterName(defaultDateFilter))
                    }

                    42 -> {
                        mDashboardViewModel.loadWidgetData(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to,
                            2
                        )
                        costDistributionWidget.show()
                        costDistributionWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_cost_distribution", getDateFilterName(defaultDateFilter))
                    }

                    89 -> {
                        mDashboardViewModel.loadFuelVsDistanceWidget(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        fuelVsDistanceWidget.show()
                        fuelVsDistanceWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fuel_vs_distance", getDateFilterName(defaultDateFilter))
                    }

                    102 -> {
                        mDashboardViewModel.loadElockViolationWidget(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        elockViolationWidget.showLoader()
                        elockViolationWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                    }

                    17 -> {
                        mDashboardViewModel.loadMoreDormeRa(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        // The alert widgets switch to their content view right away, and the
                        // loader result then fills it.
                        moreDormeRaWidget.showContent()
                        moreDormeRaWidget.setSelectedFilter(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_driver_with_more_alerts", getDateFilterName(defaultDateFilter))
                    }

                    18 -> {
                        mDashboardViewModel.loadMoreVehicleAlertData(
                            filterPosition = defaultDateFilter,
                            startDate = from,
                            endDate = to
                        )
                        moreVehicleAlertWidget.showContent()
                        moreVehicleAlertWidget.setSelectedFilter(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent(
                            "dashboard_object_with_more_alerts",
                            getDateFilterName(defaultDateFilter)
                        )
                    }
                }

            // The same edited object replaces the local entry with the matching widgetId, so this
            // list reflects the new range as well as the holder.
            val widgetDateFilterIndex = widgetDateFilters.indexOfFirst { it.widgetId == widgetDateFilter.widgetId }
            widgetDateFilters[widgetDateFilterIndex] = widgetDateFilter
        }
    }

    /**
     * Empty companion, kept so members can be added without changing call sites.
     */
    companion object
}
