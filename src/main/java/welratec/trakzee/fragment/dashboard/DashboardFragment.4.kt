package welratec.trakzee.fragment.dashboard

import android.content.Intent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import app.callback.FilterSelectionCallback
import app.dialogs.BaseFragment
import app.dialogs.WidgetCardView
import app.filter.FilterDialog2
import app.layout.binding.FragmentDashboardBinding
import app.map.Resource
import app.utils.AppUtils
import app.viewmodel.TimerViewModel
import dashboard.widget.ElockStatusWidget
import dashboard.widget.AlertDashboardWidget
import dashboard.widget.BarChartWidget
import dashboard.widget.BarChartWidget2
import dashboard.widget.BatteryStatusWidget
import dashboard.widget.ChartTableWidget
import dashboard.widget.DistanceClassificationDashboardWidget
import dashboard.widget.ElockViolationWidget
import dashboard.widget.FleetUsageDashboardWidget
import dashboard.widget.FuelWidgetView
import dashboard.widget.IdleWidgetView
import dashboard.widget.ObjectAlertWidgetView
import dashboard.widget.ObjectModeChartWidget
import dashboard.widget.ObjectModeWidget
import dashboard.widget.ObjectModeTableWidget
import dashboard.widget.ProgressWidgetView
import dashboard.widget.ReminderDashboardWidget
import dashboard.widget.ResponseObserver
import dashboard.widget.SocWidget
import dashboard.widget.StatsWidgetView
import dashboard.widget.TableChartWidget
import welratec.trakzee.main.DashboardWidgetEditActivity
import welratec.trakzee.models.ActiveCyviLixBean
import welratec.trakzee.models.ElockBatteryStatusBean
import welratec.trakzee.models.ElockViolationBean
import welratec.trakzee.models.WidgetBean

/**
 * Dashboard screen that builds its widgets in code. Every widget field is lateinit, so reading one
 * before createWidgets has run throws UninitializedPropertyAccessException.
 */
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(), FilterDialog2.FilterListener, FilterSelectionCallback {

    private lateinit var mTimerViewModel: TimerViewModel

    private var filterDialog: FilterDialog2? = null
    private lateinit var jobInformationWidget: ProgressWidgetView
    private lateinit var fleetUsageDashboardWidget: FleetUsageDashboardWidget
    private lateinit var fleetFuelWidget: FuelWidgetView
    private lateinit var fleetIdleDashboardWidget: IdleWidgetView
    private lateinit var alertDashboardWidget: AlertDashboardWidget
    private lateinit var reminderDashboardWidget: ReminderDashboardWidget
    private lateinit var distanceClassificationWidget: DistanceClassificationDashboardWidget
    private lateinit var moreVehicleAlertWidget: ObjectAlertWidgetView
    private lateinit var moreDormeRaWidget: ObjectAlertWidgetView
    private lateinit var averageDriveTimeWidget: StatsWidgetView
    private lateinit var driverBehaviourWidget: ChartTableWidget
    private lateinit var smsLogWidget: BarChartWidget2
    private lateinit var emailLogWidget: BarChartWidget2
    private lateinit var violationLogWidget: BarChartWidget2
    private lateinit var dataFrequencyWidget: BarChartWidget2
    private lateinit var webMobileUsageWidget: ObjectModeChartWidget
    private lateinit var inactiveDevicesWidgets: ObjectModeTableWidget
    private lateinit var deviceVsProjectWidgets: ObjectModeTableWidget
    private lateinit var objectTypeWidget: ObjectAlertWidgetView
    private lateinit var faultyDeviceWidget: BarChartWidget2
    private lateinit var modelWiseDeviceWidget: ObjectAlertWidgetView
    private lateinit var fleetWorkLoadWidget: BarChartWidget2
    private lateinit var applicationUsageWidget: ObjectModeChartWidget
    private lateinit var scheduleReportStatusWidget: ObjectModeChartWidget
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
    private lateinit var objectModeWidget: ObjectModeWidget
    /**
     * Starts at 0 so the first refresh always passes the 30 second gate, since the current epoch
     * time is far above 30000.
     */
    private var lastRefreshTime = 0L

    /**
     * Launchers must be registered before the fragment is created, which property initialisation
     * guarantees. The result code is ignored, so the arrangement is reapplied however the editor
     * was closed.
     */
    private val arrangeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            restoreWidgetArrangement(true)
        }

    private val dateFilterLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * Throttles pull-to-refresh. With the last refresh 20 s ago, time is 20000 and nothing is
     * rebuilt. The check is strict, so exactly 30000 ms also skips.
     */
    private fun onRefreshTimeout() {
        val time = System.currentTimeMillis() - lastRefreshTime


        // Refresh at most once every 30 seconds
        if (time > 30000) {
            // Replaces every widget instance, discarding their current data. This must come before
            // restoreWidgetArrangement, or the arrangement would be applied to the old instances.
            createWidgets()

            // Stamped after the rebuild, so the next 30 s window counts from when the widgets were
            // replaced.
            lastRefreshTime = System.currentTimeMillis()
            // Publishes 0 to timerLiveData observers only when a refresh is accepted.
            mTimerViewModel.timerLiveData().value = 0L
            restoreWidgetArrangement(true)
        }
        // Outside the if, so the spinner also stops when a refresh is throttled.
        binding.swipeRefresh.isRefreshing = false

    }

    private fun onFilterClick(view: View) {
        // Hides the keyboard before the dialog opens. When filterDialog is null, nothing is shown
        // but the event is still tracked.
        AppUtils.hideKeyboard(requireActivity(), binding.root)
        filterDialog?.show()
        trackEvent("dashboard", "dashboard_filter")
    }


    private fun openWidgetEditor(v: View) {
        // The editor's result comes back through arrangeLauncher, which reapplies the arrangement.
        arrangeLauncher.launch(Intent(requireActivity(), DashboardWidgetEditActivity::class.java))
    }

    /**
     * The observers below share one pattern. On Success the data is cast unchecked, so null or a
     * different type throws. On Error the shared error state is shown. Any other state is ignored.
     */
    private fun observeFuelVsDistance(it: Resource<*>) {
        when (it) {
            is Resource.Success<*> -> {
                fuelVsDistanceWidget.setData(it.data as WidgetBean)
            }

            is Resource.Error -> {
                showErrorState()
            }

            else -> {}
        }
    }

    private fun observeWorkEfficiency(it: Resource<*>) {
        when (it) {
            is Resource.Success<*> -> {
                workEfficiencyWidget.bindWidget(it.data as WidgetBean)
            }

            is Resource.Error -> {
                showErrorState()
            }

            else -> {}
        }
    }

    private fun observeElockViolation(result: Resource<*>) {
        when (result) {
            is Resource.Success<*> -> {
                elockViolationWidget.bind(result.data as ElockViolationBean)
            }

            is Resource.Error -> {
                showErrorState()
            }

            else -> {}
        }
    }

    private fun observeElockBattery(result: Resource<*>) {
        when (result) {
            is Resource.Success<*> -> {
                elockBatteryStatusWidget.setData(result.data as ElockBatteryStatusBean)
            }

            is Resource.Error -> {
                showErrorState()
            }

            else -> {}
        }
    }

    private fun observeActiveCyviLix(it: Resource<*>) {
        when (it) {
            is Resource.Success<*> -> {
                activeCyviLixWidget.setData(it.data as ActiveCyviLixBean)
            }

            is Resource.Error -> {
                showErrorState()
            }

            else -> {}
        }
    }


    private fun handleDashboardData(result: Resource<*>) {
        // Runs for every result state, before the branch.
        hideProgress()
        when (result) {
            is Resource.Success<*> -> {

            }

            is Resource.Error -> {
                showErrorState()
            }

            else -> {

            }
        }
    }


    /**
     * requireActivity throws IllegalStateException if the fragment is not attached, so this must
     * only run while attached. Widgets given this receive the fragment as their listener. Calling
     * it again replaces all instances.
     */
    private fun createWidgets() {

        fleetUsageDashboardWidget = FleetUsageDashboardWidget(
            requireActivity(), this
        )

        fleetIdleDashboardWidget = IdleWidgetView(requireActivity(), this)



        alertDashboardWidget = AlertDashboardWidget(
            requireActivity()
        )

        reminderDashboardWidget =
            ReminderDashboardWidget(requireActivity())

        jobInformationWidget = ProgressWidgetView(
            requireActivity(), this
        )

        fleetFuelWidget = FuelWidgetView(
            requireActivity(), this
        )

        distanceClassificationWidget = DistanceClassificationDashboardWidget(
            requireActivity(), this
        )

        averageDriveTimeWidget = StatsWidgetView(requireActivity())

        moreVehicleAlertWidget =
            ObjectAlertWidgetView(requireActivity(), this)

        moreDormeRaWidget = ObjectAlertWidgetView(requireActivity(), this)

        objectModeWidget = ObjectModeWidget(requireActivity())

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

        adasEventWidget = ResponseObserver(requireActivity())

        dmsEventWidget = ResponseObserver(requireActivity())
    }

    companion object
}
