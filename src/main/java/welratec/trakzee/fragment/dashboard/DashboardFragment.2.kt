package welratec.trakzee.fragment.dashboard

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.BaseFragment
import app.dialogs.WidgetCardView
import app.layout.binding.FragmentDashboardBinding
import com.welratec.trakzeelocal.R
import app.filter.FilterDialog2
import app.callback.FilterSelectionCallback
import app.map.Resource
import app.viewmodel.TimerViewModel
import app.utils.DateUtils
import app.dashboard.DashboardViewModel
import dashboard.widget.ResponseObserver
import dashboard.widget.AlertDashboardWidget
import dashboard.widget.StatsWidgetView
import dashboard.widget.BarChartWidget
import dashboard.widget.BatteryStatusWidget
import dashboard.widget.ChartTableWidget
import dashboard.widget.ElockStatusWidget
import dashboard.widget.ElockViolationWidget
import dashboard.widget.ObjectAlertWidgetView
import dashboard.widget.ObjectModeChartWidget
import dashboard.widget.ObjectModeTableWidget
import dashboard.widget.ObjectModeWidget
import dashboard.widget.SocWidget
import dashboard.widget.TableChartWidget
import java.util.Calendar
import welratec.trakzee.models.AdasDmsEventItem
import welratec.trakzee.models.DashboardSOCBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean
import welratec.trakzee.models.WidgetRightsItem

class DashboardFragment :
    BaseFragment<FragmentDashboardBinding>(), FilterDialog2.FilterListener, FilterSelectionCallback {

    /**
     * The widget properties are lateinit, so every one must be assigned before its observer first
     * receives a Success. Reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var objectModeWidget: ObjectModeWidget
    private lateinit var moreVehicleAlertWidget: ObjectAlertWidgetView
    private lateinit var moreDormeRaWidget: ObjectAlertWidgetView
    private lateinit var averageDriveTimeWidget: StatsWidgetView
    private lateinit var driverBehaviourWidget: ChartTableWidget
    private lateinit var smsLogWidget: ObjectModeChartWidget
    private lateinit var emailLogWidget: ObjectModeChartWidget
    private lateinit var violationLogWidget: ObjectModeChartWidget
    private lateinit var dataFrequencyWidget: ObjectModeChartWidget
    private lateinit var inactiveDevicesWidgets: ObjectModeTableWidget
    private lateinit var deviceVsProjectWidgets: ObjectModeTableWidget
    private lateinit var webMobileUsageWidget: TableChartWidget
    private lateinit var applicationUsageWidget: TableChartWidget
    private lateinit var scheduleReportStatusWidget: TableChartWidget
    private lateinit var objectTypeWidget: ObjectAlertWidgetView
    private lateinit var faultyDeviceWidget: ObjectModeChartWidget
    private lateinit var modelWiseDeviceWidget: ObjectAlertWidgetView
    private lateinit var fleetWorkLoadWidget: ObjectModeChartWidget
    private lateinit var socWidget: SocWidget
    private lateinit var variableExpenseWidget: TableChartWidget
    private lateinit var fixedExpenseWidget: TableChartWidget
    private lateinit var costDistributionWidget: TableChartWidget
    private lateinit var batteryStatusWidget: BatteryStatusWidget
    private lateinit var cyviLixWidget: ElockStatusWidget
    private lateinit var elockViolationWidget: ElockViolationWidget
    private lateinit var barChartWidget: BarChartWidget
    private lateinit var widgetCardView: WidgetCardView
    private lateinit var adasEventWidget: ResponseObserver
    private lateinit var dmsEventWidget: ResponseObserver
    private lateinit var alertDashboardWidget: AlertDashboardWidget
    /**
     * Holds an epoch-style Long that starts at 0 until a refresh stores a time.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Nullable, because the dialog exists only while it is shown or kept for reuse.
     */
    private var filterDialog: FilterDialog2? = null
    /**
     * Starts at 0, the position getFilterTitle labels as custom, while getFilterDates maps 0 to
     * the last-month range.
     */
    private var dateFilterPosition = 0
    private lateinit var timerViewModel: TimerViewModel
    private lateinit var dashboardViewModel: DashboardViewModel
    /**
     * Starts empty and is reassigned as a whole list rather than cloned.
     */
    private var widgetDateFilters = ArrayList<WidgetRightsItem.WidgetDateFilter>()
    /**
     * Starts true for the first load of this fragment instance. It is not saved across recreation.
     */
    private var isFirstLoad = true
    /**
     * registerForActivityResult must run before the fragment is created, and a property
     * initializer meets that. The callback goes through the companion's onReloadResult with this
     * fragment passed explicitly.
     */
    private val arrangeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onReloadResult(this, result)
        }

    // Maps a date filter position to the date range key understood by DateUtils
    private fun getFilterDates(position: Int): ArrayList<Calendar> {
        // Every position other than 1 to 5, including 0 and negative values, falls through to
        // "lastMonth". These keys must match the strings DateUtils.getDateRange accepts and must
        // line up with the titles chosen in getFilterTitle.
        val filterType = when (position) {
            1 -> "today"
            2 -> "yesterday"
            3 -> "thisWeekSunToday"
            4 -> "lastWeekSunSat"
            5 -> "thisMonth"
            else -> "lastMonth"
        }
        return DateUtils.getDateRange(filterType)
    }

    // Maps a date filter position to its display title
    private fun getFilterTitle(position: Int): String {
        // Position 0 has its own title, and every position above 5 or below 0 shows the last-month
        // title. getString needs an attached context, so calling this before attach or after
        // detach throws IllegalStateException.
        return when (position) {
            0 -> getString(R.string.custom)
            1 -> getString(R.string.today)
            2 -> getString(R.string.yestrd)
            3 -> getString(R.string.this_week_sun_today)
            4 -> getString(R.string.last_week_sun_sat)
            5 -> getString(R.string.this_month)
            else -> getString(R.string.last_month)
        }
    }

    /**
     * These observers take the fragment as a parameter instead of capturing it. Each one casts
     * resource.data without a check, so a Success carrying any other type throws
     * ClassCastException rather than falling to handleError. States that are neither Success nor
     * Error are ignored, and the widget keeps its previous content.
     */
    companion object {
        /**
         * The response is handed to setData without an id, unlike most chart and alert bindings
         * below.
         */
        private fun observeObjectMode(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.objectModeWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeMoreVehicleAlert(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    // The vehicle and driver alert widgets share the ObjectAlertWidgetView type.
                    // Only the id passed here distinguishes this binding from the driver one.
                    fragment.moreVehicleAlertWidget.bind(
                        data = response,
                        id = 18
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeMoreDormeRa(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    // Same widget type as the vehicle alert binding, told apart only by this id.
                    fragment.moreDormeRaWidget.bind(
                        data = response,
                        id = 17
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeAlertDashboard(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.alertDashboardWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * This and the reload, update, sync and status observers all feed the same
         * alertDashboardWidget through setData. Whichever Success arrives last replaces what the
         * others set.
         */
        private fun observeAlertDashboardRefresh(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.alertDashboardWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeAlertDashboardReload(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.alertDashboardWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeAlertDashboardUpdate(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.alertDashboardWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeAlertDashboardSync(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.alertDashboardWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeAlertDashboardStatus(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.alertDashboardWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeAverageDriveTime(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.averageDriveTimeWidget.setData(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeDriverBehaviour(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    // The driver behaviour binding takes the response alone, with no id.
                    fragment.driverBehaviourWidget.bind(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeSmsLog(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.smsLogWidget.bind(data = response, id = 32)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeEmailLog(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.emailLogWidget.bind(data = response, id = 33)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeViolationLog(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.violationLogWidget.bind(
                        data = response,
                        id = 34
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeDataFrequency(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.dataFrequencyWidget.bind(
                        data = response,
                        id = 36
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeWebMobileUsage(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    // fragment.resources goes through the fragment's context. A Success delivered
                    // while the fragment is detached therefore throws IllegalStateException before
                    // the widget is bound. The same applies to the other observers that read an
                    // int array.
                    val listWebVsMobile =
                        fragment.resources.getIntArray(R.array.WebVsMobile)
                    // The int array is passed alongside the response as the list of item ids for
                    // the table chart. Its order comes from the resource array, not from the
                    // response.
                    fragment.webMobileUsageWidget.bindData(
                        response,
                        listWebVsMobile,
                        37
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeInactiveDevices(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.inactiveDevicesWidgets.bindData(
                        data = response,
                        id = 30
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeDeviceVsProject(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.deviceVsProjectWidgets.bindData(
                        data = response,
                        id = 39
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeObjectType(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    // ObjectTypeWidget and modelWiseDeviceWidget are also ObjectAlertWidgetView
                    // instances bound with a WidgetBean. Each is separated from the alert widgets
                    // only by its id.
                    fragment.objectTypeWidget.bind(
                        data = response,
                        id = 29
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeFaultyDevice(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.faultyDeviceWidget.bind(
                        data = response,
                        id = 31
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeModelWiseDevice(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.modelWiseDeviceWidget.bind(
                        data = response,
                        id = 27
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeAdasEvent(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as AdasDmsEventItem
                    // ADAS and DMS events share ResponseObserver and the AdasDmsEventItem
                    // response type. Swapping these two ids would show one event set under the
                    // other widget.
                    fragment.adasEventWidget.bindData(
                        data = response,
                        id = 121
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeDmsEvent(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as AdasDmsEventItem
                    fragment.dmsEventWidget.bindData(
                        data = response,
                        id = 122
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeScheduleReportStatus(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    val listScheduleReportStatus =
                        fragment.resources.getIntArray(R.array.ScheduleReportStatus)
                    fragment.scheduleReportStatusWidget.bindData(
                        response,
                        listScheduleReportStatus,
                        35
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeApplicationUsage(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    val listApplicationUsage = fragment.resources.getIntArray(R.array.ApplicationUsage)
                    fragment.applicationUsageWidget.bindData(
                        response,
                        listApplicationUsage,
                        38
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeFleetWorkLoad(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    // This is the only chart binding that passes isRoundWise = true. Every other
                    // ObjectModeChartWidget uses bind with data and id alone.
                    fragment.fleetWorkLoadWidget.bind(
                        data = response,
                        isRoundWise = true,
                        id = 15
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeSoc(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    // The SOC response is the only one cast to DashboardSOCBean. A Success
                    // carrying an ObjectModeBean here throws.
                    val response = resource.data as DashboardSOCBean
                    fragment.socWidget.bindData(
                        data = response,
                        id = 87
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeVariableExpense(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    val listVariableExpense = fragment.resources.getIntArray(R.array.VariableExpense)
                    // The expense widgets use named arguments listItemIds and widgetId. Here the
                    // id is passed as widgetId, whereas the other TableChartWidget calls pass the
                    // same three values positionally.
                    fragment.variableExpenseWidget.bindData(
                        data = response,
                        listItemIds = listVariableExpense,
                        widgetId = 40
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeFixedExpense(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    val listFixedExpense = fragment.resources.getIntArray(R.array.FixedExpense)
                    fragment.fixedExpenseWidget.bindData(
                        data = response,
                        listItemIds = listFixedExpense,
                        widgetId = 41
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        private fun observeCostDistribution(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.costDistributionWidget.bind(
                        data = response,
                        id = 42
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Kept in the companion so the launcher callback reaches the fragment only through the
         * instance passed in.
         */
        private fun onReloadResult(fragment: DashboardFragment, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                // A RESULT_OK result must carry an Intent, because the `!!` throws
                // NullPointerException when the launched activity finishes OK without one. Any
                // other result code, including a cancel, is ignored and leaves the widget
                // arrangement untouched. A missing "isReloadWidget" extra counts as false.
                val data = result.data!!
                val isReloadWidget = data.getBooleanExtra("isReloadWidget", false)
                fragment.restoreWidgetArrangement(isReloadWidget)
            }
        }
    }

}
