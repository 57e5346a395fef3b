package welratec.trakzee.fragment.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import app.dashboard.DashboardViewModel
import app.viewmodel.MainViewModel
import app.dialogs.BaseFragment
import app.filter.FilterDialog2
import app.layout.binding.FragmentDashboardBinding
import app.viewmodel.TimerViewModel
import dashboard.widget.AlertDashboardWidget
import dashboard.widget.BarChartWidget
import dashboard.widget.BarChartWidget2
import dashboard.widget.BatteryStatusWidget
import dashboard.widget.ChartTableWidget
import dashboard.widget.DistanceClassificationDashboardWidget
import dashboard.widget.ElockStatusWidget
import dashboard.widget.ElockViolationWidget
import dashboard.widget.FleetStatusView
import dashboard.widget.FleetUsageDashboardWidget
import dashboard.widget.FuelWidgetView
import dashboard.widget.IdleWidgetView
import dashboard.widget.ObjectAlertWidgetView
import dashboard.widget.ObjectModeChartWidget
import dashboard.widget.ObjectModeTableWidget
import dashboard.widget.ObjectModeWidget
import dashboard.widget.ProgressWidgetView
import dashboard.widget.ReminderDashboardWidget
import dashboard.widget.ResponseObserver
import dashboard.widget.SocWidget
import dashboard.widget.StatsWidgetView
import dashboard.widget.TableChartWidget
import app.dialogs.WidgetCardView
import app.callback.FilterSelectionCallback
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.WidgetRightsItem
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter

/**
 * Dashboard screen that builds its widgets in code. It receives filter results through
 * FilterDialog2.FilterListener and date-filter requests through FilterSelectionCallback.
 */
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(), FilterDialog2.FilterListener, FilterSelectionCallback {
    private lateinit var objectModeWidget: ObjectModeWidget
    private lateinit var moreVehicleAlertWidget: ObjectAlertWidgetView
    private lateinit var moreDormeRaWidget: ObjectAlertWidgetView
    private lateinit var averageDriveTimeWidget: StatsWidgetView
    private lateinit var driverBehaviourWidget: ChartTableWidget

    private lateinit var smsLogWidget: BarChartWidget2
    private lateinit var emailLogWidget: BarChartWidget2
    private lateinit var violationLogWidget: BarChartWidget2

    private lateinit var dataFrequencyWidget: BarChartWidget2

    private lateinit var inactiveDevicesWidgets: ObjectModeTableWidget
    private lateinit var deviceVsProjectWidgets: ObjectModeTableWidget

    private lateinit var webMobileUsageWidget: ObjectModeChartWidget
    private lateinit var applicationUsageWidget: ObjectModeChartWidget
    private lateinit var scheduleReportStatusWidget: ObjectModeChartWidget
    private lateinit var objectTypeWidget: ObjectAlertWidgetView
    private lateinit var faultyDeviceWidget: BarChartWidget2
    private lateinit var modelWiseDeviceWidget: ObjectAlertWidgetView
    private lateinit var fleetWorkLoadWidget: BarChartWidget2

    private lateinit var socWidget: SocWidget

    private lateinit var variableExpenseWidget: ObjectModeChartWidget
    private lateinit var fixedExpenseWidget: ObjectModeChartWidget
    private lateinit var costDistributionWidget: TableChartWidget
    private lateinit var fuelVsDistanceWidget: BarChartWidget

    private lateinit var activeCyviLixWidget: ElockStatusWidget
    private lateinit var elockBatteryStatusWidget: BatteryStatusWidget
    private lateinit var elockViolationWidget: ElockViolationWidget
    private lateinit var workEfficiencyWidget: WidgetCardView
    private lateinit var adasEventWidget: ResponseObserver
    private lateinit var dmsEventWidget: ResponseObserver
    private var filterDialog: FilterDialog2? = null
    private var dateFilterPosition: Int = 0

    private lateinit var mTimerViewModel: TimerViewModel
    private lateinit var mDashboardViewModel: DashboardViewModel
    private lateinit var jobInformationWidget: ProgressWidgetView
    private lateinit var fleetIdleDashboardWidget: IdleWidgetView
    private lateinit var fleetUsageDashboardWidget: FleetUsageDashboardWidget
    private lateinit var statusDashboardWidget: FleetStatusView
    private lateinit var alertDashboardWidget: AlertDashboardWidget
    private lateinit var reminderDashboardWidget: ReminderDashboardWidget
    private lateinit var fleetFuelWidget: FuelWidgetView
    private lateinit var distanceClassificationWidget: DistanceClassificationDashboardWidget
    /**
     * Replaced in initViews with the list from widgetRights(), so the empty list here lasts only
     * until the view is set up.
     */
    private var widgetDateFilters: ArrayList<WidgetRightsItem.WidgetDateFilter> = ArrayList()

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so this instance is shared with the host. The dashboard and
        // timer models below are scoped to this fragment.
        val mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        mDashboardViewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)
        mTimerViewModel = ViewModelProvider(this).get(TimerViewModel::class.java)
        // Every widget uses the activity as its context. Those also given `this` receive this
        // fragment, which implements both listener interfaces.
        statusDashboardWidget = FleetStatusView(requireActivity())
        fleetUsageDashboardWidget = FleetUsageDashboardWidget(requireActivity(), this)
        fleetIdleDashboardWidget = IdleWidgetView(requireActivity(), this)
        alertDashboardWidget = AlertDashboardWidget(requireActivity())
        reminderDashboardWidget =ReminderDashboardWidget(requireActivity())
        jobInformationWidget = ProgressWidgetView(requireActivity(), this)
        fleetFuelWidget = FuelWidgetView(requireActivity(), this)
        distanceClassificationWidget = DistanceClassificationDashboardWidget(requireActivity(), this)

        objectModeWidget = ObjectModeWidget(requireActivity())
        moreVehicleAlertWidget = ObjectAlertWidgetView(requireActivity(), this)
        moreDormeRaWidget = ObjectAlertWidgetView(requireActivity(), this)
        averageDriveTimeWidget = StatsWidgetView(requireActivity())
        driverBehaviourWidget = ChartTableWidget(requireActivity(), this)

        smsLogWidget = BarChartWidget2(requireActivity(), this)
        emailLogWidget = BarChartWidget2(requireActivity(), this)
        violationLogWidget = BarChartWidget2(requireActivity(), this)

        dataFrequencyWidget = BarChartWidget2(requireActivity(), this)

        webMobileUsageWidget = ObjectModeChartWidget(requireActivity(), this)

        inactiveDevicesWidgets = ObjectModeTableWidget(requireActivity())
        deviceVsProjectWidgets = ObjectModeTableWidget(requireActivity())

        objectTypeWidget = ObjectAlertWidgetView(requireActivity(), this)
        faultyDeviceWidget = BarChartWidget2(requireActivity(), this)
        modelWiseDeviceWidget = ObjectAlertWidgetView(requireActivity(), this)
        applicationUsageWidget = ObjectModeChartWidget(requireActivity(), this)
        scheduleReportStatusWidget = ObjectModeChartWidget(requireActivity(), this)
        fleetWorkLoadWidget = BarChartWidget2(requireActivity(), this)

        socWidget = SocWidget(requireActivity())

        variableExpenseWidget = ObjectModeChartWidget(requireActivity(), this)
        fixedExpenseWidget = ObjectModeChartWidget(requireActivity(), this)
        costDistributionWidget = TableChartWidget(requireActivity(), this)
        fuelVsDistanceWidget = BarChartWidget(requireActivity(), this)

        activeCyviLixWidget = ElockStatusWidget(requireActivity())
        elockBatteryStatusWidget = BatteryStatusWidget(requireActivity())
        elockViolationWidget = ElockViolationWidget(requireActivity())
        workEfficiencyWidget = WidgetCardView(requireActivity())
        adasEventWidget =ResponseObserver(requireActivity())
        dmsEventWidget =ResponseObserver(requireActivity())
        widgetDateFilters = widgetRights().widgetSummary
        // Must stay after every lateinit widget above is assigned. Reading one before assignment
        // throws UninitializedPropertyAccessException.
        observeViewModels()

        binding.swipeRefresh.setOnRefreshListener { onRefreshTimeout() }
        binding.openWidgetEditorButton.setOnClickListener { openWidgetEditor(it) }
        binding.filterButton.setOnClickListener { onFilterClick(it) }

        // Started only after the refresh, editor and filter listeners are attached.
        startRefreshTimer()

    }

    /**
     * The ids are kept on the fragment-scoped view model, so they outlive a configuration change
     * and are handed back to the next FilterDialog2 in onResume.
     */
    override fun applyFilters(companyIds: String, branchIds: String, vehicleIds: String) {
        mDashboardViewModel.companyId = companyIds
        mDashboardViewModel.branchId = branchIds
        mDashboardViewModel.vehicleId = vehicleIds
        createWidgets()
        // The arrangement is restored only after createWidgets() has rebuilt the widgets for the
        // new ids.
        restoreWidgetArrangement(true)
        // Resetting elapsed time to 0 restarts the refresh count from the moment the filters were
        // applied.
        mTimerViewModel.elapsed().setValue(0L)

    }

    /**
     * Both launchers must be assigned before openDateFilter or onDestroy runs. Otherwise those
     * calls throw UninitializedPropertyAccessException.
     */
    private lateinit var arrangeLauncher : ActivityResultLauncher<Intent>
    private lateinit var dateFilterLauncher : ActivityResultLauncher<Intent>


    /**
     * The position is kept in a field because the launcher's result arrives after this method has
     * returned.
     */
    override fun openDateFilter(position: Int) {
        dateFilterPosition = position
        val intent = Intent(context, ReportDateDialogFilter::class.java)
        // Dates are passed as epoch milliseconds, taken from Calendar.getTime().getTime().
        intent.putExtra("from", fromCalendar().time.time)
        intent.putExtra("to", toCalendar().time.time)
        intent.putExtra("showTime", false)
        intent.putExtra("showInterval", false)
        intent.putExtra("playbackDateRange", false)
        // `!!` throws NullPointerException if TripDataHolder.dashboardDateFilters has no entry for
        // this position.
        intent.putExtra("dashboardDateRange", TripDataHolder.dashboardDateFilters[dateFilterPosition]!!.dateFilter)
        intent.putExtra("isFromSingleVehicle", false);
        intent.putExtra("datePosition", TripDataHolder.dashboardDateFilters[dateFilterPosition]!!.defaultDateFilter)
        dateFilterLauncher.launch(intent)
    }

    /**
     * Unregistering releases both launchers once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        arrangeLauncher.unregister()
        dateFilterLauncher.unregister()
    }

    companion object {

    }

    override fun onPause() {
        super.onPause()
        // Pull-to-refresh is switched off while paused and switched back on in onResume.
        binding.swipeRefresh.isEnabled=false
    }

    override fun onResume() {
        super.onResume()
        // A new dialog is built on every resume and seeded with the ids held on the view model.
        // This way earlier selections show again after a pause.
        this.filterDialog = FilterDialog2(requireActivity(), this)
        this.filterDialog?.setFilters(mDashboardViewModel.companyId, mDashboardViewModel.branchId, mDashboardViewModel.vehicleId)

        binding.swipeRefresh.isEnabled=true
    }
}
