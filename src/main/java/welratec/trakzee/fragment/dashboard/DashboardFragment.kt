/*
 * Builds a configurable dashboard. The widget arrangement saved as JSON in the session is filtered
 * to items the user has rights to and has checked, sorted, and turned into widget views appended
 * to widgetContainer. Each view is a lateinit field fed by one or more DashboardViewModel LiveData
 * through handlers that draw a Success and show one shared message on an Error. onViewReady must
 * create the views and load the default date filters before observeViewModels, because that call
 * lays the widgets out at once. Filter changes, pull-to-refresh and the editor rebuild the layout,
 * a date pick reloads one widget, and fleet status follows a timer tick gated by isFirstLoad.
 */
package welratec.trakzee.fragment.dashboard

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.BaseFragment
import app.callback.FilterSelectionCallback
import app.layout.binding.FragmentDashboardBinding
import app.filter.FilterDialog2
import app.map.Resource as Result
import app.utils.WidgetRightsHelper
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
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.MainViewModel
import app.dialogs.WidgetCardView
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.map.Resource
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.WidgetArrangementItem
import app.utils.AppUtils
import welratec.trakzee.main.DashboardWidgetEditActivity
import welratec.trakzee.models.ActiveCyviLixBean
import welratec.trakzee.models.ElockBatteryStatusBean
import welratec.trakzee.models.ElockViolationBean
import android.app.Activity
import androidx.activity.result.ActivityResult
import com.welratec.trakzeelocal.R
import app.utils.DateUtils
import java.util.Calendar
import welratec.trakzee.models.AdasDmsEventItem
import welratec.trakzee.models.DashboardSOCBean
import welratec.trakzee.models.ObjectModeBean
import androidx.navigation.fragment.findNavController
import app.dashboard.widget.DashboardNavigation

/**
 * The two result launchers below are registered in property initializers because
 * registerForActivityResult must be called before the fragment is started. Registering one later
 * throws IllegalStateException.
 *
 * Dashboard screen that builds its widgets in code. It receives filter results through
 * FilterDialog2.FilterListener and date-filter requests through FilterSelectionCallback.
 *
 * Dashboard screen that lays out the user's chosen widgets and binds each one to its LiveData in
 * DashboardViewModel. The fleet status is refreshed on a timer while the screen is visible.
 *
 * Dashboard screen that builds its widgets in code. Every widget field is lateinit, so reading one
 * before createWidgets has run throws UninitializedPropertyAccessException.
 *
 * Dashboard screen holding one view per widget type. Each widget's date range is picked in a
 * separate activity and applied through handleDateFilterResult.
 *
 * Dashboard screen that turns each WidgetArrangementItem into a view appended to widgetContainer.
 */
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(FragmentDashboardBinding::inflate),
    FilterDialog2.FilterListener,
    FilterSelectionCallback {

    /**
     * Gate for the status request. True means no status request is pending, so the next visible
     * tick may send one.
     *
     * Starts true for the first load of this fragment instance. It is not saved across recreation.
     */
    private var isFirstLoad: Boolean = true

    // Applies the date range picked for the selected widget
    private val dateFilterLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleDateFilterResult(result)
        }

    /**
     * None of these widgets exists until it is assigned. Reading one earlier throws
     * UninitializedPropertyAccessException, so a handler below must not run before its widget is
     * set.
     *
     * The widget properties are lateinit, so every one must be assigned before its observer first
     * receives a Success. Reading one earlier throws UninitializedPropertyAccessException.
     *
     * These widget views are lateinit. Any one reached by the callback must already be assigned,
     * or an UninitializedPropertyAccessException is thrown.
     *
     * All widget views are lateinit. bindWidget reads them without checks, so each must be
     * assigned before its first call, or UninitializedPropertyAccessException is thrown.
     */
    private lateinit var objectModeWidget: ObjectModeWidget
    /**
     * moreVehicleAlertWidget and moreDormeRaWidget share the ObjectAlertWidgetView type, as do
     * objectTypeWidget and modelWiseDeviceWidget. The handlers tell these views apart only by the
     * alertType they pass (18, 17, 29 and 27). Those are the same numbers bindWidget uses as the
     * views' widgetId.
     */
    private lateinit var moreVehicleAlertWidget: ObjectAlertWidgetView
    private lateinit var moreDormeRaWidget: ObjectAlertWidgetView
    private lateinit var averageDriveTimeWidget: StatsWidgetView
    private lateinit var driverBehaviourWidget: ChartTableWidget
    /**
     * Six fields are BarChartWidget2: the SMS, email and violation logs, data frequency, faulty
     * devices and fleet workload. Each is filled by its own companion observer, which passes the
     * number bindWidget uses as that view's widgetId (32, 33, 34, 36, 31 and 15).
     */
    private lateinit var smsLogWidget: BarChartWidget2
    private lateinit var emailLogWidget: BarChartWidget2
    private lateinit var violationLogWidget: BarChartWidget2
    private lateinit var dataFrequencyWidget: BarChartWidget2
    private lateinit var inactiveDevicesWidgets: ObjectModeTableWidget
    private lateinit var deviceVsProjectWidgets: ObjectModeTableWidget
    /**
     * webMobileUsageWidget, applicationUsageWidget, scheduleReportStatusWidget and the two expense
     * widgets are ObjectModeChartWidget. Each is drawn with its own integer color array resource,
     * which both its observer and bindWidget read from resources on every draw.
     */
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
    /**
     * The ADAS and DMS views are two separate ResponseObserver instances. bindWidget places
     * adasEventWidget under category 98 and dmsEventWidget under category 99, each with a single
     * widgetId.
     */
    private lateinit var adasEventWidget: ResponseObserver
    private lateinit var dmsEventWidget: ResponseObserver
    /**
     * Starts at 0 so the first refresh always passes the 30 second gate, since the current epoch
     * time is far above 30000.
     *
     * Holds an epoch-style Long that starts at 0 until a refresh stores a time.
     */
    private var lastRefreshTime: Long = 0L

    /**
     * Starts empty and is reassigned as a whole list rather than cloned.
     *
     * Local copy of the per-widget date filters. Entries are matched by widgetId and replaced
     * whenever a new range is picked.
     *
     * Default per-widget date filters. They reach TripDataHolder only for widgets that have no
     * entry there when first bound.
     *
     * Replaced in initViews with the list from widgetRights(), so the empty list here lasts only
     * until the view is set up.
     */
    private var widgetDateFilters: ArrayList<WidgetRightsItem.WidgetDateFilter> = ArrayList()
    /**
     * Starts at 0, the position getFilterTitle labels as custom, while getFilterDates maps 0 to
     * the last-month range.
     *
     * Widget id whose range is being picked. The result callback reads it to choose which widget
     * to reload, and it is also the widgetId sent when saving.
     */
    private var dateFilterPosition: Int = 0

    /**
     * These eight fields are the first widgets created in onViewReady. All but
     * statusDashboardWidget are created again in createWidgets.
     */
    private lateinit var jobInformationWidget: ProgressWidgetView
    private lateinit var fleetIdleDashboardWidget: IdleWidgetView
    private lateinit var fleetUsageDashboardWidget: FleetUsageDashboardWidget
    /**
     * Created once, in onViewReady only, so the same FleetStatusView object is re-added after
     * every relayout. It keeps whatever widgetData it already holds, which bindWidget redraws at
     * once.
     */
    private lateinit var statusDashboardWidget: FleetStatusView
    /**
     * Hosts the sub widgets of category 3 and is fed by more LiveData than any other field. Twelve
     * observers registered in observeViewModels end in its setData.
     */
    private lateinit var alertDashboardWidget: AlertDashboardWidget
    /**
     * Hosts the sub widgets of category 2. Its htWidgetData map is looked up by sub widget id, so
     * bindWidget can redraw a held value instead of fetching again.
     */
    private lateinit var reminderDashboardWidget: ReminderDashboardWidget
    private lateinit var fleetFuelWidget: FuelWidgetView
    private lateinit var distanceClassificationWidget: DistanceClassificationDashboardWidget

    /**
     * Observer for getFleetRenewalWidget(). A Success whose data is not a WidgetBean throws
     * ClassCastException at the cast. Loading and any other state fall into the empty else branch,
     * so the widget keeps what it last showed.
     */
    private fun onAlertWidgetUpdate(resource: Result<Any>) {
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
     * Observer for getFuelDistanceWidget(). Its body matches onAlertWidgetUpdate, so both streams
     * reach the same alertDashboardWidget.setData.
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
     * Observer for getDriverWidget(). It draws into reminderDashboardWidget, which
     * getWidgetSummary() also feeds through onReminderWidgetRefresh.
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
     * Observer for getWidgetSummary(). As with the alert pair above, both reminder handlers pass
     * every Success to the same setData.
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
     * Observer for getSpeedWidget(), the only LiveData that fills fleetFuelWidget. The date filter
     * path reloads it as widget 13 through loadFuelWidget.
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

    /**
     * Observer for getDistanceClassification(). Unlike the handlers above it casts to
     * DistanceClassificationBean, so that LiveData must carry that type on Success.
     */
    private fun onDistanceClassificationUpdate(resource: Result<Any>) {
        when (resource) {
            is Result.Success -> {
                distanceClassificationWidget.setData(resource.data as DistanceClassificationBean)
            }

            is Result.Error -> {
                serverErrorToast()
            }

            else -> {}
        }
    }


    /**
     * Filled through its bindWidget method rather than setData, in observeWorkEfficiency. It is
     * placed in the layout as widgetId 114 of category 1.
     */
    private lateinit var workEfficiencyWidget: WidgetCardView
    /**
     * Null until the first onResume, which builds a new dialog each time. onFilterClick reaches it
     * through a safe call, so a click before then shows nothing.
     */
    private var filterDialog: FilterDialog2? = null

    /**
     * Both view models come from ViewModelProvider(this), so they belong to this fragment and
     * outlive its view. The observers use viewLifecycleOwner, so they are dropped with the view
     * and attached again for a new one.
     */
    private lateinit var mTimerViewModel: TimerViewModel
    private lateinit var mDashboardViewModel: DashboardViewModel

    /**
     * The order of steps matters. The view models must exist before any widget is bound. Every
     * widget field must be set before observeViewModels, because it calls
     * restoreWidgetArrangement, which reads the fields through bindWidget. widgetDateFilters must
     * be set before that too, since bindWidget seeds TripDataHolder from it. The timer starts
     * last, after the widgets are in place.
     */
    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, unlike the two view models below, which belong to this fragment.
        val mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        mDashboardViewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)
        mTimerViewModel = ViewModelProvider(this).get(TimerViewModel::class.java)
        statusDashboardWidget = FleetStatusView(requireActivity())
        fleetUsageDashboardWidget = FleetUsageDashboardWidget(requireActivity(), this)
        fleetIdleDashboardWidget = IdleWidgetView(requireActivity(), this)
        alertDashboardWidget = AlertDashboardWidget(requireActivity())
        reminderDashboardWidget =ReminderDashboardWidget(requireActivity())
        jobInformationWidget = ProgressWidgetView(requireActivity(), this)
        fleetFuelWidget = FuelWidgetView(requireActivity(), this)
        distanceClassificationWidget = DistanceClassificationDashboardWidget(requireActivity(), this)

        // These widgets use the same constructors as createWidgets. A widget added there must also
        // be added here, or bindWidget reads an unset lateinit field during the first layout.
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
        // This call also performs the first layout, since observeViewModels starts with
        // restoreWidgetArrangement(true).
        observeViewModels()

        // A pull gesture reloads only when more than 30 seconds have passed since the last
        // accepted pull. The spinner is stopped in either case.
        binding.swipeRefresh.setOnRefreshListener { onRefreshTimeout() }
        binding.openWidgetEditorButton.setOnClickListener { openWidgetEditor(it) }
        binding.filterButton.setOnClickListener { onFilterClick(it) }

        // The tick observer is attached here once per view. After the view is recreated,
        // onViewReady runs again and attaches a new one on the new viewLifecycleOwner.
        startRefreshTimer()

    }

    /**
     * Stores the three id lists first, then rebuilds every widget view except the status view and
     * lays them out again. Any fetch that bindWidget starts for a view without data is therefore
     * issued after the new ids are in the view model.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        mDashboardViewModel.setCompanyId(companyIds)
        mDashboardViewModel.setBranchId(branchIds)
        mDashboardViewModel.setVehicleId(vehicleIds)
        createWidgets()
        restoreWidgetArrangement(true)
        // elapsed(), getTimerTick() and timerLiveData() all resolve to getTimerLiveData(), so this
        // write reaches the tick observer in startRefreshTimer. The non-null 0L lets a visible
        // screen request fleet status when isFirstLoad is true, and the observer then writes null
        // back.
        mTimerViewModel.elapsed().setValue(0L)

    }


    /**
     * position is a widget id, not a list index. It keys TripDataHolder.dashboardDateFilters and
     * is kept in dateFilterPosition for the result. Both !! reads need an entry for that id, or
     * NullPointerException is thrown before the picker opens.
     */
    override fun openFilterSelection(position: Int) {
        dateFilterPosition = position
        val intent = Intent(context, ReportDateDialogFilter::class.java)
        intent.putExtra("from", fromCalendar().time.time)
        intent.putExtra("to", toCalendar().time.time)
        intent.putExtra("showTime", false)
        intent.putExtra("showInterval", false)
        intent.putExtra("playbackDateRange", false)
        intent.putExtra("dashboardDateRange", TripDataHolder.dashboardDateFilters[dateFilterPosition]!!.dateFilter)
        intent.putExtra("isFromSingleVehicle", false);
        // datePosition carries the saved filter type. By getFilterTitle, 0 is custom, 1 to 5 are
        // named ranges and anything else is last month. The picker sends a datePosition back,
        // which handleDateFilterResult reads with a default of 1.
        intent.putExtra("datePosition", TripDataHolder.dashboardDateFilters[dateFilterPosition]!!.defaultDateFilter)
        // The result arrives in dateFilterLauncher, which calls handleDateFilterResult. That
        // method reads dateFilterPosition to learn which widget the range belongs to.
        dateFilterLauncher.launch(intent)
    }

    /**
     * Both launchers are unregistered after super.onDestroy, so neither may be launched after this
     * point.
     */
    override fun onDestroy() {
        super.onDestroy()
        arrangeLauncher.unregister()
        dateFilterLauncher.unregister()
    }


    /**
     * Disabling the layout keeps a pull from starting onRefreshTimeout while the fragment is
     * paused. onResume turns it back on.
     */
    override fun onPause() {
        super.onPause()
        binding.swipeRefresh.isEnabled=false
    }

    /**
     * A new FilterDialog2 is built on each resume and seeded with the ids last stored in the view
     * model. It therefore opens showing the filter currently in force, even after the fragment was
     * paused.
     */
    override fun onResume() {
        super.onResume()
        this.filterDialog = FilterDialog2(requireActivity(), this)
        this.filterDialog?.setFilters(mDashboardViewModel.getCompanyId(), mDashboardViewModel.getBranchId(), mDashboardViewModel.getVehicleId())

        binding.swipeRefresh.isEnabled=true
    }


    // Status widget

    // Fleet widget

    // Fleet Idle widget

    // Job Information widget

    // Alert widget

    // Reminder widget

    // Fleet Fuel widget

    // Distance Classification widget


    private fun restoreWidgetArrangement(restore: Boolean) {
        // Does nothing when restore is false or no arrangement is saved, leaving the container as
        // it is. Otherwise every child is removed before any is added back. This matters because
        // statusDashboardWidget is the same object each time, and Android throws
        // IllegalStateException when addView gets a view that still has a parent.
        if (restore && helper.dashboardWidgetData.isNotEmpty()) {
            binding.widgetContainer.removeAllViews()
            // The TypeToken keeps the List<WidgetArrangementItem> element type through erasure.
            // Without it Gson would build untyped maps instead of WidgetArrangementItem objects.
            val listType = object : TypeToken<List<WidgetArrangementItem>>() {}.type
            val savedList: ArrayList<WidgetArrangementItem> = Gson().fromJson(
                helper.dashboardWidgetData, listType
            )
            savedList.let {
                // position is the item's index (see the extension at the end of the file).
                // Kotlin's sortBy is stable, so items with equal indexes keep their saved order.
                // For example, saved indexes 3, 1, 2 are laid out as 1, 2, 3.
                it.sortBy { item -> item.position }
                val rightsList = arrayListOf<WidgetArrangementItem>()
                for (item in it) {
                    // An item is shown only when both flags are true. For example, an item with
                    // isRights true but isCheck false stays hidden, and so does one the user
                    // checked but has since lost rights to.
                    if (item.isRights && item.isCheck) {
                        rightsList.add(item)
                    }
                }
                // bindWidget appends each view, so the on-screen order is exactly the sorted order
                // of rightsList.
                for (widget in rightsList) {
                    bindWidget(widget)
                }
            }
        }
    }

    private fun startRefreshTimer() {
        val lifecycleOwner = viewLifecycleOwner
        val fragment = this

        // Observe refresh trigger - only refresh when tick is not null (consume it)
        mTimerViewModel.getTimerTick().observe(lifecycleOwner) { tick ->
            tick?.let {
                // Ticks that arrive while the screen isn't visible are neither acted on nor
                // cleared.
                if (fragment.isVisibleToUser()) {
                    // Request the status again only after the previous response has arrived
                    if (fragment.isFirstLoad) {
                        // Example: the first visible tick finds isFirstLoad true, sends the
                        // request and sets it false. bindStatusWidget sets it back to true when
                        // getDashboardStatus emits. If no emission has come by the next tick 30
                        // seconds later, that tick sends nothing.
                        fragment.mDashboardViewModel.loadFleetStatus()
                        // showContent is called as soon as the request is sent, before any
                        // response arrives.
                        fragment.statusDashboardWidget.showContent()
                        fragment.isFirstLoad = false
                    }
                    // Writing null consumes the tick. The observer is called again with null,
                    // which tick?.let skips. Because the TimerViewModel outlives the view, a new
                    // observer attached after view recreation then receives null rather than an
                    // old tick.
                    fragment.mTimerViewModel.getTimerTick().value = null
                }
            }
        }

        // Start the refresh timer
        mTimerViewModel.startTimer(0L, CHECK_INTERVAL_MILLIS)
    }

    /**
     * Calls restoreWidgetArrangement first, so the initial layout and its fetches come before
     * these observe calls. LiveData hands each observer its latest value once the view lifecycle
     * is started, so responses set before registration still reach their handlers.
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
        mDashboardViewModel.getIdleWidget().observe(lifecycleOwner) { fragment.bindFleetIdleWidget(it) }

        // Job Information widget
        mDashboardViewModel.getAcMissUsedWidget().observe(lifecycleOwner) { fragment.bindJobInformationWidget(it) }

        // Alert widget
        mDashboardViewModel.getFuelWidget().observe(lifecycleOwner) { fragment.bindAlertWidget(it) }
        // getDistanceWidget, getWidgetG and getFleetMaintenanceWidget, like getFuelWidget above,
        // all feed alertDashboardWidget through handlers with the same body.
        mDashboardViewModel.getDistanceWidget().observe(lifecycleOwner) { fragment.bindAlertSummaryWidget(it) }
        mDashboardViewModel.getWidgetG().observe(lifecycleOwner) { fragment.bindAlertHistoryWidget(it) }
        mDashboardViewModel.getFleetMaintenanceWidget().observe(lifecycleOwner) { fragment.bindAlertDetailsWidget(it) }

        // These observers use the Result-typed handlers declared near the top of the class. Their
        // error path is serverErrorToast, but like every other error path it ends in handleError.
        mDashboardViewModel.getFleetRenewalWidget().observe(lifecycleOwner) { fragment.onAlertWidgetUpdate(it) }
        mDashboardViewModel.getFuelDistanceWidget().observe(lifecycleOwner) { fragment.onAlertWidgetRefresh(it) }

        mDashboardViewModel.getDriverWidget().observe(lifecycleOwner) { fragment.onReminderWidgetUpdate(it) }
        mDashboardViewModel.getWidgetSummary().observe(lifecycleOwner) { fragment.onReminderWidgetRefresh(it) }

        mDashboardViewModel.getSpeedWidget().observe(lifecycleOwner) { fragment.onFleetFuelWidgetUpdate(it) }

        mDashboardViewModel.getDistanceClassification().observe(lifecycleOwner) { fragment.onDistanceClassificationUpdate(it) }

        // From here on, each handler is an instance wrapper, declared near the end of the class,
        // around a companion function that takes the fragment as an argument.
        mDashboardViewModel.getVehicleStatus().observe(lifecycleOwner) { fragment.observeObjectMode(it) }
        mDashboardViewModel.getEngineWidget().observe(lifecycleOwner) { fragment.observeMoreVehicleAlert(it) }
        mDashboardViewModel.getDmsWidget().observe(lifecycleOwner) { fragment.observeMoreDormeRa(it) }

        // Six more LiveData, from getRoadWidget through getObjectModeSecondary, also end in
        // alertDashboardWidget.setData.
        mDashboardViewModel.getRoadWidget().observe(lifecycleOwner) { fragment.observeAlertDashboard(it) }
        mDashboardViewModel.getSocWidget().observe(lifecycleOwner) { fragment.observeAlertDashboardRefresh(it) }
        mDashboardViewModel.getDeviceHealthWidget().observe(lifecycleOwner) { fragment.observeAlertDashboardReload(it) }
        mDashboardViewModel.getFleetStatusWidget().observe(lifecycleOwner) { fragment.observeAlertDashboardUpdate(it) }
        mDashboardViewModel.getWidgetUsage().observe(lifecycleOwner) { fragment.observeAlertDashboardSync(it) }
        mDashboardViewModel.getObjectModeSecondary().observe(lifecycleOwner) { fragment.observeAlertDashboardStatus(it) }

        mDashboardViewModel.getObjectModeSummaryWidget().observe(lifecycleOwner) { fragment.observeAverageDriveTime(it) }
        mDashboardViewModel.getDashboardWidget().observe(lifecycleOwner) { fragment.observeDriverBehaviour(it) }

        mDashboardViewModel.getSmsLogWidget().observe(lifecycleOwner) { fragment.observeSmsLog(it) }
        mDashboardViewModel.getScheduleReportStatus().observe(lifecycleOwner) { fragment.observeEmailLog(it) }
        mDashboardViewModel.getFleetWorkloadMode().observe(lifecycleOwner) { fragment.observeViolationLog(it) }
        mDashboardViewModel.getDataFrequency().observe(lifecycleOwner) { fragment.observeDataFrequency(it) }
        mDashboardViewModel.getObjectModeM().observe(lifecycleOwner) { fragment.observeWebMobileUsage(it) }
        mDashboardViewModel.getObjectModeG().observe(lifecycleOwner) { fragment.observeInactiveDevices(it) }
        mDashboardViewModel.getObjectModeDetail().observe(lifecycleOwner) { fragment.observeDeviceVsProject(it) }

        mDashboardViewModel.getTripSummaryWidget().observe(lifecycleOwner) { fragment.observeObjectType(it) }
        mDashboardViewModel.getDriverObjectMode().observe(lifecycleOwner) { fragment.observeFaultyDevice(it) }
        mDashboardViewModel.getTemperatureWidget().observe(lifecycleOwner) { fragment.observeModelWiseDevice(it) }
        mDashboardViewModel.getAdasDmsEventsPrimary().observe(lifecycleOwner) { fragment.observeAdasEvent(it) }
        mDashboardViewModel.getAdasDmsEvent().observe(lifecycleOwner) { fragment.observeDmsEvent(it) }

        mDashboardViewModel.getFleetIdleWidget().observe(lifecycleOwner) { fragment.observeScheduleReportStatus(it) }
        mDashboardViewModel.getObjectModeH().observe(lifecycleOwner) { fragment.observeApplicationUsage(it) }
        mDashboardViewModel.getWidgetWorkload().observe(lifecycleOwner) { fragment.observeFleetWorkLoad(it) }
        mDashboardViewModel.getDashboardSoc().observe(lifecycleOwner) { fragment.observeSoc(it) }

        mDashboardViewModel.getSecondaryWidgetW().observe(lifecycleOwner) { fragment.observeVariableExpense(it) }
        mDashboardViewModel.getFixedWidget().observe(lifecycleOwner) { fragment.observeFixedExpense(it) }
        mDashboardViewModel.getObjectModeSummary().observe(lifecycleOwner) { fragment.observeCostDistribution(it) }
        mDashboardViewModel.getZoneOverSpeedWidget().observe(lifecycleOwner) { fragment.observeFuelVsDistance(it) }

        mDashboardViewModel.getActiveCyviLix().observe(lifecycleOwner) { fragment.observeActiveCyviLix(it) }
        mDashboardViewModel.getElockBatteryStatus().observe(lifecycleOwner) { fragment.observeElockBattery(it) }
        mDashboardViewModel.getElockViolation().observe(lifecycleOwner) { fragment.observeElockViolation(it) }
        mDashboardViewModel.getWidgetX().observe(lifecycleOwner) { fragment.observeWorkEfficiency(it) }
    }

    /**
     * Runs for every emission of getDashboardStatus, so the gate in startRefreshTimer reopens on
     * Loading and Error values as well as on Success. Example: if a request sent at one tick gets
     * an Error before the next tick, that next tick requests again.
     */
    private fun bindStatusWidget(resource: Resource<DashboardStatusBean>) {
        // A status response allows the next timer tick to request again
        isFirstLoad = true
        if (resource is Resource.Success) {
            statusDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    /**
     * Fills the fleet usage view. Loading changes nothing here, because bindWidget or
     * handleDateFilterResult already showed the view's loading state when the fetch began.
     */
    private fun bindFleetUsageWidget(resource: Resource<DashboardFleetUsageBean>) {
        if (resource is Resource.Success) {
            fleetUsageDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    /**
     * Same shape as bindFleetUsageWidget, for the idle view. The typed Resource<WidgetBean> means
     * Success.data needs no cast here, unlike the Resource<*> handlers.
     */
    private fun bindFleetIdleWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            fleetIdleDashboardWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    /**
     * Fills the job information view, fed by getAcMissUsedWidget(). The date filter path reloads
     * the same view as widget 4.
     */
    private fun bindJobInformationWidget(resource: Resource<WidgetBean>) {
        if (resource is Resource.Success) {
            jobInformationWidget.setData(resource.data)
        } else if (resource is Resource.Error) {
            showError()
        }
    }

    /**
     * bindAlertWidget and the three functions after it have identical bodies. Through them, four
     * LiveData reach alertDashboardWidget.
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
     * Overrides the base fragment's screen name with a fixed value.
     */
    override fun getScreenName(): String {
        return "dashboard"
    }


    /**
     * Example: lastRefreshTime starts at 0, so the first pull passes. A second pull 20 000 ms
     * later gives time 20000, fails the check and only stops the spinner. A pull 31 000 ms after
     * the first passes again.
     */
    private fun onRefreshTimeout() {
        val time = System.currentTimeMillis() - lastRefreshTime


        // Refresh at most once every 30 seconds
        if (time > 30000) {
            // New views are built before the relayout, so restoreWidgetArrangement adds them
            // rather than the old ones.
            createWidgets()

            // The time is stored only when a refresh runs, so rejected pulls do not push the next
            // allowed refresh further back.
            lastRefreshTime = System.currentTimeMillis()
            // Writes 0L to the shared timer LiveData. The tick observer treats this as a tick and
            // may use it to request fleet status.
            mTimerViewModel.timerLiveData().value = 0L
            restoreWidgetArrangement(true)
        }
        // Runs whether or not the refresh ran, so the spinner does not stay visible after a
        // rejected pull.
        binding.swipeRefresh.isRefreshing = false

    }

    /**
     * The tracking event is logged even when filterDialog is still null and nothing is shown.
     */
    private fun onFilterClick(view: View) {
        AppUtils.hideKeyboard(requireActivity(), binding.root)
        filterDialog?.show()
        trackEvent("dashboard", "dashboard_filter")
    }


    /**
     * The editor's result comes back through arrangeLauncher to onReloadResult. That function lays
     * the widgets out again only when the editor returns isReloadWidget true.
     */
    private fun openWidgetEditor(v: View) {
        arrangeLauncher.launch(Intent(requireActivity(), DashboardWidgetEditActivity::class.java))
    }

    /**
     * Observer for getZoneOverSpeedWidget(). A Success must hold a WidgetBean, or the cast throws
     * ClassCastException. The view is placed as widget 89.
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

    /**
     * Observer for getWidgetX(). Live data is drawn with bindWidget, while cached data in
     * bindWidget's branch 114 is drawn with bindData.
     */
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

    /**
     * Observer for getElockViolation(). ElockViolationBean is the expected Success type. Cached
     * data for this view is redrawn through setViolationData instead.
     */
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

    /**
     * Observer for getElockBatteryStatus(). The view is placed as widget 101 of category 82 and is
     * fetched there without any date range.
     */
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

    /**
     * Observer for getActiveCyviLix(). The view is placed as widget 100 of category 82.
     */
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


    /**
     * Hides the progress shown by handleDateFilterResult for every state, Loading included, so the
     * overlay can close before data arrives. Widget contents are drawn by each widget's own
     * observer, which is why Success does nothing else here.
     */
    private fun handleDashboardData(result: Resource<*>) {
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
     * Replaces every widget field except statusDashboardWidget with a new view that is not yet
     * attached. Callers then call restoreWidgetArrangement(true), which swaps the container's
     * children for these views only when a saved arrangement exists.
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


    /**
     * onReloadResult lives in the companion, so the lambda passes the fragment in explicitly. Like
     * dateFilterLauncher, this launcher is created in a property initializer during construction.
     */
    private val arrangeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onReloadResult(this, result)
        }

    // Maps a date filter position to the date range key understood by DateUtils
    private fun getFilterDates(position: Int): ArrayList<Calendar> {
        // Example: position 3 gives thisWeekSunToday, while 0, 6 and any negative value fall
        // through to lastMonth. bindWidget reads index 0 of the returned list as the start and
        // index 1 as the end.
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
        // Example: 0 gives the custom title and 7 the last-month title. Positions 1 to 5 match the
        // ranges in getFilterDates, so for those values the label and the dates a widget uses
        // agree.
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
     * These functions take the fragment as a parameter because companion code has no instance.
     * Being inside the same class, they can still read its private widget fields and call
     * handleError.
     */
    companion object {
        // Period of the refresh timer in milliseconds
        private const val CHECK_INTERVAL_MILLIS = 30_000L

        /**
         * Observer for getVehicleStatus(). ObjectModeBean is the expected Success type, and
         * objectModeWidget is the only view it fills.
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

        /**
         * Observer for getEngineWidget(). Here and in the functions below, the alertType or id
         * passed equals the widgetId under which bindWidget places the same view. For example, 18
         * here matches branch 18 in bindWidget, which also passes 18 to setAlertData for cached
         * data.
         */
        private fun observeMoreVehicleAlert(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.moreVehicleAlertWidget.bind(
                        data = response,
                        alertType = 18
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getDmsWidget(). The 17 passed here matches widgetId 17 in both bindWidget
         * and handleDateFilterResult.
         */
        private fun observeMoreDormeRa(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.moreDormeRaWidget.bind(
                        data = response,
                        alertType = 17
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * observeAlertDashboard and the five functions after it share one body. Together they feed
         * alertDashboardWidget from six LiveData.
         */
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

        /**
         * Observer for getObjectModeSummaryWidget(). The Success data is cast to WidgetBean before
         * reaching setData.
         */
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

        /**
         * Observer for getDashboardWidget(). Live data goes through bind, while bindWidget redraws
         * cached data on this view with setChartData.
         */
        private fun observeDriverBehaviour(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.driverBehaviourWidget.bind(response)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getSmsLogWidget(). The 32 passed here matches the widgetId of this view in
         * bindWidget and handleDateFilterResult.
         */
        private fun observeSmsLog(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.smsLogWidget.bind(objectModeBean = response, alertType = 32)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getScheduleReportStatus(). The 33 passed here matches the email log's
         * widgetId.
         */
        private fun observeEmailLog(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.emailLogWidget.bind(objectModeBean = response, alertType = 33)
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getFleetWorkloadMode(). The 34 passed here matches the violation log's
         * widgetId.
         */
        private fun observeViolationLog(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.violationLogWidget.bind(
                        objectModeBean = response,
                        alertType = 34
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getDataFrequency(). The 36 passed here matches the data frequency widgetId.
         */
        private fun observeDataFrequency(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.dataFrequencyWidget.bind(
                        objectModeBean = response,
                        alertType = 36
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getObjectModeM(). The WebVsMobile color array is loaded from resources on
         * every Success, just as bindWidget loads it for cached data, so both paths draw with the
         * same colors.
         */
        private fun observeWebMobileUsage(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    val listWebVsMobile =
                        fragment.resources.getIntArray(R.array.WebVsMobile)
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

        /**
         * Observer for getObjectModeG(). The 30 passed here is also this view's widgetId in
         * category 4.
         */
        private fun observeInactiveDevices(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.inactiveDevicesWidgets.bindData(
                        objectModeBean = response,
                        type = 30
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getObjectModeDetail(). The 39 passed here matches this table's widgetId in
         * category 1.
         */
        private fun observeDeviceVsProject(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.deviceVsProjectWidgets.bindData(
                        objectModeBean = response,
                        type = 39
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getTripSummaryWidget(). The 29 passed here matches objectTypeWidget's
         * widgetId.
         */
        private fun observeObjectType(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.objectTypeWidget.bind(
                        data = response,
                        alertType = 29
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getDriverObjectMode(). The 31 passed here matches the faulty device
         * widgetId in category 4.
         */
        private fun observeFaultyDevice(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.faultyDeviceWidget.bind(
                        objectModeBean = response,
                        alertType = 31
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getTemperatureWidget(). The 27 passed here matches modelWiseDeviceWidget's
         * widgetId.
         */
        private fun observeModelWiseDevice(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as WidgetBean
                    fragment.modelWiseDeviceWidget.bind(
                        data = response,
                        alertType = 27
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getAdasDmsEventsPrimary(). It casts the Success data to AdasDmsEventItem.
         */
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

        /**
         * Observer for getAdasDmsEvent(). The 122 passed here is the widgetId bindWidget uses in
         * category 99.
         */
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

        /**
         * Observer for getFleetIdleWidget(). It draws with the ScheduleReportStatus colors and
         * type 35, as bindWidget does for cached data.
         */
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

        /**
         * Observer for getObjectModeH(). Its colors and type 38 match the cached path in
         * bindWidget.
         */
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

        /**
         * Observer for getWidgetWorkload(). showPercentageGraph true and the 15 match bindWidget's
         * setChartData(it, true, 15) call for cached data.
         */
        private fun observeFleetWorkLoad(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.fleetWorkLoadWidget.bind(
                        objectModeBean = response,
                        showPercentageGraph = true,
                        alertType = 15
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getDashboardSoc(). The 87 passed here matches setSocData(it, 87) in
         * bindWidget.
         */
        private fun observeSoc(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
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

        /**
         * Observer for getSecondaryWidgetW(). Type 40 pairs with expense type 0 in both
         * fetchExpenseData and loadWidgetData.
         */
        private fun observeVariableExpense(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    val listVariableExpense = fragment.resources.getIntArray(R.array.VariableExpense)
                    fragment.variableExpenseWidget.bindData(
                        objectModeBean = response,
                        colors = listVariableExpense,
                        type = 40
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getFixedWidget(). Type 41 pairs with expense type 1.
         */
        private fun observeFixedExpense(fragment: DashboardFragment, resource: Resource<*>) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    val listFixedExpense = fragment.resources.getIntArray(R.array.FixedExpense)
                    fragment.fixedExpenseWidget.bindData(
                        objectModeBean = response,
                        colors = listFixedExpense,
                        type = 41
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Observer for getObjectModeSummary(). Type 42 pairs with expense type 2.
         */
        private fun observeCostDistribution(
            fragment: DashboardFragment,
            resource: Resource<*>
        ) {
            when (resource) {
                is Resource.Success -> {
                    val response = resource.data as ObjectModeBean
                    fragment.costDistributionWidget.bind(
                        objectModeBean = response,
                        alertType = 42
                    )
                }
                is Resource.Error -> fragment.handleError()
                else -> {}
            }
        }

        /**
         * Acts only on RESULT_OK, so a cancelled editor leaves the layout untouched. An OK result
         * must carry an Intent, or data!! throws. A missing isReloadWidget extra reads as false,
         * and restoreWidgetArrangement then does nothing.
         */
        private fun onReloadResult(fragment: DashboardFragment, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data!!
                val isReloadWidget = data.getBooleanExtra("isReloadWidget", false)
                fragment.restoreWidgetArrangement(isReloadWidget)
            }
        }
    }


    // Applies the date range picked for a widget, saves it and reloads that widget
    private fun handleDateFilterResult(result: ActivityResult) {
        val from = fromCalendar
        val to = toCalendar
        // Nothing happens when the picker is cancelled or returns no Intent.
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // Missing extras fall back to the current time for both ends, which gives a
            // zero-length range.
            from.timeInMillis = result.data!!.getLongExtra("from", Calendar.getInstance().timeInMillis)
            to.timeInMillis = result.data!!.getLongExtra("to", Calendar.getInstance().timeInMillis)
            // A missing datePosition reads as 1, the position getFilterTitle names today.
            val defaultDateFilter = result.data!!.getIntExtra("datePosition", 1)
            // Needs an entry for dateFilterPosition, or !! throws. The entry is changed in place,
            // so TripDataHolder holds the new type and range without being written again.
            val widgetDateFilter = TripDataHolder.tripData.dateFilters()[dateFilterPosition]!!
            with(widgetDateFilter) {
                this.defaultDateFilter = defaultDateFilter
                startDateTime = from.timeInMillis
                endDateTime = to.timeInMillis
            }
            // The widget id doubles as the saved filter's widgetId. The new range is sent to be
            // saved before the widget reload starts.
            mDashboardViewModel.saveUserDashboardDateFilter(
                widgetId = dateFilterPosition,
                startDateTime = from.timeInMillis,
                endDateTime = to.timeInMillis,
                dateFilterType = defaultDateFilter
            )
            // Paired with hideProgress in handleDashboardData, which the loading-state observer
            // below calls.
            showLoading()

                // Removing first keeps one observer per pick. Each ::handleDashboardData reference
                // is a new observer object, so without the removal every pick would add another
                // one, and hideProgress would run once for each.
                mDashboardViewModel.getLoadingState().removeObservers(viewLifecycleOwner)
                mDashboardViewModel.getLoadingState().observe(viewLifecycleOwner, ::handleDashboardData)

                // Only the ids listed below are reloaded. For any other id the range is still
                // saved and recorded, but the view keeps its data until the next full layout.
                when (dateFilterPosition) {
                    // Each branch follows one pattern. It loads with the new type and range, shows
                    // the view's loading or content state, relabels the view's filter with
                    // getDateFilterName, and logs an event named after the widget.
                    2 -> {
                        mDashboardViewModel.loadFleetUsages(
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
                        )
                        fleetUsageDashboardWidget.show()
                        fleetUsageDashboardWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fleet_usage", getDateFilterName(defaultDateFilter))
                    }

                    3 -> {
                        mDashboardViewModel.loadIdleWidget(
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
                        )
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
                        )
                        fleetWorkLoadWidget.show()
                        fleetWorkLoadWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fleet_workload", getDateFilterName(defaultDateFilter))
                    }

                    16 -> {
                        mDashboardViewModel.loadDistanceClassification(
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
                        )
                        dataFrequencyWidget.show()
                        dataFrequencyWidget.setFilterLabel(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_data_frequency", getDateFilterName(defaultDateFilter))
                    }

                    // The three expense widgets share loadWidgetData. The last argument is 0, 1 or
                    // 2 for widget 40, 41 or 42, the same pairing bindWidget uses with
                    // fetchExpenseData.
                    40 -> {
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
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
                        )
                        fuelVsDistanceWidget.show()
                        fuelVsDistanceWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                        logEvent("dashboard_fuel_vs_distance", getDateFilterName(defaultDateFilter))
                    }

                    // Unlike the other branches, widget 102 logs no event.
                    102 -> {
                        mDashboardViewModel.loadElockViolationWidget(
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
                        )
                        elockViolationWidget.showLoader()
                        elockViolationWidget.setFilterSelection(
                            position = dateFilterPosition,
                            label = getDateFilterName(defaultDateFilter),
                            isFilterApplied = widgetDateFilter.dateFilter.isNotEmpty()
                        )
                    }

                    // Widgets 17 and 18 call showContent rather than a loader right after starting
                    // the load.
                    17 -> {
                        mDashboardViewModel.loadMoreDormeRa(
                            filterType = defaultDateFilter,
                            calFrom = from,
                            calTo = to
                        )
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

            // The widget must already be in widgetDateFilters. indexOfFirst returns -1 otherwise,
            // and the assignment then throws IndexOutOfBoundsException.
            val widgetDateFilterIndex = widgetDateFilters.indexOfFirst { it.widgetId == widgetDateFilter.widgetId }
            widgetDateFilters[widgetDateFilterIndex] = widgetDateFilter
        }
    }


    /**
     * Appends one view for item to widgetContainer and gives it data. A view that already holds
     * widgetData is redrawn from it; otherwise its fetch is started and its loading state shown.
     * Date-filtered widgets pass the type and range resolved at the top, while the others use
     * DateUtils' default calendars or no range. Items whose categoryId or widgetId match no branch
     * add nothing.
     */
    private fun bindWidget(item: WidgetArrangementItem) {
        // Both calendars are reset on every call, so one widget's range never carries into the
        // next.
        startCalendar = DateUtils.defaultStartCalendar()
        endCalendar = DateUtils.defaultEndCalendar()

        // Seeds the holder with the very object from widgetDateFilters. Later in-place changes to
        // this map entry therefore also change that list's entry.
        if (TripDataHolder.dateFilterReportMap()[item.widgetId] == null)
            widgetDateFilters.find { it.widgetId == item.widgetId }?.let {
                TripDataHolder.dateFilterReportMap()[item.widgetId] = it
            }

        // Resolve the date range of the widget from its saved date filter
        var dashboardDateFromMap: WidgetRightsItem.WidgetDateFilter? = WidgetRightsItem.WidgetDateFilter()
        TripDataHolder.dateFilterReportMap()[item.widgetId]?.let {
            dashboardDateFromMap = TripDataHolder.dateFilterReportMap()[item.widgetId]
            // A negative stored type becomes 1. For example, -1 turns into the today range
            // computed below.
            dashboardDateFromMap?.let { filter ->
                if (filter.defaultDateFilter < 0) dashboardDateFromMap?.defaultDateFilter = 1
            } ?: run {
                dashboardDateFromMap?.defaultDateFilter = 1
            }

            // Type 0 is a custom range, so the stored start and end times are kept. The default
            // calendars are used only for a time that is missing.
            if (dashboardDateFromMap?.defaultDateFilter == 0) {
                startCalendar.timeInMillis =
                    dashboardDateFromMap?.startDateTime ?: startCalendar.timeInMillis
                endCalendar.timeInMillis =
                    dashboardDateFromMap?.endDateTime ?: endCalendar.timeInMillis
            } else {
                // A named type recomputes its range from today through getDateRanges, and the
                // computed times are written back into the map entry. Example: type 2 gives the
                // yesterday range, and the stored start and end become that range's bounds.
                val listCalendar = getDateRanges(dashboardDateFromMap?.defaultDateFilter!!)
                startCalendar = listCalendar[0]
                endCalendar = listCalendar[1]
                dashboardDateFromMap?.startDateTime = startCalendar.timeInMillis
                dashboardDateFromMap?.endDateTime = endCalendar.timeInMillis
            }
        } ?: run {
            // With no saved filter, the fresh object gets type 1, while the calendars keep the
            // defaults set at the top.
            dashboardDateFromMap?.defaultDateFilter = 1
        }

        // Category 1 holds single widgets, 2 and 3 hold grouped sub widgets, 4 and 5 hold device
        // and expense widgets, and 82, 98 and 99 hold one or a few widgets each. A category not
        // listed adds nothing.
        when (item.categoryId) {
            1 -> {
                when (item.widgetId) {
                    1 -> {
                        // No fetch is started here. Fleet status is requested only by the timer
                        // tick, and the held widgetData is redrawn at once.
                        binding.widgetContainer.addView(statusDashboardWidget)
                        statusDashboardWidget.widgetData?.let {
                            statusDashboardWidget.setData(it)
                        }
                        statusDashboardWidget.setOnRetryClick {
                        }
                        // Navigation runs only while the dashboard is the current destination. A
                        // second tap after leaving it would otherwise ask a destination without
                        // this action to navigate, which the Navigation library rejects with
                        // IllegalArgumentException.
                        statusDashboardWidget.setOnStatusClick {
                            val action = DashboardNavigation.create(
                                true,
                                mDashboardViewModel.getSelectedFilter(),
                                it
                            )
                            findNavController().currentDestination?.let { currentDestination ->
                                if (currentDestination.id == R.id.dashboardFragment) {
                                    findNavController().navigate(action)
                                }
                            }
                        }
                    }

                    2 -> {
                        binding.widgetContainer.addView(fleetUsageDashboardWidget)
                        // Cached data is drawn directly with no request. Only a view without data
                        // triggers fetchFleetUsage with the resolved type and range.
                        fleetUsageDashboardWidget.widgetData?.let {
                            fleetUsageDashboardWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchFleetUsage(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            fleetUsageDashboardWidget.showLoading()
                        }
                        // The label comes from the resolved type. For example, a stored type of -1
                        // has already become 1, so the today title is shown.
                        dashboardDateFromMap?.let {
                            fleetUsageDashboardWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }

                        fleetUsageDashboardWidget.setOnRetryClick {
                        }
                    }

                    4 -> {
                        binding.widgetContainer.addView(jobInformationWidget)
                        jobInformationWidget.widgetData?.let {
                            jobInformationWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchJobInformation(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            jobInformationWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            jobInformationWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        jobInformationWidget.setOnRetryClick {
                        }
                    }

                    3 -> {
                        binding.widgetContainer.addView(fleetIdleDashboardWidget)
                        fleetIdleDashboardWidget.widgetData?.let {
                            fleetIdleDashboardWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchFleetIdle(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            fleetIdleDashboardWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            fleetIdleDashboardWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        fleetIdleDashboardWidget.setOnRetryClick {
                        }
                    }

                    13 -> {
                        binding.widgetContainer.addView(fleetFuelWidget)
                        fleetFuelWidget.widgetData?.let {
                            fleetFuelWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchFleetFuel(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            fleetFuelWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            fleetFuelWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        fleetFuelWidget.setOnRetryClick {
                        }
                    }

                    15 -> {
                        binding.widgetContainer.addView(fleetWorkLoadWidget)
                        fleetWorkLoadWidget.widgetData?.let {
                            // Cached data is drawn with the same percentage flag and 15 that
                            // observeFleetWorkLoad passes for live data.
                            fleetWorkLoadWidget.setChartData(it, true, 15)

                        } ?: run {
                            mDashboardViewModel.fetchFleetWorkLoad(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            fleetWorkLoadWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            fleetWorkLoadWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        fleetWorkLoadWidget.setOnRetryClick {
                        }
                    }

                    16 -> {
                        binding.widgetContainer.addView(distanceClassificationWidget)
                        distanceClassificationWidget.widgetData?.let {
                            distanceClassificationWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchDistanceClassification(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            distanceClassificationWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            distanceClassificationWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        distanceClassificationWidget.setOnRetryClick {
                        }
                    }

                    17 -> {
                        binding.widgetContainer.addView(moreDormeRaWidget)
                        moreDormeRaWidget.widgetData?.let {
                            moreDormeRaWidget.setAlertData(it, 17)
                        } ?: run {
                            mDashboardViewModel.fetchMoreDormeRa(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            moreDormeRaWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            moreDormeRaWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        moreDormeRaWidget.setOnRetryClick {
                        }
                    }

                    18 -> {
                        binding.widgetContainer.addView(moreVehicleAlertWidget)
                        moreVehicleAlertWidget.widgetData?.let {
                            moreVehicleAlertWidget.setAlertData(it, 18)
                        } ?: run {
                            mDashboardViewModel.fetchMoreVehicleAlert(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            moreVehicleAlertWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            moreVehicleAlertWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        moreVehicleAlertWidget.setOnRetryClick {
                        }
                    }

                    19 -> {
                        binding.widgetContainer.addView(objectModeWidget)
                        objectModeWidget.widgetData?.let {
                            objectModeWidget.setData(it)
                        } ?: run {
                            // Object mode is fetched with no date range and has no date filter
                            // label.
                            mDashboardViewModel.fetchObjectMode()
                            objectModeWidget.showLoading()
                        }
                        objectModeWidget.setOnRetryClick {
                        }
                    }

                    27 -> {
                        binding.widgetContainer.addView(modelWiseDeviceWidget)
                        modelWiseDeviceWidget.widgetData?.let {
                            modelWiseDeviceWidget.setAlertData(it, 27)
                        } ?: run {
                            // Widgets 27, 29, 37, 38, 39, 30, 31, 121 and 122, and the category 3
                            // sub widgets, always fetch with DateUtils' default calendars, not
                            // with the widget's resolved range.
                            mDashboardViewModel.fetchModelWiseDevice(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            modelWiseDeviceWidget.showLoading()
                        }
                        modelWiseDeviceWidget.setOnRetryClick {
                        }
                    }

                    28 -> {
                        binding.widgetContainer.addView(driverBehaviourWidget)
                        driverBehaviourWidget.widgetData?.let {
                            driverBehaviourWidget.setChartData(it)
                        } ?: run {
                            mDashboardViewModel.fetchDriverBehaviour(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            driverBehaviourWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            driverBehaviourWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }

                        driverBehaviourWidget.setOnRetryClick {
                        }
                    }

                    29 -> {
                        binding.widgetContainer.addView(objectTypeWidget)
                        objectTypeWidget.widgetData?.let {
                            objectTypeWidget.setAlertData(it, 29)
                        } ?: run {
                            mDashboardViewModel.fetchObjectType(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            objectTypeWidget.showLoading()
                        }
                        objectTypeWidget.setOnRetryClick {
                        }
                    }

                    37 -> {
                        binding.widgetContainer.addView(webMobileUsageWidget)
                        webMobileUsageWidget.widgetData?.let {
                            webMobileUsageWidget.setChartData(
                                it,
                                resources.getIntArray(R.array.WebVsMobile),
                                37
                            )
                        } ?: run {
                            mDashboardViewModel.fetchWebMobileUsage(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            webMobileUsageWidget.showLoading()
                        }
                        webMobileUsageWidget.setOnRetryClick {
                        }
                    }

                    38 -> {
                        binding.widgetContainer.addView(applicationUsageWidget)
                        applicationUsageWidget.widgetData?.let {
                            applicationUsageWidget.setChartData(
                                it,
                                resources.getIntArray(R.array.ApplicationUsage),
                                38
                            )
                        } ?: run {
                            mDashboardViewModel.fetchApplicationUsage(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            applicationUsageWidget.showLoading()
                        }
                        applicationUsageWidget.setOnRetryClick {
                        }
                    }

                    39 -> {
                        binding.widgetContainer.addView(deviceVsProjectWidgets)
                        deviceVsProjectWidgets.widgetData?.let {
                            deviceVsProjectWidgets.setTableData(it, 39)
                        } ?: run {
                            mDashboardViewModel.fetchDeviceVsProject(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            deviceVsProjectWidgets.showLoading()
                        }
                        deviceVsProjectWidgets.setOnRetryClick {
                        }
                    }

                    87 -> {
                        // SOC is fetched with no date range. Its cached data is redrawn with the
                        // same 87 that observeSoc passes.
                        binding.widgetContainer.addView(socWidget)
                        socWidget.widgetData?.let {
                            socWidget.setSocData(it, 87)
                        } ?: run {
                            mDashboardViewModel.fetchSoc()
                            socWidget.showLoading()
                        }
                        socWidget.setOnRetryClick {
                        }
                    }

                    89 -> {
                        binding.widgetContainer.addView(fuelVsDistanceWidget)
                        fuelVsDistanceWidget.widgetData?.let {
                            fuelVsDistanceWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchFuelVsDistance(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            fuelVsDistanceWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            fuelVsDistanceWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        fuelVsDistanceWidget.setOnRetryClick {
                        }
                    }

                    // The work efficiency card is fetched with no range. Its cached data is drawn
                    // with bindData.
                    114 -> {
                        binding.widgetContainer.addView(workEfficiencyWidget)
                        workEfficiencyWidget.widgetData?.let {
                            workEfficiencyWidget.bindData(it)
                        } ?: run {
                            mDashboardViewModel.fetchWorkEfficiency()
                            workEfficiencyWidget.showLoading()
                        }
                        workEfficiencyWidget.setOnRetryClick {
                        }
                    }
                }
            }

            // Category 82 holds the three e-lock widgets. Only 102 uses the resolved date type and
            // range.
            82 -> {
                when (item.widgetId) {
                    100 -> {
                        binding.widgetContainer.addView(activeCyviLixWidget)
                        activeCyviLixWidget.widgetData?.let {
                            activeCyviLixWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchActiveCyviLix()
                            activeCyviLixWidget.showLoading()
                        }
                        activeCyviLixWidget.setOnRetryClick {
                        }
                        activeCyviLixWidget.setOnStatusClick {
                        }
                    }

                    101 -> {
                        binding.widgetContainer.addView(elockBatteryStatusWidget)
                        elockBatteryStatusWidget.widgetData?.let {
                            elockBatteryStatusWidget.setData(it)
                        } ?: run {
                            mDashboardViewModel.fetchElockBatteryStatus()
                            elockBatteryStatusWidget.showLoading()
                        }
                        elockBatteryStatusWidget.setOnRetryClick {
                        }
                    }

                    102 -> {
                        binding.widgetContainer.addView(elockViolationWidget)
                        elockViolationWidget.widgetData?.let {
                            elockViolationWidget.setViolationData(it)
                        } ?: run {
                            mDashboardViewModel.fetchElockViolation(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            elockViolationWidget.showLoading()
                        }
                        elockViolationWidget.setOnRetryClick {
                        }
                    }
                }
            }

            // Category 99 has one widget, 122, drawn on dmsEventWidget.
            99 -> {
                when (item.widgetId) {
                    122 -> {
                        binding.widgetContainer.addView(dmsEventWidget)
                        dmsEventWidget.widgetData?.let {
                            dmsEventWidget.setEventData(it, 122)
                        } ?: run {
                            mDashboardViewModel.fetchDmsEvents(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            dmsEventWidget.showLoading()
                        }
                        dmsEventWidget.setOnRetryClick {
                        }
                    }
                }
            }

            // Category 98 has one widget, 121, drawn on adasEventWidget.
            98 -> {
                when (item.widgetId) {
                    121 -> {
                        binding.widgetContainer.addView(adasEventWidget)
                        adasEventWidget.widgetData?.let {
                            adasEventWidget.setEventData(it, 121)
                        } ?: run {
                            mDashboardViewModel.fetchAdasEvents(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            adasEventWidget.showLoading()
                        }
                        adasEventWidget.setOnRetryClick {
                        }
                    }
                }
            }

            // The reminder view is added once for the whole group. Its sub widgets are then drawn
            // or fetched one by one.
            2 -> {
                binding.widgetContainer.addView(reminderDashboardWidget)
                // sortBy reorders item.subWidget in place, so setWidgetIds receives ids in
                // ascending order. For example, sub widgets 12 and 11 become 11 then 12.
                item.subWidget.sortBy { it.widgetId }
                val ids = item.subWidget.filter { it.isCheck && it.isRights }
                reminderDashboardWidget.setWidgetIds(ids.map { it.widgetId })
                ids.forEach {
                    when (it.widgetId) {
                        11 -> {
                            // A held value for this sub id is redrawn. Otherwise its own fetch
                            // runs, and the result arrives through the reminder observers. A
                            // checked sub id other than 11 or 12 is passed to setWidgetIds but
                            // never fetched.
                            val value = reminderDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                reminderDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchReminderWidget11()
                            }
                        }

                        12 -> {
                            val value = reminderDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                reminderDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchReminderWidget12()
                            }
                        }
                    }
                    reminderDashboardWidget.setOnRetryClick {
                    }
                }
            }

            // The alert view is added once and filled per checked sub widget, with ids 5 to 10 and
            // 21 to 26, each with its own fetch.
            3 -> {
                binding.widgetContainer.addView(alertDashboardWidget)
                item.subWidget.sortBy { it.widgetId }
                val ids = item.subWidget.filter { it.isCheck && it.isRights }
                // The id list passed here is the sorted, filtered list. Example: checked sub
                // widgets 21, 5, 7 give 5, 7, 21.
                alertDashboardWidget.setWidgetIds(ids.map { it.widgetId })
                ids.forEach {
                    when (it.widgetId) {
                        5 -> {
                            // htWidgetData is read again for each sub id. Only a missing value
                            // triggers that sub widget's fetch.
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget5(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        6 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget6(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        7 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget7(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        8 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget8(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        9 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget9(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        10 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget10(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        21 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget21(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        22 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget22(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        23 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget23(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        24 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget24(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        25 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget25(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }

                        26 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                mDashboardViewModel.fetchAlertWidget26(
                                    DateUtils.defaultStartCalendar(),
                                    DateUtils.defaultEndCalendar()
                                )
                            }
                        }
                    }
                }
                alertDashboardWidget.setOnRetryClick {
                }
            }

            // Category 4 holds device and log widgets. 32, 33, 34 and 36 use the resolved date
            // range, while 30, 31 and 35 use defaults or none.
            4 -> {
                when (item.widgetId) {
                    30 -> {
                        binding.widgetContainer.addView(inactiveDevicesWidgets)
                        inactiveDevicesWidgets.widgetData?.let {
                            inactiveDevicesWidgets.setTableData(it, 30)
                        } ?: run {
                            mDashboardViewModel.fetchInactiveDevices(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            inactiveDevicesWidgets.showLoading()
                        }
                        inactiveDevicesWidgets.setOnRetryClick {
                        }
                    }

                    31 -> {
                        binding.widgetContainer.addView(faultyDeviceWidget)
                        faultyDeviceWidget.widgetData?.let {
                            faultyDeviceWidget.setChartData(it, widgetId = 31)
                        } ?: run {
                            mDashboardViewModel.fetchFaultyDevices(
                                DateUtils.defaultStartCalendar(),
                                DateUtils.defaultEndCalendar()
                            )
                            faultyDeviceWidget.showLoading()
                        }
                        faultyDeviceWidget.setOnRetryClick {
                        }
                    }

                    32 -> {
                        binding.widgetContainer.addView(smsLogWidget)
                        smsLogWidget.widgetData?.let {
                            smsLogWidget.setChartData(it, widgetId = 32)
                        } ?: run {
                            mDashboardViewModel.fetchSmsLog(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            smsLogWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            smsLogWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        smsLogWidget.setOnRetryClick {
                        }
                    }

                    33 -> {
                        binding.widgetContainer.addView(emailLogWidget)
                        emailLogWidget.widgetData?.let {
                            emailLogWidget.setChartData(it, widgetId = 33)
                        } ?: run {
                            mDashboardViewModel.fetchEmailLog(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            emailLogWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            emailLogWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        emailLogWidget.setOnRetryClick {
                        }
                    }

                    34 -> {
                        binding.widgetContainer.addView(violationLogWidget)
                        violationLogWidget.widgetData?.let {
                            violationLogWidget.setChartData(it, widgetId = 34)
                        } ?: run {
                            mDashboardViewModel.fetchViolationLog(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            violationLogWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            violationLogWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        violationLogWidget.setOnRetryClick {
                        }
                    }

                    35 -> {
                        binding.widgetContainer.addView(scheduleReportStatusWidget)
                        scheduleReportStatusWidget.widgetData?.let {
                            scheduleReportStatusWidget.setChartData(
                                it,
                                resources.getIntArray(R.array.ScheduleReportStatus),
                                35
                            )
                        } ?: run {
                            mDashboardViewModel.fetchScheduleReportStatus()
                            scheduleReportStatusWidget.showLoading()
                        }
                        scheduleReportStatusWidget.setOnRetryClick {
                        }
                    }

                    36 -> {
                        binding.widgetContainer.addView(dataFrequencyWidget)
                        dataFrequencyWidget.widgetData?.let {
                            dataFrequencyWidget.setChartData(it, widgetId = 36)
                        } ?: run {
                            mDashboardViewModel.fetchDataFrequency(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            dataFrequencyWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            dataFrequencyWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        dataFrequencyWidget.setOnRetryClick {
                        }
                    }
                }
            }

            // Category 5 holds the three expense widgets. All of them fetch through
            // fetchExpenseData with the resolved range and an expense type of 0, 1 or 2.
            5 -> {
                when (item.widgetId) {
                    40 -> {
                        binding.widgetContainer.addView(variableExpenseWidget)
                        variableExpenseWidget.widgetData?.let {
                            variableExpenseWidget.setChartData(
                                it,
                                resources.getIntArray(R.array.VariableExpense),
                                40
                            )
                        } ?: run {
                            mDashboardViewModel.fetchExpenseData(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar,
                                0
                            )
                            variableExpenseWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            variableExpenseWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        variableExpenseWidget.setOnRetryClick {
                        }
                    }

                    41 -> {
                        binding.widgetContainer.addView(fixedExpenseWidget)
                        fixedExpenseWidget.widgetData?.let {
                            fixedExpenseWidget.setChartData(
                                it,
                                resources.getIntArray(R.array.FixedExpense),
                                41
                            )
                        } ?: run {
                            mDashboardViewModel.fetchExpenseData(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar,
                                1
                            )
                            fixedExpenseWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            fixedExpenseWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        fixedExpenseWidget.setOnRetryClick {
                        }
                    }

                    42 -> {
                        binding.widgetContainer.addView(costDistributionWidget)
                        costDistributionWidget.widgetData?.let {
                            costDistributionWidget.setTableData(it, 42)
                        } ?: run {
                            mDashboardViewModel.fetchExpenseData(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar,
                                2
                            )
                            costDistributionWidget.showLoading()
                        }
                        dashboardDateFromMap?.let {
                            costDistributionWidget.setDateFilter(
                                it.widgetId,
                                getDateFilterName(it.defaultDateFilter),
                                it.dateFilter.isNotEmpty()
                            )
                        }
                        costDistributionWidget.setOnRetryClick {
                        }
                    }
                }
            }
        }
    }

    // Other names this screen's parts use for the members above and the base's.
    private var startCalendar: Calendar = DateUtils.defaultStartCalendar()
    /**
     * Reset at the start of each bindWidget call and reassigned when a named date type is
     * resolved. handleDateFilterResult works with fromCalendar and toCalendar instead.
     */
    private var endCalendar: Calendar = DateUtils.defaultEndCalendar()
    /**
     * session comes from the base fragment. restoreWidgetArrangement reads the saved arrangement
     * JSON from it as dashboardWidgetData.
     */
    private val helper get() = session

    /** A widget's request failed: one generic server toast, without its details. */
    private fun handleError() {
        showMessage(getString(R.string.oops_something_wrong_server))
    }

    /**
     * serverErrorToast, showErrorState and showError all delegate here, so every widget's failure
     * path shows the same message.
     */
    private fun serverErrorToast() = handleError()
    private fun showErrorState() = handleError()
    private fun showError() = handleError()
    /**
     * Pairs with showLoading in handleDateFilterResult.
     */
    private fun hideProgress() = hideLoading()
    /**
     * userVisibleHint is deprecated but still readable, and it defaults to true for a fragment
     * whose hint is never set.
     */
    @Suppress("DEPRECATION") private fun isVisibleToUser() = userVisibleHint
    /**
     * Read once, in onViewReady, to fill widgetDateFilters from its widgetSummary.
     */
    private fun widgetRights() = WidgetRightsHelper.getRights(requireContext())
    private fun fromCalendar() = fromCalendar
    private fun toCalendar() = toCalendar
    /**
     * Turns a saved date type into its display title, using the mapping in getFilterTitle.
     */
    private fun getDateFilterName(position: Int) = getFilterTitle(position)
    /**
     * Turns a saved date type into a start and end calendar, using the mapping in getFilterDates.
     */
    private fun getDateRanges(position: Int) = getFilterDates(position)

    /**
     * These one-argument wrappers let observeViewModels pass each Resource straight on. Kotlin
     * picks the two-argument companion overload because the argument counts differ.
     */
    private fun observeObjectMode(resource: Resource<*>) = observeObjectMode(this, resource)
    private fun observeMoreVehicleAlert(resource: Resource<*>) = observeMoreVehicleAlert(this, resource)
    private fun observeMoreDormeRa(resource: Resource<*>) = observeMoreDormeRa(this, resource)
    private fun observeAlertDashboard(resource: Resource<*>) = observeAlertDashboard(this, resource)
    private fun observeAlertDashboardRefresh(resource: Resource<*>) = observeAlertDashboardRefresh(this, resource)
    private fun observeAlertDashboardReload(resource: Resource<*>) = observeAlertDashboardReload(this, resource)
    private fun observeAlertDashboardUpdate(resource: Resource<*>) = observeAlertDashboardUpdate(this, resource)
    private fun observeAlertDashboardSync(resource: Resource<*>) = observeAlertDashboardSync(this, resource)
    private fun observeAlertDashboardStatus(resource: Resource<*>) = observeAlertDashboardStatus(this, resource)
    private fun observeAverageDriveTime(resource: Resource<*>) = observeAverageDriveTime(this, resource)
    private fun observeDriverBehaviour(resource: Resource<*>) = observeDriverBehaviour(this, resource)
    private fun observeSmsLog(resource: Resource<*>) = observeSmsLog(this, resource)
    private fun observeEmailLog(resource: Resource<*>) = observeEmailLog(this, resource)
    private fun observeViolationLog(resource: Resource<*>) = observeViolationLog(this, resource)
    private fun observeDataFrequency(resource: Resource<*>) = observeDataFrequency(this, resource)
    private fun observeWebMobileUsage(resource: Resource<*>) = observeWebMobileUsage(this, resource)
    private fun observeInactiveDevices(resource: Resource<*>) = observeInactiveDevices(this, resource)
    private fun observeDeviceVsProject(resource: Resource<*>) = observeDeviceVsProject(this, resource)
    private fun observeObjectType(resource: Resource<*>) = observeObjectType(this, resource)
    private fun observeFaultyDevice(resource: Resource<*>) = observeFaultyDevice(this, resource)
    private fun observeModelWiseDevice(resource: Resource<*>) = observeModelWiseDevice(this, resource)
    private fun observeAdasEvent(resource: Resource<*>) = observeAdasEvent(this, resource)
    private fun observeDmsEvent(resource: Resource<*>) = observeDmsEvent(this, resource)
    private fun observeScheduleReportStatus(resource: Resource<*>) = observeScheduleReportStatus(this, resource)
    private fun observeApplicationUsage(resource: Resource<*>) = observeApplicationUsage(this, resource)
    private fun observeFleetWorkLoad(resource: Resource<*>) = observeFleetWorkLoad(this, resource)
    private fun observeSoc(resource: Resource<*>) = observeSoc(this, resource)
    private fun observeVariableExpense(resource: Resource<*>) = observeVariableExpense(this, resource)
    private fun observeFixedExpense(resource: Resource<*>) = observeFixedExpense(this, resource)
    private fun observeCostDistribution(resource: Resource<*>) = observeCostDistribution(this, resource)
}

/**
 * All three extensions return the same getTimerLiveData() LiveData, so the tick observer, the
 * reset in onRefreshTimeout and the reset in onFilterApplied share one value.
 */
private fun TimerViewModel.getTimerTick() = getTimerLiveData()
private fun TimerViewModel.timerLiveData() = getTimerLiveData()
private fun TimerViewModel.elapsed() = getTimerLiveData()
/**
 * Used as the sort key in restoreWidgetArrangement.
 */
private val WidgetArrangementItem.position get() = index
