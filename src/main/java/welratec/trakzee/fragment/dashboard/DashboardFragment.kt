package welratec.trakzee.fragment.dashboard

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.BaseFragment
import base.DashboardHelper
import app.callback.FilterSelectionCallback
import app.layout.binding.FragmentDashboardBinding
import app.filter.FilterDialog2
import network.Result
import app.viewmodel.TimerViewModel
import welratec.trakzee.models.DistanceClassificationBean
import welratec.trakzee.models.WidgetBean
import welratec.trakzee.models.WidgetRightsItem
import app.dashboard.DashboardViewModel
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

/**
 * The two result launchers below are registered in property initializers because
 * registerForActivityResult must be called before the fragment is started. Registering one later
 * throws IllegalStateException.
 */
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(FragmentDashboardBinding::inflate),
    FilterDialog2.FilterListener,
    FilterSelectionCallback {

    private var isFirstLoad: Boolean = true

    // Reloads the widgets when the widget settings screen returns OK
    private val reloadWidgetLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onReloadResult(result)
        }

    // Applies the date range picked for the selected widget
    private val dateFilterLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleDateFilterResult(result)
        }

    /**
     * None of these widgets exists until it is assigned. Reading one earlier throws
     * UninitializedPropertyAccessException, so a handler below must not run before its widget is
     * set.
     */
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
    private lateinit var dashboardHelper: DashboardHelper
    private lateinit var adasEventWidget: ResponseObserver
    private lateinit var dmsEventWidget: ResponseObserver
    private var lastRefreshTime: Long = 0L

    private lateinit var filterDialog: FilterDialog2
    private var widgetDateFilters: ArrayList<WidgetRightsItem.WidgetDateFilter> = ArrayList()
    private var dateFilterPosition: Int = 0

    private lateinit var timerViewModel: TimerViewModel
    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var jobInformationWidget: ProgressWidgetView
    private lateinit var fleetIdleDashboardWidget: IdleWidgetView
    private lateinit var fleetUsageDashboardWidget: FleetUsageDashboardWidget
    private lateinit var statusDashboardWidget: FleetStatusView
    private lateinit var alertDashboardWidget: AlertDashboardWidget
    private lateinit var reminderDashboardWidget: ReminderDashboardWidget
    private lateinit var fleetFuelWidget: FuelWidgetView
    private lateinit var distanceClassificationWidget: DistanceClassificationDashboardWidget

    /**
     * Handles the alert widget's load. Success replaces the widget's data. An error shows one
     * generic server toast without its details. Any other Result state leaves the widget
     * unchanged.
     */
    private fun onAlertWidgetUpdate(resource: Result<Any>) {
        when (resource) {
            is Result.Success -> {
                // The cast is unchecked. A success carrying anything other than a WidgetBean
                // throws ClassCastException.
                alertDashboardWidget.setData(resource.data as WidgetBean)
            }

            is Result.Error -> {
                serverErrorToast()
            }

            else -> {}
        }
    }

    /**
     * This works the same as onAlertWidgetUpdate. A refresh replaces the widget's data rather than
     * merging with it.
     */
    private fun onAlertWidgetRefresh(resource: Result<Any>) {
        when (resource) {
            is Result.Success -> {
                alertDashboardWidget.setData(resource.data as WidgetBean)
            }

            is Result.Error -> {
                serverErrorToast()
            }

            else -> {}
        }
    }

    /**
     * Handles the reminder widget's load with the same rules: success sets the data, an error
     * shows a toast, and other states are ignored.
     */
    private fun onReminderWidgetUpdate(resource: Result<Any>) {
        when (resource) {
            is Result.Success -> {
                reminderDashboardWidget.setData(resource.data as WidgetBean)
            }

            is Result.Error -> {
                serverErrorToast()
            }

            else -> {}
        }
    }

    /**
     * This matches onReminderWidgetUpdate, so a refresh result overwrites whatever the first load
     * showed.
     */
    private fun onReminderWidgetRefresh(resource: Result<Any>) {
        when (resource) {
            is Result.Success -> {
                reminderDashboardWidget.setData(resource.data as WidgetBean)
            }

            is Result.Error -> {
                serverErrorToast()
            }

            else -> {}
        }
    }

    /**
     * The fuel widget has no separate refresh handler here. The same cast and toast rules apply.
     */
    private fun onFleetFuelWidgetUpdate(resource: Result<Any>) {
        when (resource) {
            is Result.Success -> {
                fleetFuelWidget.setData(resource.data as WidgetBean)
            }

            is Result.Error -> {
                serverErrorToast()
            }

            else -> {}
        }
    }

    private fun onDistanceClassificationUpdate(resource: Result<Any>) {
        when (resource) {
            is Result.Success -> {
                // Unlike the other handlers, this payload must be a DistanceClassificationBean. A
                // WidgetBean here would throw ClassCastException.
                distanceClassificationWidget.setData(resource.data as DistanceClassificationBean)
            }

            is Result.Error -> {
                serverErrorToast()
            }

            else -> {}
        }
    }

    companion object

}
