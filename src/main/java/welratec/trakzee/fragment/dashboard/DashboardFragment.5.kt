package welratec.trakzee.fragment.dashboard

import androidx.navigation.fragment.findNavController
import app.dialogs.BaseFragment
import app.dialogs.WidgetCardView
import com.welratec.trakzeelocal.R
import app.layout.binding.FragmentDashboardBinding
import app.filter.FilterDialog2
import app.callback.FilterSelectionCallback
import app.dashboard.widget.DashboardNavigation
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.WidgetArrangementItem
import welratec.trakzee.models.WidgetRightsItem
import app.utils.DateUtils
import app.dashboard.DashboardViewModel
import dashboard.widget.ElockStatusWidget
import dashboard.widget.AlertDashboardWidget
import dashboard.widget.BarChartWidget
import dashboard.widget.BarChartWidget2
import dashboard.widget.BatteryStatusWidget
import dashboard.widget.ChartTableWidget
import dashboard.widget.FleetUsageDashboardWidget
import dashboard.widget.DistanceClassificationDashboardWidget
import dashboard.widget.ElockViolationWidget
import dashboard.widget.FleetStatusView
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
import dashboard.widget.TableChartWidget

/**
 * Dashboard screen that turns each WidgetArrangementItem into a view appended to widgetContainer.
 */
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(), FilterDialog2.FilterListener,
    FilterSelectionCallback {

    private lateinit var mDashboardViewModel: DashboardViewModel

    /**
     * All widget views are lateinit. bindWidget reads them without checks, so each must be
     * assigned before its first call, or UninitializedPropertyAccessException is thrown.
     */
    private lateinit var statusDashboardWidget: FleetStatusView
    private lateinit var fleetUsageDashboardWidget: FleetUsageDashboardWidget
    private lateinit var alertDashboardWidget: AlertDashboardWidget
    private lateinit var reminderDashboardWidget: ReminderDashboardWidget
    private lateinit var fleetIdleDashboardWidget: IdleWidgetView
    private lateinit var jobInformationWidget: ProgressWidgetView
    private lateinit var socWidget: SocWidget
    private lateinit var fleetFuelWidget: FuelWidgetView
    private lateinit var distanceClassificationWidget: DistanceClassificationDashboardWidget
    private lateinit var driverBehaviourWidget: ChartTableWidget
    /**
     * Four widgets share ObjectAlertWidgetView, but each is a separate instance, so cached
     * widgetData and listeners stay apart. The id passed to setAlertData tells them apart.
     */
    private lateinit var moreDormeRaWidget: ObjectAlertWidgetView
    private lateinit var moreVehicleAlertWidget: ObjectAlertWidgetView
    private lateinit var objectTypeWidget: ObjectAlertWidgetView
    private lateinit var modelWiseDeviceWidget: ObjectAlertWidgetView
    /**
     * Six widgets share BarChartWidget2 as separate instances, each keeping its own cached data.
     */
    private lateinit var violationLogWidget: BarChartWidget2
    private lateinit var dataFrequencyWidget: BarChartWidget2
    private lateinit var smsLogWidget: BarChartWidget2
    private lateinit var emailLogWidget: BarChartWidget2
    private lateinit var faultyDeviceWidget: BarChartWidget2
    private lateinit var fleetWorkLoadWidget: BarChartWidget2
    /**
     * Five widgets share ObjectModeChartWidget; each pairs with its own int array resource and
     * widget id when drawn.
     */
    private lateinit var webMobileUsageWidget: ObjectModeChartWidget
    private lateinit var applicationUsageWidget: ObjectModeChartWidget
    private lateinit var variableExpenseWidget: ObjectModeChartWidget
    private lateinit var fixedExpenseWidget: ObjectModeChartWidget
    private lateinit var scheduleReportStatusWidget: ObjectModeChartWidget
    private lateinit var fuelVsDistanceWidget: BarChartWidget
    private lateinit var costDistributionWidget: TableChartWidget
    private lateinit var activeCyviLixWidget: ElockStatusWidget
    private lateinit var elockBatteryStatusWidget: BatteryStatusWidget
    private lateinit var elockViolationWidget: ElockViolationWidget
    private lateinit var objectModeWidget: ObjectModeWidget
    /**
     * Two table widgets share this type as separate instances, with ids 39 and 30.
     */
    private lateinit var deviceVsProjectWidgets: ObjectModeTableWidget
    private lateinit var inactiveDevicesWidgets: ObjectModeTableWidget
    private lateinit var workEfficiencyWidget: WidgetCardView
    private lateinit var adasEventWidget: ResponseObserver
    private lateinit var dmsEventWidget: ResponseObserver

    /**
     * Default per-widget date filters. They reach TripDataHolder only for widgets that have no
     * entry there when first bound.
     */
    private var widgetDateFilters = arrayListOf<WidgetRightsItem.WidgetDateFilter>()

    /**
     * Resolves the date range for one arrangement item, appends that item's view to
     * widgetContainer, then either redraws the data cached on the view or starts a fetch for it.
     * It reads binding, resources and findNavController, so it only works while the fragment is
     * attached and its view exists.
     */
    private fun bindWidget(item: WidgetArrangementItem) {
        // Both calendars are shared fields and are reset on every call. A custom range resolved
        // for one widget therefore never carries into the next widget bound. The branches below
        // then overwrite them from this widget's own filter.
        startCalendar = DateUtils.defaultStartCalendar()
        endCalendar = DateUtils.defaultEndCalendar()

        // Seeds the shared map from widgetDateFilters only when the map has no entry for this
        // widget id. A filter already stored there wins over the default list. If neither source
        // has one, nothing is stored and the widget falls back to filter 1 below.
        if (TripDataHolder.dateFilterReportMap()[item.widgetId] == null)
            widgetDateFilters.find { it.widgetId == item.widgetId }?.let {
                TripDataHolder.dateFilterReportMap()[item.widgetId] = it
            }

        // Resolve the date range of the widget from its saved date filter
        var dashboardDateFromMap: WidgetRightsItem.WidgetDateFilter? = WidgetRightsItem.WidgetDateFilter()
        TripDataHolder.dateFilterReportMap()[item.widgetId]?.let {
            dashboardDateFromMap = TripDataHolder.dateFilterReportMap()[item.widgetId]
            // A negative filter value is clamped to 1, so a stored -1 resolves exactly as if 1 had
            // been chosen. For any non-null filter this let returns Unit, so the run below fires
            // only when the lookup itself gave null.
            dashboardDateFromMap?.let { filter ->
                if (filter.defaultDateFilter < 0) dashboardDateFromMap?.defaultDateFilter = 1
            } ?: run {
                dashboardDateFromMap?.defaultDateFilter = 1
            }

            // Filter 0 takes the range from the stored startDateTime and endDateTime. A null
            // timestamp leaves the default calendar for that end unchanged. Any other value is
            // expanded by getDateRanges.
            if (dashboardDateFromMap?.defaultDateFilter == 0) {
                startCalendar.timeInMillis =
                    dashboardDateFromMap?.startDateTime ?: startCalendar.timeInMillis
                endCalendar.timeInMillis =
                    dashboardDateFromMap?.endDateTime ?: endCalendar.timeInMillis
            } else {
                // The list from getDateRanges is read as [start, end]. The resolved millis are
                // written back onto the filter, so its stored start and end match what the fetch
                // calls below receive.
                val listCalendar = getDateRanges(dashboardDateFromMap?.defaultDateFilter!!)
                startCalendar = listCalendar[0]
                endCalendar = listCalendar[1]
                dashboardDateFromMap?.startDateTime = startCalendar.timeInMillis
                dashboardDateFromMap?.endDateTime = endCalendar.timeInMillis
            }
        } ?: run {
            dashboardDateFromMap?.defaultDateFilter = 1
        }

        // Dispatch is on categoryId first, then widgetId. A pair with no matching case adds
        // nothing to the container and starts no fetch. Views are appended, so the order of
        // bindWidget calls is the order on screen.
        when (item.categoryId) {
            1 -> {
                when (item.widgetId) {
                    1 -> {
                        // The widget views are fields reused across calls, and ViewGroup.addView
                        // throws IllegalStateException when the view already has a parent. Each
                        // view must therefore be detached from its previous parent before it is
                        // bound again.
                        binding.widgetContainer.addView(statusDashboardWidget)
                        // This widget only redraws data the view already holds. Unlike the others,
                        // it starts no fetch and shows no loading state here.
                        statusDashboardWidget.widgetData?.let {
                            statusDashboardWidget.setData(it)
                        }
                        statusDashboardWidget.setOnRetryClick {
                        }
                        statusDashboardWidget.setOnStatusClick {
                            val action = DashboardNavigation.create(
                                true,
                                mDashboardViewModel.getSelectedFilter(),
                                it
                            )
                            // Navigates only while the dashboard is still the current destination.
                            // A second tap after navigation has begun would otherwise call
                            // navigate from another destination, where the action may not resolve
                            // and the Navigation library throws.
                            findNavController().currentDestination?.let { currentDestination ->
                                if (currentDestination.id == R.id.dashboardFragment) {
                                    findNavController().navigate(action)
                                }
                            }
                        }
                    }

                    2 -> {
                        binding.widgetContainer.addView(fleetUsageDashboardWidget)
                        // Every widget follows this pattern. Data cached on the view is redrawn
                        // without a request. Only when it is null is a fetch started with the
                        // resolved filter and range, and the view put into its loading state.
                        fleetUsageDashboardWidget.widgetData?.let {
                            fleetUsageDashboardWidget.setData(it)
                        } ?: run {
                            // The !! is applied to the filter value after the safe call, so a null
                            // defaultDateFilter here throws NullPointerException. The resolution
                            // block above sets it on every path it changes.
                            mDashboardViewModel.fetchFleetUsage(
                                dashboardDateFromMap?.defaultDateFilter!!,
                                startCalendar,
                                endCalendar
                            )
                            fleetUsageDashboardWidget.showLoading()
                        }
                        // The third argument is true only when the filter's dateFilter list is
                        // non-empty. The label is set on both the cached and the fetch path, so it
                        // always reflects the filter resolved in this call.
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
                            // Unlike the other BarChartWidget2 instances, this one passes the
                            // extra flag positionally along with its id.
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
                            // Fetched with no filter or range, so any date filter stored for this
                            // widget id is resolved above but not used.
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
                            // Uses fresh default calendars, not startCalendar and endCalendar, so
                            // a date filter stored for this widget id has no effect on its
                            // request. No date label is set either.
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
                            // Default calendars again; the resolved range is ignored for this
                            // widget.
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
                            // The int array resource is passed alongside the data and differs per
                            // chart widget. resources throws IllegalStateException if the fragment
                            // is detached.
                            webMobileUsageWidget.setChartData(
                                it,
                                resources.getIntArray(R.array.WebVsMobile),
                                37
                            )
                        } ?: run {
                            // Requests with the default range regardless of any stored filter.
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
                        binding.widgetContainer.addView(socWidget)
                        socWidget.widgetData?.let {
                            socWidget.setSocData(it, 87)
                        } ?: run {
                            // No range is passed; the request depends on no date filter.
                            mDashboardViewModel.fetchSoc()
                            socWidget.showLoading()
                        }
                        socWidget.setOnRetryClick {
                        }
                    }

                    89 -> {
                        binding.widgetContainer.addView(fuelVsDistanceWidget)
                        fuelVsDistanceWidget.widgetData?.let {
                            // Cached data is redrawn through setData; the fetch below uses the
                            // resolved filter and range.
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

                    114 -> {
                        binding.widgetContainer.addView(workEfficiencyWidget)
                        workEfficiencyWidget.widgetData?.let {
                            workEfficiencyWidget.bindData(it)
                        } ?: run {
                            // Fetched without a range or filter.
                            mDashboardViewModel.fetchWorkEfficiency()
                            workEfficiencyWidget.showLoading()
                        }
                        workEfficiencyWidget.setOnRetryClick {
                        }
                    }
                }
            }

            82 -> {
                when (item.widgetId) {
                    100 -> {
                        binding.widgetContainer.addView(activeCyviLixWidget)
                        activeCyviLixWidget.widgetData?.let {
                            activeCyviLixWidget.setData(it)
                        } ?: run {
                            // Fetched without a range or filter. The status click handler below is
                            // set but performs no navigation.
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
                            // Fetched with the resolved filter and range, but unlike the other
                            // dated widgets no date-filter label is set on this view.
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

            99 -> {
                when (item.widgetId) {
                    122 -> {
                        binding.widgetContainer.addView(dmsEventWidget)
                        dmsEventWidget.widgetData?.let {
                            dmsEventWidget.setEventData(it, 122)
                        } ?: run {
                            // Event widgets always query the default range.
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

            2 -> {
                binding.widgetContainer.addView(reminderDashboardWidget)
                // Sorts item.subWidget in place, so the caller's list is reordered as a side
                // effect. The ids handed to setWidgetIds come out ascending; for example, [12, 11]
                // becomes [11, 12].
                item.subWidget.sortBy { it.widgetId }
                // Keeps only sub-widgets that are both checked and permitted. With none kept, the
                // container view is still added with an empty id list and nothing is fetched.
                val ids = item.subWidget.filter { it.isCheck && it.isRights }
                // The ids are set before any data, so the view knows its slots when data arrives.
                // Each slot then uses its own htWidgetData entry or triggers the matching fetch.
                // No loading state is shown for sub-widget fetches.
                reminderDashboardWidget.setWidgetIds(ids.map { it.widgetId })
                ids.forEach {
                    // Ids other than 11 and 12 stay in the list given to setWidgetIds but get no
                    // data and no fetch here.
                    when (it.widgetId) {
                        11 -> {
                            val value = reminderDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                reminderDashboardWidget.setData(value)
                            } ?: run {
                                // The reminder fetches take no range, so stored date filters do
                                // not apply to them.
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

            3 -> {
                binding.widgetContainer.addView(alertDashboardWidget)
                // Same in-place sort as the reminder category; item.subWidget stays reordered
                // after this call.
                item.subWidget.sortBy { it.widgetId }
                val ids = item.subWidget.filter { it.isCheck && it.isRights }
                alertDashboardWidget.setWidgetIds(ids.map { it.widgetId })
                ids.forEach {
                    // Alert ids outside this when keep their slot from setWidgetIds but never
                    // receive data from here.
                    when (it.widgetId) {
                        5 -> {
                            val value = alertDashboardWidget.htWidgetData[it.widgetId]
                            value?.let {
                                alertDashboardWidget.setData(value)
                            } ?: run {
                                // Alert sub-widgets always query with fresh default calendars;
                                // stored date filters are not consulted.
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

            4 -> {
                when (item.widgetId) {
                    30 -> {
                        binding.widgetContainer.addView(inactiveDevicesWidgets)
                        // Table data is passed with its widget id, since ObjectModeTableWidget
                        // also backs widget 39.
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
                            // The named widgetId argument tells apart the BarChartWidget2
                            // instances that share this setter.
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
                            // Fetched with no range, so this widget carries no date label.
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
                            // The last argument is the only difference between the three expense
                            // requests: 0 here, 1 for widget 41 and 2 for widget 42. Keep each
                            // value paired with its widget.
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
                            // 1 pairs with widget 41.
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
                            // 2 pairs with widget 42; the result is shown as a table, not a chart.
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

    companion object
}
