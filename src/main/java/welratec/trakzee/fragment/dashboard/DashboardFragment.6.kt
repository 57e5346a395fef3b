package welratec.trakzee.fragment.dashboard

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.callback.FilterSelectionCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.dialogs.BaseFragment
import app.dialogs.WidgetCardView
import app.map.Resource
import app.layout.binding.FragmentDashboardBinding
import app.filter.FilterDialog2
import app.viewmodel.TimerViewModel
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.WidgetArrangementItem
import welratec.trakzee.models.WidgetBean
import welratec.trakzee.models.WidgetRightsItem
import app.dashboard.DashboardViewModel
import dashboard.widget.ElockStatusWidget
import dashboard.widget.AlertDashboardWidget
import dashboard.widget.BarChartWidget
import dashboard.widget.BarChartWidget2
import dashboard.widget.BatteryStatusWidget
import dashboard.widget.ChartTableWidget
import dashboard.widget.DistanceClassificationDashboardWidget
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

/**
 * Dashboard screen that lays out the user's chosen widgets and binds each one to its LiveData in
 * DashboardViewModel. The fleet status is refreshed on a timer while the screen is visible.
 */
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(), FilterDialog2.Listener, FilterSelectionCallback {

    companion object {
        // Period of the refresh timer in milliseconds
        private const val CHECK_INTERVAL_MILLIS = 30_000L
    }
    private lateinit var mDashboardViewModel: DashboardViewModel

    private lateinit var mTimerViewModel: TimerViewModel

    private lateinit var layoutLauncher: ActivityResultLauncher<Intent>
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Gate for the status request. True means no status request is pending, so the next visible
     * tick may send one.
     */
    private var isFirstLoad = true
    private var lastRefreshTime = 0L
    private var filterDialog: FilterDialog2? = null
    private var dateFilters = ArrayList<WidgetRightsItem.WidgetDateFilter>()
    private var selectedWidgetPosition = 0

    // Status widget
    private lateinit var statusDashboardWidget: FleetStatusView

    // Fleet widget
    private lateinit var fleetUsageDashboardWidget: FleetUsageDashboardWidget

    // Fleet Idle widget
    private lateinit var fleetIdleDashboardWidget: IdleWidgetView

    // Job Information widget
    private lateinit var jobInformationWidget: ProgressWidgetView

    // Alert widget
    private lateinit var alertDashboardWidget: AlertDashboardWidget

    // Reminder widget
    private lateinit var reminderDashboardWidget: ReminderDashboardWidget

    // Fleet Fuel widget
    private lateinit var fleetFuelWidget: FuelWidgetView

    // Distance Classification widget
    private lateinit var distanceClassificationWidget: DistanceClassificationDashboardWidget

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
    private lateinit var adasEventWidget: ResponseObserver
    private lateinit var dmsEventWidget: ResponseObserver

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

    /**
     * Rebuilds the widget container from the arrangement saved as JSON in
     * helper.dashboardWidgetData. Nothing changes when restore is false or no arrangement is
     * saved.
     */
    private fun restoreWidgetArrangement(restore: Boolean) {
        if (restore && helper.dashboardWidgetData.isNotEmpty()) {
            // Existing views are removed first so a second restore does not add the same widgets
            // twice.
            binding.widgetContainer.removeAllViews()
            val listType = object : TypeToken<List<WidgetArrangementItem>>() {}.type
            // Gson builds an ArrayList for a List type token, so assigning the result to ArrayList
            // works.
            val savedList: ArrayList<WidgetArrangementItem> = Gson().fromJson(
                helper.dashboardWidgetData, listType
            )
            savedList.let {
                // The list is sorted in place by saved position. For example, items saved at
                // positions 2, 0 and 1 are bound in the order 0, 1, 2.
                it.sortBy { item -> item.position }
                val rightsList = arrayListOf<WidgetArrangementItem>()
                for (item in it) {
                    // An item is shown only when the user has the right to it and has also checked
                    // it. Items with only one of the two flags are skipped, and the remaining
                    // items keep their sorted order.
                    if (item.isRights && item.isCheck) {
                        rightsList.add(item)
                    }
                }
                for (widget in rightsList) {
                    bindWidget(widget)
                }
            }
        }
    }

    /**
     * Starts the periodic status refresh. The tick observer is bound to the view lifecycle, so it
     * is removed when the view is destroyed and must be registered again for a new view.
     */
    private fun startRefreshTimer() {
        val lifecycleOwner = viewLifecycleOwner
        val fragment = this

        // Observe refresh trigger - only refresh when tick is not null (consume it)
        mTimerViewModel.getTimerTick().observe(lifecycleOwner) { tick ->
            tick?.let {
                // Ticks that arrive while the dashboard is not visible to the user are left as
                // they are and request nothing.
                if (fragment.isVisibleToUser()) {
                    // Request the status again only after the previous response has arrived
                    if (fragment.isFirstLoad) {
                        fragment.mDashboardViewModel.loadFleetStatus()
                        fragment.statusDashboardWidget.showContent()
                        fragment.isFirstLoad = false
                    }
                    // The tick is cleared after handling, so the same value cannot trigger another
                    // request. Clearing it emits null to this observer, and the null check above
                    // ignores that emission.
                    fragment.mTimerViewModel.getTimerTick().value = null
                }
            }
        }

        // Start the refresh timer
        mTimerViewModel.startTimer(0L, CHECK_INTERVAL_MILLIS)
    }

    /**
     * The saved arrangement is restored before any observer is registered. Each LiveData below
     * then drives one bind or observe method of this fragment.
     */
    private fun observeViewModels() {
        restoreWidgetArrangement(true)
        val lifecycleOwner = viewLifecycleOwner
        val fragment = this

        // Status widget
        mDashboardViewModel.getDashboardStatus().observe(lifecycleOwner) { fragment.bindStatusWidget(it) }

        // Fleet widget
        mDashboardViewModel.getDashboardFleetUsage().observe(lifecycleOwner) { fragment.bindFleetUsageWidget(it) }

        // Fleet Idle widget
        mDashboardViewModel.getVehicleStatusWidget().observe(lifecycleOwner) { fragment.bindFleetIdleWidget(it) }

        // Job Information widget
        mDashboardViewModel.getAcMissUsedWidget().observe(lifecycleOwner) { fragment.bindJobInformationWidget(it) }

        // Alert widget
        mDashboardViewModel.getFuelWidget().observe(lifecycleOwner) { fragment.bindAlertWidget(it) }
        // These three sources and getFuelWidget all pass their data to alertDashboardWidget. The
        // last successful emission decides what that widget shows.
        mDashboardViewModel.getDistanceWidget().observe(lifecycleOwner) { fragment.bindAlertSummaryWidget(it) }
        mDashboardViewModel.getWidgetG().observe(lifecycleOwner) { fragment.bindAlertHistoryWidget(it) }
        mDashboardViewModel.getFleetMaintenanceWidget().observe(lifecycleOwner) { fragment.bindAlertDetailsWidget(it) }

        mDashboardViewModel.getFleetRenewalWidget().observe(lifecycleOwner) { fragment.onAlertWidgetUpdate(it) }
        mDashboardViewModel.getFuelDistanceWidget().observe(lifecycleOwner) { fragment.onAlertWidgetRefresh(it) }

        mDashboardViewModel.getDriverWidget().observe(lifecycleOwner) { fragment.onReminderWidgetUpdate(it) }
        mDashboardViewModel.getDmsWidget().observe(lifecycleOwner) { fragment.onReminderWidgetRefresh(it) }

        mDashboardViewModel.getSpeedWidget().observe(lifecycleOwner) { fragment.onFleetFuelWidgetUpdate(it) }

        mDashboardViewModel.getDistanceClassification().observe(lifecycleOwner) { fragment.onDistanceClassificationUpdate(it) }

        mDashboardViewModel.getObjectModeStatus().observe(lifecycleOwner) { fragment.observeObjectMode(it) }
        mDashboardViewModel.getWidgetUsage().observe(lifecycleOwner) { fragment.observeMoreVehicleAlert(it) }
        mDashboardViewModel.getEngineWidget().observe(lifecycleOwner) { fragment.observeMoreDormeRa(it) }

        mDashboardViewModel.getRoadWidget().observe(lifecycleOwner) { fragment.observeAlertDashboard(it) }
        mDashboardViewModel.getSocWidget().observe(lifecycleOwner) { fragment.observeAlertDashboardRefresh(it) }
        mDashboardViewModel.getDeviceHealthWidget().observe(lifecycleOwner) { fragment.observeAlertDashboardReload(it) }
        mDashboardViewModel.getFleetStatusWidget().observe(lifecycleOwner) { fragment.observeAlertDashboardUpdate(it) }
        mDashboardViewModel.getWidgetSummary().observe(lifecycleOwner) { fragment.observeAlertDashboardSync(it) }
        mDashboardViewModel.getObjectModeSecondary().observe(lifecycleOwner) { fragment.observeAlertDashboardStatus(it) }

        mDashboardViewModel.getObjectModeSummaryWidget().observe(lifecycleOwner) { fragment.observeAverageDriveTime(it) }
        mDashboardViewModel.getDashboardWidget().observe(lifecycleOwner) { fragment.observeDriverBehaviour(it) }

        mDashboardViewModel.getSmsLogWidget().observe(lifecycleOwner) { fragment.observeSmsLog(it) }
        mDashboardViewModel.getScheduleReportStatus().observe(lifecycleOwner) { fragment.observeEmailLog(it) }
        mDashboardViewModel.getVehicleMode().observe(lifecycleOwner) { fragment.observeViolationLog(it) }
        mDashboardViewModel.getDataFrequency().observe(lifecycleOwner) { fragment.observeDataFrequency(it) }
        mDashboardViewModel.getObjectModeM().observe(lifecycleOwner) { fragment.observeWebMobileUsage(it) }
        mDashboardViewModel.getObjectModeG().observe(lifecycleOwner) { fragment.observeInactiveDevices(it) }
        mDashboardViewModel.getObjectModeDetail().observe(lifecycleOwner) { fragment.observeDeviceVsProject(it) }

        mDashboardViewModel.getVehicleId().observe(lifecycleOwner) { fragment.observeObjectType(it) }
        mDashboardViewModel.getDriverObjectMode().observe(lifecycleOwner) { fragment.observeFaultyDevice(it) }
        mDashboardViewModel.getFleetWorkloadMode().observe(lifecycleOwner) { fragment.observeModelWiseDevice(it) }
        mDashboardViewModel.getAdasDmsEvent().observe(lifecycleOwner) { fragment.observeAdasEvent(it) }
        mDashboardViewModel.getAdasDmsEventsPrimary().observe(lifecycleOwner) { fragment.observeDmsEvent(it) }

        mDashboardViewModel.getFleetIdleWidget().observe(lifecycleOwner) { fragment.observeScheduleReportStatus(it) }
        mDashboardViewModel.getObjectModeH().observe(lifecycleOwner) { fragment.observeApplicationUsage(it) }
        mDashboardViewModel.getWidgetWorkload().observe(lifecycleOwner) { fragment.observeFleetWorkLoad(it) }
        mDashboardViewModel.getDashboardSoc().observe(lifecycleOwner) { fragment.observeSoc(it) }

        mDashboardViewModel.getSecondaryWidgetW().observe(lifecycleOwner) { fragment.observeVariableExpense(it) }
        mDashboardViewModel.getFixedWidget().observe(lifecycleOwner) { fragment.observeFixedExpense(it) }
        mDashboardViewModel.getObjectModeSummary().observe(lifecycleOwner) { fragment.observeCostDistribution(it) }
        mDashboardViewModel.getZoneOverSpeedWidget().observe(lifecycleOwner) { fragment.observeFuelVsDistance(it) }

        mDashboardViewModel.getActiveCyviLix().observe(this) { fragment.observeActiveCyviLix(it) }
        mDashboardViewModel.getElockBatteryStatus().observe(this) { fragment.observeElockBattery(it) }
        mDashboardViewModel.getElockViolation().observe(this) { fragment.observeElockViolation(it) }
        mDashboardViewModel.getWidgetX().observe(this) { fragment.observeWorkEfficiency(it) }
    }

    /**
     * isFirstLoad is reset for every emission of this resource, whatever its state. Any status
     * emission therefore lets the next visible tick request the status again.
     */
    private fun bindStatusWidget(resource: Resource<DashboardStatusBean>) {
        // A status response allows the next timer tick to request again
        isFirstLoad = true
        // Success replaces the widget data and Error shows the shared error. Any other resource
        // state leaves the widget unchanged.
        if (resource is Resource.Success) {
            statusDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    /**
     * The bind methods below follow the same pattern: Success sets the widget data, Error calls
     * showError(), and other states are ignored. Unlike bindStatusWidget, they do not touch the
     * refresh gate.
     */
    private fun bindFleetUsageWidget(resource: Resource<DashboardFleetUsageBean>) {
        if (resource is Resource.Success) {
            fleetUsageDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    private fun bindFleetIdleWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            fleetIdleDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    private fun bindJobInformationWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            jobInformationWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    /**
     * alertDashboardWidget is also set by the next three bind methods, so data from each of their
     * sources overwrites the others.
     */
    private fun bindAlertWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            alertDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    private fun bindAlertSummaryWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            alertDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    private fun bindAlertHistoryWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            alertDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    private fun bindAlertDetailsWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            alertDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    /**
     * The name reported for this screen.
     */
    override fun getScreenName(): String {
        return "dashboard"
    }

}
