/*
 * Backs the dashboard screen by loading one widget at a time. Each loader launches a coroutine in
 * viewModelScope and builds a request from the user id, an optional date range and filter type,
 * and the shared company, branch and vehicle ids. It then calls one API endpoint and posts the
 * outcome to one MutableLiveData holder, as Resource.Success or Resource.Error. The three ids are
 * plain strings changed only through their setters, so a setter must run before a load starts for
 * that request to carry the new value. Many holders are reachable through several getters and
 * private aliases, and the holder a loader fills is often named unlike its endpoint, so observers
 * must be wired by holder rather than by name. The fetch functions near the end are one-line entry
 * points, and file-level extensions give the loaders extra spellings for the service, session,
 * response fields and date formatter.
 */
package app.dashboard

import androidx.lifecycle.MutableLiveData
import app.api.ApiResponse
import app.api.isSuccess
import app.utils.AppPreferences
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import kotlinx.coroutines.launch
import app.utils.DateUtils
import welratec.trakzee.models.ActiveCyviLixBean
import welratec.trakzee.models.AdasDmsEventItem
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardSOCBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.DistanceClassificationBean
import welratec.trakzee.models.ElockBatteryStatusBean
import welratec.trakzee.models.ElockViolationBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean
import java.util.Calendar
import android.app.Application
import app.logging.Tracker

class DashboardViewModel : BaseViewModel() {
    /**
     * Declares no members, so nothing is shared between instances through it; all state lives in
     * the per-instance holders and id fields below.
     */
    companion object

    /**
     * Holds the latest fleet status result, written by loadFleetStatus through getDashboardStatus.
     * No loader posts anything before its response or error arrives, so an observer sees no value
     * until the first request finishes.
     */
    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    /**
     * Returned by both getFleetUsage and getDashboardFleetUsage, so an observer attached through
     * either name receives what loadFleetUsages posts.
     */
    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
    private val vehicleStatusWidget = MutableLiveData<Resource<WidgetBean>>()
    private val overspeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val ignitionWidget = MutableLiveData<Resource<WidgetBean>>()
    private val stoppageWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * loadOverSpeedWidget posts here through getFuelWidget, so this fuel-named getter carries
     * over-speed results.
     */
    private val fuelWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertCountWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * loadMoreDormeRa is the one loader in the class that writes this holder, through
     * getDmsWidget.
     */
    private val dmsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val harshDrivingWidget = MutableLiveData<Resource<WidgetBean>>()
    private val speedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val distanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val workHourWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Written by loadDistanceClassification through the private distanceClassification() and
     * getDistanceClassification(). distanceClassificationData further down is a separate instance
     * that this path never touches.
     */
    private val distanceClassification = MutableLiveData<Resource<DistanceClassificationBean>>()
    private val objectModeTrip = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * One holder behind three getters: getMaintenanceWidget, getSpeedWidget and getFuelSpeedWidget
     * all return it, and loadFuelWidget writes it, so observers of any of the three see fuel
     * widget results.
     */
    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val expenseWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverScoreWidget = MutableLiveData<Resource<WidgetBean>>()
    private val tripWidget = MutableLiveData<Resource<WidgetBean>>()
    private val parkingWidget = MutableLiveData<Resource<WidgetBean>>()
    private val batteryWidget = MutableLiveData<Resource<WidgetBean>>()
    private val odometerWidget = MutableLiveData<Resource<WidgetBean>>()
    private val geofenceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val trackingWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * loadDriverBehaviorWidget posts here through the private dashboardWidget() forwarder and
     * getDashboardWidget.
     */
    private val dashboardWidget = MutableLiveData<Resource<WidgetBean>>()
    private val messageResponse = MutableLiveData<Resource<String>>()
    private val objectModeRunning = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeIdle = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeStopped = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeOffline = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeNoData = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeTowing = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeOverview = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeHistory = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeParked = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * getTripSummaryWidget returns this holder, and getObjectTypeWidgetData is the loader that
     * fills it.
     */
    private val objectTypeSummary = MutableLiveData<Resource<WidgetBean>>()
    private val objectModeService = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * getTemperatureWidget returns this holder and loadModelWiseDeviceWidget fills it.
     * loadDevicesVsProject and loadTemperatureWidget post elsewhere, to objectModeDetail and to
     * _zoneOverSpeedWidget.
     */
    private val devicesVsProject = MutableLiveData<Resource<WidgetBean>>()
    private val objectModeAlt = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * Reachable as both getDashboardSoc() and dashboardSoc(); loadSOCWidget is its writer.
     */
    private val dashboardSoc = MutableLiveData<Resource<DashboardSOCBean>>()
    private val fuelObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeData = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeDriver = MutableLiveData<Resource<ObjectModeBean>>()
    private val sensorWidget = MutableLiveData<Resource<WidgetBean>>()
    private val updateResult = MutableLiveData<Resource<Boolean>>()
    /**
     * getActiveCyviLixWidgetData assigns this field directly instead of going through
     * getActiveCyviLix; both reach the same instance.
     */
    private val activeCyviLix = MutableLiveData<Resource<ActiveCyviLixBean>>()
    /**
     * loadElockBatteryStatusWidget writes here through the private elockBatteryStatus(), which
     * forwards to getElockBatteryStatus.
     */
    private val elockBatteryStatus = MutableLiveData<Resource<ElockBatteryStatusBean>>()
    /**
     * loadElockViolationWidget writes here through the private elockViolation(), which forwards to
     * getElockViolation.
     */
    private val elockViolation = MutableLiveData<Resource<ElockViolationBean>>()
    private val idleWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Also known as adasDmsEventsPrimary near the end of the class. getAdasEventWidgetData writes
     * through that alias and getAdasDmsEventsPrimary reads it. getAdasDmsEvent returns a different
     * holder, adasDmsEvent2, which loadDmsEvents fills.
     */
    private val adasDmsEvent = MutableLiveData<Resource<AdasDmsEventItem>>()
    private val secondaryAdasDmsEvent = MutableLiveData<Resource<AdasDmsEventItem>>()
    /**
     * Filter ids are kept as strings, defaulting to "0", and are sent in that form.
     * The ids stay "0" until a setter is called, and that "0" is sent unchanged in every request
     * that includes company, branch or vehicle.
     */
    private var companyId = "0"
    /**
     * Sent as branch_id by every loader that includes it. Loaders read it either through
     * getBranchId or from the field, and both give the same string at the moment the request is
     * built.
     */
    private var branchId = "0"
    /**
     * Besides vehicle_id, this string is returned by getSelectedFilter.
     * loadWorkEfficiencyWidgetData sends it under the key vehicle_ids, and that loader sends no
     * company or branch id.
     */
    private var vehicleId = "0"

    /**
     * Requests inactive-device data for the calFrom to calTo range, together with the stored
     * company, branch and vehicle ids. The outcome goes to userActivity, the holder that both
     * getUserActivity and getObjectModeG return.
     */
    fun loadInactiveDevices(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            // The whole try/catch is the argument of setValue. Every branch ends in a Resource, so
            // each call sets the holder once, whether the request succeeds, returns no data or
            // throws. setValue is allowed here because viewModelScope runs its coroutines on the
            // main thread.
            getUserActivity().setValue(try {
                val response = apiService().getInactiveDeviceWidgetData(
                    buildRequest(
                        Pair("user_id", currentUser().userId),
                        Pair("from_date_time", DateUtils.formatDateTime(calFrom)),
                        Pair("to_date_time", DateUtils.formatDateTime(calTo)),
                        Pair("company_id", getCompanyId()),
                        Pair("branch_id", getBranchId()),
                        Pair("vehicle_id", getVehicleId())
                    )
                )
                // data is null both when isSuccess is false and when a successful response carries
                // no body, so one test covers both cases. Example: isSuccess true, data null and
                // message "No data" give Error(IllegalStateException("No data")). A null message
                // gives an exception with no message.
                val data = if (response.isSuccess) response.data else null
                if (data != null) {
                    Resource.Success(data)
                } else {
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                // The caught exception itself is posted, not wrapped, so observers receive its
                // original type and message instead of a built IllegalStateException.
                e.printStackTrace()
                Resource.Error(e)
            })
        }
    }

    fun getObjectModeOverview(): MutableLiveData<Resource<ObjectModeBean>> = objectModeOverview

    /**
     * Same flow as loadInactiveDevices, with filter_type added. The result goes to
     * acMissUsedWidget through getAcMissUsedWidget. getAcMissUsedWidgetData writes a separate
     * holder, acMisUsedWidgetData, so these two near-identical names never share data.
     */
    fun loadJobWidget(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            getAcMissUsedWidget().setValue(try {
                val response = apiService().getJobWidgetData(
                    buildRequest(
                        Pair("user_id", currentUser().userId),
                        Pair("from_date_time", DateUtils.formatDateTime(calFrom)),
                        Pair("to_date_time", DateUtils.formatDateTime(calTo)),
                        Pair("filter_type", filterType),
                        Pair("company_id", getCompanyId()),
                        Pair("branch_id", getBranchId()),
                        Pair("vehicle_id", getVehicleId())
                    )
                )
                val data = if (response.isSuccess) response.data else null
                if (data != null) {
                    Resource.Success(data)
                } else {
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            })
        }
    }

    fun getIdleWidget(): MutableLiveData<Resource<WidgetBean>> = idleWidget

    fun getFuelWidget(): MutableLiveData<Resource<WidgetBean>> = fuelWidget

    fun getObjectModeAlt(): MutableLiveData<Resource<ObjectModeBean>> = objectModeAlt

    fun getActiveCyviLix(): MutableLiveData<Resource<ActiveCyviLixBean>> = activeCyviLix

    fun getGeofenceWidget(): MutableLiveData<Resource<WidgetBean>> = geofenceWidget

    fun getAdasDmsEventsPrimary(): MutableLiveData<Resource<AdasDmsEventItem>> = adasDmsEvent

    /**
     * Fetches model-wise device data and posts it to devicesVsProject through
     * getTemperatureWidget. An observer of getTemperatureWidget therefore sees this loader's
     * results, not those of loadTemperatureWidget.
     */
    fun loadModelWiseDeviceWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            getTemperatureWidget().setValue(try {
                val response = apiService().getModelWiseDeviceWidgetData(
                    buildRequest(
                        Pair("user_id", currentUser().userId),
                        Pair("from_date_time", DateUtils.formatDateTime(calFrom)),
                        Pair("to_date_time", DateUtils.formatDateTime(calTo)),
                        Pair("company_id", getCompanyId()),
                        Pair("branch_id", getBranchId()),
                        Pair("vehicle_id", getVehicleId())
                    )
                )
                val data = if (response.isSuccess) response.data else null
                if (data != null) {
                    Resource.Success(data)
                } else {
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            })
        }
    }

    fun getObjectModeHistory(): MutableLiveData<Resource<ObjectModeBean>> = objectModeHistory

    /**
     * Sends filter_type along with the range and the stored ids, and posts to dmsWidget through
     * getDmsWidget. fetchMoreDormeRa is the delegate that starts it.
     */
    fun loadMoreDormeRa(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            getDmsWidget().setValue(try {
                val response = apiService().getDriverWithMoreAlertsWidgetData(
                    buildRequest(
                        Pair("user_id", currentUser().userId),
                        Pair("from_date_time", DateUtils.formatDateTime(calFrom)),
                        Pair("to_date_time", DateUtils.formatDateTime(calTo)),
                        Pair("filter_type", filterType),
                        Pair("company_id", getCompanyId()),
                        Pair("branch_id", getBranchId()),
                        Pair("vehicle_id", getVehicleId())
                    )
                )
                val data = if (response.isSuccess) response.data else null
                if (data != null) {
                    Resource.Success(data)
                } else {
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            })
        }
    }

    fun getTrackingWidget(): MutableLiveData<Resource<WidgetBean>> = trackingWidget



    /**
     * getAlertsWidget and getVehicleStatusWidget both return this instance; the
     * vehicleStatusWidget field near the top is a different holder.
     */
    private val alertsWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Filled by loadJobWidget. Do not confuse it with acMisUsedWidgetData (one s), which
     * getAcMissUsedWidgetData fills and getObjectModeSecondary returns.
     */
    private val acMissUsedWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Returned by getAlarmWidget and getDistanceWidget. loadZoneOverStayViolationWidgetData writes
     * it through getDistanceWidget.
     */
    private val alarmWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasEventWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * loadFleetMaintenance posts its reminder data here through getDriverWidget.
     */
    private val driverWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget2 = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget3 = MutableLiveData<Resource<WidgetBean>>()
    /**
     * getFleetWorkloadMode returns this holder, which loadViolationLogData fills.
     * loadFleetWorkloadWidget writes _fleetWorkloadMode instead, which is a different instance.
     */
    private val fleetWorkloadMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeAlerts = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeDetails = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeDetails = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * One holder under three names: dateFilterSaved and dashboardWidgetData alias it, and
     * getLoadingState returns it. Every outcome of saveUserDashboardDateFilter lands here.
     */
    private val booleanData = MutableLiveData<Resource<Boolean>>()
    private val zoneOverSpeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val iSpeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val acTimeUsedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val idleTimeWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topStoppagesWidget = MutableLiveData<Resource<WidgetBean>>()
    private val totalManeuverWidget = MutableLiveData<Resource<ObjectModeBean>>()
    private val dailyTopManeuverWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topZoneWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topSpeedExcursionWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverBehaviorWidget = MutableLiveData<Resource<WidgetBean>>()
    private val speedExcursionTrendChartWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topBusWidget = MutableLiveData<Resource<WidgetBean>>()
    private val mostEventsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val engineRunningWidget = MutableLiveData<Resource<WidgetBean>>()
    private val energySourceUsageTimeWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertModeData1 = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeData2 = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertObjectCounter = MutableLiveData<Resource<ObjectModeBean>>()
    private val overSpeedGallery = MutableLiveData<Resource<ObjectModeBean>>()
    private val ignitionOnTopVehicle = MutableLiveData<Resource<ObjectModeBean>>()


    /**
     * JvmName changes only the JVM method name. Java callers see dashboardStatusOf(), while Kotlin
     * code keeps calling getDashboardStatus().
     */
    @JvmName("dashboardStatusOf") fun getDashboardStatus(): MutableLiveData<Resource<DashboardStatusBean>> = dashboardStatus
    fun getFleetUsage(): MutableLiveData<Resource<DashboardFleetUsageBean>> = fleetUsage
    fun getAlertsWidget(): MutableLiveData<Resource<WidgetBean>> = alertsWidget
    fun getAcMissUsedWidget(): MutableLiveData<Resource<WidgetBean>> = acMissUsedWidget
    fun getAlarmWidget(): MutableLiveData<Resource<WidgetBean>> = alarmWidget
    /**
     * Returns adasEventWidget, a WidgetBean holder. getAdasEventWidgetData posts its
     * AdasDmsEventItem result to adasDmsEvent instead, which is read through
     * getAdasDmsEventsPrimary.
     */
    fun getAdasEventWidge(): MutableLiveData<Resource<WidgetBean>> = adasEventWidget
    fun getDriverWidget(): MutableLiveData<Resource<WidgetBean>> = driverWidget
    fun getAlertWidget(): MutableLiveData<Resource<WidgetBean>> = alertWidget
    fun getMaintenanceWidget(): MutableLiveData<Resource<WidgetBean>> = maintenanceWidget
    fun getAlertWidget2(): MutableLiveData<Resource<WidgetBean>> = alertWidget2
    fun getDmsWidget(): MutableLiveData<Resource<WidgetBean>> = dmsWidget
    fun getAlertWidget3(): MutableLiveData<Resource<WidgetBean>> = alertWidget3
    fun getFleetWorkloadMode(): MutableLiveData<Resource<ObjectModeBean>> {
        return fleetWorkloadMode
    }
    /**
     * Returns objectModeDetails, with an s. getObjectModeDetail, without the s, returns
     * objectModeDetail, which loadDevicesVsProject fills. The two getters never return the same
     * instance.
     */
    fun getObjectModeDetails(): MutableLiveData<Resource<ObjectModeBean>> = objectModeDetails
    fun getObjectModeWithAlerts(): MutableLiveData<Resource<ObjectModeBean>> {
        return objectModeAlerts
    }
    /**
     * Returns devicesVsProject, which loadModelWiseDeviceWidget fills. The results of
     * loadTemperatureWidget go to _zoneOverSpeedWidget, which is read through
     * getFuelDistanceWidget.
     */
    fun getTemperatureWidget(): MutableLiveData<Resource<WidgetBean>> {
        return devicesVsProject
    }

    /**
     * Stores the string as given, with no validation. Only loads that build their request after
     * this call send the new branch_id; a request that is already built keeps the old value.
     */
    fun setBranchId(branchId: String) {
        this.branchId = branchId
    }


    /**
     * Example: after setCompanyId("12"), with no other setter called, loadSOCWidget sends
     * company_id "12" and vehicle_id "0".
     */
    fun setCompanyId(companyId: String) {
        this.companyId = companyId
    }

    /**
     * The vehicle id also feeds getSelectedFilter and the vehicle_ids key of
     * loadWorkEfficiencyWidgetData, so this setter changes those as well.
     */
    fun setVehicleId(vehicleId: String) {
        this.vehicleId = vehicleId
    }

    /**
     * Loads the active status for the stored ids, with no date range, and assigns activeCyviLix
     * directly. Unlike loadInactiveDevices, it assigns inside each branch instead of passing the
     * try as a value. The outcomes are the same three: Success, Error with the server message, or
     * Error with the thrown exception.
     */
    fun getActiveCyviLixWidgetData() {
        viewModelScope.launch {
            try {

                // Reads the id fields directly instead of through their getters. Both give the
                // same strings, taken at the moment this request is built.
                val params = buildRequest(
                    "user_id" to session.getUserId(),
                    "company_id" to companyId,
                    "branch_id" to branchId,
                    "vehicle_id" to vehicleId,
                )

                val apiResponse = mobileApiService.getElockActiveStatus(params)
                // A failed response and a successful one without data end in the same Error, built
                // from apiResponse.message. Only non-null data gives Success.
                if (apiResponse.isSuccess) {
                    val data = apiResponse.data
                    if (data != null) {
                        activeCyviLix.value = Resource.Success(data)
                    } else {
                        activeCyviLix.value =
                            Resource.Error(IllegalStateException(apiResponse.message))
                    }
                } else {
                    activeCyviLix.value =
                        Resource.Error(IllegalStateException(apiResponse.message))
                }
            } catch (e: kotlin.Exception) {
                e.printStackTrace()
                activeCyviLix.value = Resource.Error(e)
            }
        }
    }

    /**
     * Fetches ADAS events for the range and posts to adasDmsEventsPrimary, which is only a second
     * name for adasDmsEvent. getAdasDmsEventsPrimary reads the result and fetchAdasEvents starts
     * the load.
     */
    fun getAdasEventWidgetData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val params = buildRequest(
                    "user_id" to session.getUserId(),
                    "from_date_time" to DateUtils.formatDateTime(calFrom),
                    "to_date_time" to DateUtils.formatDateTime(calTo),
                    "company_id" to companyId,
                    "branch_id" to branchId,
                    "vehicle_id" to vehicleId,
                )
                val apiResponse = mobileApiService.getDriverRatingAdasEvents(params)
                if (apiResponse.isSuccess) {
                    val adasData = apiResponse.data
                    if (adasData != null) {
                        adasDmsEventsPrimary.value = Resource.Success(adasData)
                    } else {
                        adasDmsEventsPrimary.value =
                            Resource.Error(IllegalStateException(apiResponse.message))
                    }
                } else {
                    adasDmsEventsPrimary.value =
                        Resource.Error(IllegalStateException(apiResponse.message))
                }
            } catch (e: kotlin.Exception) {
                e.printStackTrace()
                adasDmsEventsPrimary.value = Resource.Error(e)
            }
        }
    }

    /**
     * Fills acMisUsedWidgetData, which getObjectModeSecondary returns. loadJobWidget fills the
     * similarly named acMissUsedWidget, so observers must pick their getter by holder, not by
     * name.
     */
    fun getAcMissUsedWidgetData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val params = buildRequest(
                    "user_id" to session.getUserId(),
                    "from_date_time" to DateUtils.formatDateTime(calFrom),
                    "to_date_time" to DateUtils.formatDateTime(calTo),
                    "company_id" to companyId,
                    "branch_id" to branchId,
                    "vehicle_id" to vehicleId,
                )
                val apiResponse = mobileApiService.getAcMisUsedWidgetData(params)
                if (apiResponse.isSuccess) {
                    val acMisUsedData = apiResponse.data
                    if (acMisUsedData != null) {
                        acMisUsedWidgetData.value = Resource.Success(acMisUsedData)
                    } else {
                        acMisUsedWidgetData.value = Resource.Error(IllegalStateException(apiResponse.message))
                    }
                } else {
                    acMisUsedWidgetData.value = Resource.Error(IllegalStateException(apiResponse.message))
                }
            } catch (e: kotlin.Exception) {
                e.printStackTrace()
                acMisUsedWidgetData.value = Resource.Error(e)
            }
        }
    }

    /**
     * Saves the date filter for one widget. The request carries only widget_id, the two Long times
     * as given, and date_filter_type. No user, company, branch or vehicle id goes with it.
     */
    fun saveUserDashboardDateFilter(
        widgetId: Int,
        startDateTime: Long,
        endDateTime: Long,
        dateFilterType: Int
    ) {
        viewModelScope.launch {
            try {
                val params = buildRequest(
                    "widget_id" to widgetId,
                    "start_date_time" to startDateTime,
                    "end_date_time" to endDateTime,
                    "date_filter_type" to dateFilterType,
                )
                val apiResponse = mobileApiService.saveUserDashboardDateFilter(params)
                if (apiResponse.isSuccess) {
                    // Success carries true and ignores any response data, so observers learn only
                    // that the save was accepted.
                    dateFilterSaved.value = Resource.Success(true)
                } else {
                    dateFilterSaved.value = Resource.Error(IllegalStateException(apiResponse.message))
                }
            } catch (e: kotlin.Exception) {
                e.printStackTrace()
                // dashboardWidgetData and dateFilterSaved both alias booleanData. A thrown error
                // therefore lands in the same holder as the other two outcomes, the one
                // getLoadingState returns.
                dashboardWidgetData.value = Resource.Error(e)
            }
        }
    }

    /**
     * Posts the user's rating and comment for a screen, and adds user_id, project_id and the
     * stored ids to the request. All three outcomes go to feedbackResult.
     */
    fun saveUserFeedBack(
        rating: Int,
        screenId: Int,
        comment: String,
        feedBackFor: String,
        features: String
    ) {
        viewModelScope.launch {
            try {
                val params = buildRequest(
                    "user_id" to session.getUserId(),
                    "project_id" to session.getProjectId(),
                    "rating" to rating,
                    "screen_id" to screenId,
                    "comment" to comment,
                    "feedback_for" to feedBackFor,
                    "features" to features,
                    "company_id" to companyId,
                    "branch_id" to branchId,
                    "vehicle_id" to vehicleId,
                )
                val apiResponse = mobileApiService.saveUserFeedBack(params)
                if (apiResponse.isSuccess) {
                    // On success the server's message is the payload. A null message becomes "",
                    // so Success never carries null, which matches the Resource<String> type.
                    feedbackResult.value = Resource.Success(apiResponse.message ?: "")
                } else {
                    feedbackResult.value = Resource.Error(IllegalStateException(apiResponse.message))
                }
            } catch (e: kotlin.Exception) {
                e.printStackTrace()
                feedbackResult.value = Resource.Error(e)
            }
        }
    }


    private val firstWidget = MutableLiveData<Resource<WidgetBean>>()
    private val secondWidget = MutableLiveData<Resource<WidgetBean>>()
    private val thirdWidget = MutableLiveData<Resource<WidgetBean>>()
    private val fourthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val fifthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val sixthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val firstObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val secondObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val thirdObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val fourthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val seventhWidget = MutableLiveData<Resource<WidgetBean>>()
    private val fifthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val eighthWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Filled by loadDevicesVsProject through getObjectModeDetail.
     */
    private val objectModeDetail = MutableLiveData<Resource<ObjectModeBean>>()


    fun getBranchId(): String {
        return branchId
    }

    fun getCompanyId(): String {
        return companyId
    }

    fun getObjectModeDetail(): MutableLiveData<Resource<ObjectModeBean>> {
        return objectModeDetail
    }

    fun getFirstObjectMode(): MutableLiveData<Resource<ObjectModeBean>> {
        return firstObjectMode
    }

    fun getSecondObjectMode(): MutableLiveData<Resource<ObjectModeBean>> {
        return secondObjectMode
    }

    /**
     * Fetches object-type data for the range and posts it to objectTypeSummary through
     * getTripSummaryWidget.
     */
    fun getObjectTypeWidgetData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val apiService = getMobileApiService()
                val user = getUser()
                // DateUtils.format is a file-level alias of formatDateTime, so this range is
                // formatted exactly as in the loaders that call formatDateTime.
                val map = createRequest(
                    "user_id" to user.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val result = apiService.getObjectTypeWidgetData(map)
                if (result.isSuccess()) {
                    // The let block returns Unit, never null, so the run branch fires only when
                    // getData() is null. Success with data gives Success; success without data
                    // gives Error with the message.
                    result.getData()?.let { getTripSummaryWidget().value = Resource.Success(it) }
                        ?: run { getTripSummaryWidget().value = Resource.Error(IllegalStateException(result.getMessage())) }
                } else {
                    getTripSummaryWidget().value = Resource.Error(IllegalStateException(result.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getTripSummaryWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Fetches night-driving violations and posts them to roadWidget through getRoadWidget;
     * fetchAlertWidget21 starts it.
     */
    fun getNightDrivingData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val apiService = getMobileApiService()
                val user = getUser()
                val map = createRequest(
                    "user_id" to user.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val result = apiService.getNightDrivingViolationWidgetData(map)
                if (result.isSuccess()) {
                    result.getData()?.let { getRoadWidget().value = Resource.Success(it) }
                        ?: run { getRoadWidget().value = Resource.Error(IllegalStateException(result.getMessage())) }
                } else {
                    getRoadWidget().value = Resource.Error(IllegalStateException(result.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getRoadWidget().value = Resource.Error(e)
            }
        }
    }
    /**
     * Adds filter_type and posts to engineWidget through getEngineWidget. It is reached through
     * fetchMoreVehicleAlert and loadMoreVehicleAlertData as well as directly.
     */
    fun getMoreVehicleAlertData(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val apiService = getMobileApiService()
                val user = getUser()
                val map = createRequest(
                    "user_id" to user.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "filter_type" to filterType,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val result = apiService.getVehicleWithMoreAlertsWidgetData(map)
                if (result.isSuccess()) {
                    result.getData()?.let { getEngineWidget().value = Resource.Success(it) }
                        ?: run { getEngineWidget().value = Resource.Error(IllegalStateException(result.getMessage())) }
                } else {
                    getEngineWidget().value = Resource.Error(IllegalStateException(result.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getEngineWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Posts non-stop-driving data to deviceWidget through getSocWidget. The SOC loader,
     * loadSOCWidget, writes dashboardSoc, which is a separate holder.
     */
    fun getNonStopDrivingWidgetData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val apiService = getMobileApiService()
                val user = getUser()
                val map = createRequest(
                    "user_id" to user.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val result = apiService.getNonStopDrivingViolationWidgetData(map)
                if (result.isSuccess()) {
                    result.getData()?.let { getSocWidget().value = Resource.Success(it) }
                        ?: run { getSocWidget().value = Resource.Error(IllegalStateException(result.getMessage())) }
                } else {
                    getSocWidget().value = Resource.Error(IllegalStateException(result.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getSocWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Loads object mode data with no date range, sending only user_id and the stored ids. The
     * result goes to objectModeFilter through getVehicleStatus.
     */
    fun getObjectModeData() {
        viewModelScope.launch {
            try {
                val apiService = getMobileApiService()
                val user = getUser()
                val map = createRequest(
                    "user_id" to user.userId,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val result = apiService.getObjectModeWidgetData(map)
                if (result.isSuccess()) {
                    result.getData()?.let { getVehicleStatus().value = Resource.Success(it) }
                        ?: run { getVehicleStatus().value = Resource.Error(IllegalStateException(result.getMessage())) }
                } else{
                    getVehicleStatus().value = Resource.Error(IllegalStateException(result.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getVehicleStatus().value = Resource.Error(e)
            }
        }
    }



    /**
     * Aliased as fuelDistanceWidget and returned by getFuelDistanceWidget; loadTemperatureWidget
     * is the loader that fills it.
     */
    private val _zoneOverSpeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val _speedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val _vehicleStatusWidget = MutableLiveData<Resource<WidgetBean>>()

    private val message = MutableLiveData<Resource<String?>>()

    /**
     * Returned by both getObjectModeM and getWebVsMobileUsersWidget;
     * loadWebVsMobileUsersWidgetData fills it.
     */
    private val _objectModeM = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * Returned by getFleetWorkloadVehicleWidget and getWidgetWorkload, and filled by
     * loadFleetWorkloadWidget. The fleetWorkloadMode field without the underscore is a different
     * holder.
     */
    private val _fleetWorkloadMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val _objectModeHistory = MutableLiveData<Resource<ObjectModeBean>>()


    private val widgetData = MutableLiveData<Resource<WidgetBean>>()

    fun getVehicleId(): String = vehicleId

    fun getObjectModeM(): MutableLiveData<Resource<ObjectModeBean>> = _objectModeM

    /**
     * Fetches fleet workload data with filter_type, using the file-level getApiService and
     * getSession extensions, and posts the result to _fleetWorkloadMode.
     */
    fun loadFleetWorkloadWidget(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val api = getApiService()
                // Build request with filter parameters
                val request = buildRequest(
                    Pair("user_id", getSession().userId),
                    Pair("from_date_time", DateUtils.format(calFrom)),
                    Pair("to_date_time", DateUtils.format(calTo)),
                    Pair("filter_type", filterType),
                    Pair("company_id", getCompanyId()),
                    Pair("branch_id", getBranchId()),
                    Pair("vehicle_id", getVehicleId())
                )
                // Call the API
                val response = api.getFleetWorkLoadWidgetData(request)
                // Three outcomes all go to one holder. Success is posted only when the response
                // succeeds and carries data; otherwise the holder gets an Error built from
                // getMessage(), or the caught exception.
                if (response.isSuccess()) {
                    val data = response.getData()
                    if (data != null) {
                        getFleetWorkloadVehicleWidget().value = Resource.Success(data)
                    } else {
                        getFleetWorkloadVehicleWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getFleetWorkloadVehicleWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getFleetWorkloadVehicleWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Returns _zoneOverSpeedWidget, which loadTemperatureWidget fills.
     */
    fun getFuelDistanceWidget(): MutableLiveData<Resource<WidgetBean>> = _zoneOverSpeedWidget

    /**
     * Posts fuel-versus-distance data to vehicleWidget through getFuelVsDistanceWidget, the same
     * holder that getZoneOverSpeedWidget returns.
     */
    fun loadFuelVsDistanceWidget(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val api = getApiService()
                val request = buildRequest(
                    Pair("user_id", getSession().userId),
                    Pair("from_date_time", DateUtils.format(calFrom)),
                    Pair("to_date_time", DateUtils.format(calTo)),
                    Pair("filter_type", filterType),
                    Pair("company_id", getCompanyId()),
                    Pair("branch_id", getBranchId()),
                    Pair("vehicle_id", getVehicleId())
                )
                val response = api.getFuelVsDistanceWidget(request)
                if (response.isSuccess()) {
                    val data = response.getData()
                    if (data != null) {
                        getFuelVsDistanceWidget().value = Resource.Success(data)
                    } else {
                        getFuelVsDistanceWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getFuelVsDistanceWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getFuelVsDistanceWidget().value = Resource.Error(e)
            }
        }
    }


    fun getVehicleMode(): MutableLiveData<Resource<ObjectModeBean>> = fuelObjectMode

    /**
     * Posts fuel data to maintenanceWidget through getFuelSpeedWidget; getMaintenanceWidget and
     * getSpeedWidget read the same holder.
     */
    fun loadFuelWidget(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val api = getApiService()
                // Build request with required params
                val request = buildRequest(
                    Pair("user_id", getSession().userId),
                    Pair("from_date_time", DateUtils.format(calFrom)),
                    Pair("to_date_time", DateUtils.format(calTo)),
                    Pair("filter_type", filterType),
                    Pair("company_id", getCompanyId()),
                    Pair("branch_id", getBranchId()),
                    Pair("vehicle_id", getVehicleId())
                )
                // Call API
                val response = api.getFuelWidget(request)
                if (response.isSuccess()) {
                    val data = response.getData()
                    if (data != null) {
                        getFuelSpeedWidget().value = Resource.Success(data)
                    } else {
                        getFuelSpeedWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getFuelSpeedWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getFuelSpeedWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Posts idle data to idleWidget and is started by fetchFleetIdle. getFleetIdleWidget returns a
     * different holder, alertModeDataI.
     */
    fun loadIdleWidget(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val api = getApiService()
                val request = buildRequest(
                    Pair("user_id", getSession().userId),
                    Pair("from_date_time", DateUtils.format(calFrom)),
                    Pair("to_date_time", DateUtils.format(calTo)),
                    Pair("filter_type", filterType),
                    Pair("company_id", getCompanyId()),
                    Pair("branch_id", getBranchId()),
                    Pair("vehicle_id", getVehicleId())
                )
                val response = api.getIdleWidgetData(request)
                if (response.isSuccess()) {
                    val data = response.getData()
                    if (data != null) {
                        getIdleWidget().value = Resource.Success(data)
                    } else {
                        getIdleWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getIdleWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getIdleWidget().value = Resource.Error(e)
            }
        }
    }


    // Loads dashboard widget data for a date range and posts the results to the live data fields.


    fun getDashboardFleetUsage(): MutableLiveData<Resource<DashboardFleetUsageBean>> = fleetUsage

    /**
     * Returns alertsWidget, the same instance as getAlertsWidget, not the vehicleStatusWidget
     * field.
     */
    fun getVehicleStatusWidget(): MutableLiveData<Resource<WidgetBean>> = alertsWidget

    /**
     * Declared after its first use in the body of loadFuelVsDistanceWidget, which works because
     * method bodies run only after construction. getZoneOverSpeedWidget reads the
     * fuel-versus-distance result, while loadZoneOverSpeedWidgetData writes
     * digitalPortSummaryWidget.
     */
    private val vehicleWidget = MutableLiveData<Resource<WidgetBean>>()
    fun getZoneOverSpeedWidget(): MutableLiveData<Resource<WidgetBean>> = vehicleWidget


    /**
     * Filled by loadZoneOverSpeedWidgetData; getDigitalPortSummaryWidget and getWidgetG both
     * return it.
     */
    private val digitalPortSummaryWidget = MutableLiveData<Resource<WidgetBean>>()
    private val summaryWidget = MutableLiveData<Resource<WidgetBean>>()
    private val detailWidget = MutableLiveData<Resource<WidgetBean>>()
    private val userActivity = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * Returns userActivity, which loadInactiveDevices fills; getObjectModeG returns the same
     * instance.
     */
    fun getUserActivity(): MutableLiveData<Resource<ObjectModeBean>> = userActivity

    private val violationLogData = MutableLiveData<Resource<ObjectModeBean>>()
    private val webVsMobileUsersData = MutableLiveData<Resource<ObjectModeBean>>()
    private val workEfficiencyWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasEvents = MutableLiveData<Resource<AdasDmsEventItem>>()
    private val dmsEvents = MutableLiveData<Resource<AdasDmsEventItem>>()


    /**
     * Fetches the violation log with filter_type and posts it to fleetWorkloadMode through
     * getFleetWorkloadMode. The call goes through the service alias and the request builder.
     */
    fun loadViolationLogData(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val map = request(
                    "user_id" to session.getUserId(),
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "filter_type" to filterType,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = service.getViolationLogWidgetData(map)
                val data = if (response.isSuccess()) response.get() else null
                // An if/else statement with an assignment in each branch. Non-null data, which
                // needs a successful response, gives Success; anything else gives Error from
                // response.message().
                if (data != null) getFleetWorkloadMode().value =
                    Resource.Success(data) else getFleetWorkloadMode().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                e.printStackTrace()
                getFleetWorkloadMode().value = Resource.Error(e)
            }
        }
    }

    /**
     * Posts web-versus-mobile user data to _objectModeM through getWebVsMobileUsersWidget.
     */
    fun loadWebVsMobileUsersWidgetData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val map = request(
                    "user_id" to session.getUserId(),
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = service.getWebVsMobileUsersWidgetData(map)
                val data = if (response.isSuccess()) response.get() else null
                if (data != null) getWebVsMobileUsersWidget().value = Resource.Success(data) else getWebVsMobileUsersWidget().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                e.printStackTrace()
                getWebVsMobileUsersWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Takes no date range: the request holds only user_id and vehicle_ids. Example: with no setter
     * called, vehicle_ids is sent as the single string "0", and any company or branch selection is
     * not sent.
     */
    fun loadWorkEfficiencyWidgetData() {
        viewModelScope.launch {
            try {
                val map = request(
                    "user_id" to session.getUserId(),
                    "vehicle_ids" to getVehicleId()
                )
                val response = service.getWorkEfficiencyWidget(map)
                if (response.isSuccess()) {
                    // A successful response with a null body is reported as an Error carrying the
                    // server message, as in the other loaders.
                    response.get()?.let { getWorkEfficiencyWidget().value = Resource.Success(it) }
                        ?: run { getWorkEfficiencyWidget().value = Resource.Error(IllegalStateException(response.message())) }
                } else {
                    getWorkEfficiencyWidget().value =
                        Resource.Error(IllegalStateException(response.message()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getWorkEfficiencyWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Posts zone over-speed data to digitalPortSummaryWidget, not to the holder that
     * getZoneOverSpeedWidget returns.
     */
    fun loadZoneOverSpeedWidgetData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val map = request(
                    "user_id" to session.getUserId(),
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = service.getZoneOverSpeedWidget(map)
                val data = if (response.isSuccess()) response.get() else null
                if (data != null) getDigitalPortSummaryWidget().value =
                    Resource.Success(data) else getDigitalPortSummaryWidget().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                e.printStackTrace()
                getDigitalPortSummaryWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Posts zone over-stay data to alarmWidget through getDistanceWidget; fetchAlertWidget25
     * starts it.
     */
    fun loadZoneOverStayViolationWidgetData(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val map = request(
                    "user_id" to session.getUserId(),
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = service.getZoneOverStayViolationWidgetData(map)
                val data = if (response.isSuccess()) response.get() else null
                if (data != null) getDistanceWidget().value =
                    Resource.Success(data) else getDistanceWidget().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                e.printStackTrace()
                getDistanceWidget().value = Resource.Error(e)
            }
        }
    }


    // Dashboard view model. It holds the LiveData fields for the dashboard widgets
    // and the loaders that fetch the over-speed, POI over-stay, SMS log, SOC and SOS
    // widget data, plus the getters that expose those LiveData fields.


    private val alarmWidget2 = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Aliased as selectedObjectMode and returned by getSelectedObjectMode and getFleetIdleWidget;
     * loadScheduleReportStatus fills it.
     */
    private val alertModeDataI = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeQ = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * Returned by getAdasDmsEvent and filled by loadDmsEvents. It is separate from adasDmsEvent,
     * which holds the ADAS result.
     */
    private val adasDmsEvent2 = MutableLiveData<Resource<AdasDmsEventItem>>()

    /**
     * Fetches over-speed data and posts it to fuelWidget through getFuelWidget; fetchAlertWidget5
     * starts it.
     */
    fun loadOverSpeedWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val request = createRequest(
                    "user_id" to session.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = apiService.getOverSpeedWidgetData(request)
                if (response.isSuccess()) {
                    response.getData()?.let {
                        getFuelWidget().value = Resource.Success(it)
                    } ?: run {
                        getFuelWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getFuelWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getFuelWidget().value = Resource.Error(e)
            }
        }
    }

    fun getDistanceClassification(): MutableLiveData<Resource<DistanceClassificationBean>> {
        return distanceClassification
    }

    /**
     * Fetches address-book over-stay data and posts it to deviceHealthWidget through
     * getDeviceHealthWidget.
     */
    fun loadPOIOverStayWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val request = createRequest(
                    "user_id" to session.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = apiService.getAddressBookOverStayWidgetData(request)
                if (response.isSuccess()) {
                    response.getData()?.let {
                        getDeviceHealthWidget().value = Resource.Success(it)
                    } ?: run {
                        getDeviceHealthWidget().value =
                            Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getDeviceHealthWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getDeviceHealthWidget().value = Resource.Error(e)
            }
        }
    }

    fun getAdasDmsEvent(): MutableLiveData<Resource<AdasDmsEventItem>> {
        return adasDmsEvent2
    }

    /**
     * Sends filter_type and posts SMS log data to smsLogWidget through getObjectModeStatus;
     * getSmsLogWidget returns the same holder.
     */
    fun loadSMSLog(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val request = createRequest(
                    "user_id" to session.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "filter_type" to filterType,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = apiService.getSmsLogWidget(request)
                if (response.isSuccess()) {
                    response.getData()?.let {
                        getObjectModeStatus().value = Resource.Success(it)
                    } ?: run {
                        getObjectModeStatus().value =
                            Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getObjectModeStatus().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getObjectModeStatus().value = Resource.Error(e)
            }
        }
    }

    fun getDashboardWidget(): MutableLiveData<Resource<WidgetBean>> {
        return dashboardWidget
    }

    /**
     * Sends only company_id and vehicle_id, with no user id or dates, and posts the result to
     * dashboardSoc through getDashboardSoc.
     */
    fun loadSOCWidget() {
        viewModelScope.launch {
            try {
                // Example: after setVehicleId("7") with no company set, fetchSoc() builds a
                // request of company_id "0" and vehicle_id "7".
                val request = createRequest(
                    "company_id" to getCompanyId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = apiService.getSocStatus(request)
                if (response.isSuccess()) {
                    response.getData()?.let {
                        getDashboardSoc().value = Resource.Success(it)
                    } ?: run {
                        getDashboardSoc().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getDashboardSoc().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getDashboardSoc().value = Resource.Error(e)
            }
        }
    }

    fun getElockBatteryStatus(): MutableLiveData<Resource<ElockBatteryStatusBean>> {
        return elockBatteryStatus
    }

    /**
     * Posts SOS violation data to widgetUsage through getWidgetUsage; fetchAlertWidget23 starts
     * it.
     */
    fun loadSOSWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val request = createRequest(
                    "user_id" to session.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = apiService.getSosViolationWidgetData(request)
                if (response.isSuccess()) {
                    response.getData()?.let {
                        getWidgetUsage().value = Resource.Success(it)
                    } ?: run {
                        getWidgetUsage().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getWidgetUsage().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getWidgetUsage().value = Resource.Error(e)
            }
        }
    }

    fun getElockViolation(): MutableLiveData<Resource<ElockViolationBean>> {
        return elockViolation
    }


    // Dashboard widget loaders: each one fetches a widget's data
    // from the API in a coroutine and posts the result to its live data.

    private val fleetRenewalWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverWidget2 = MutableLiveData<Resource<WidgetBean>>()

    private val objectModeFilter = MutableLiveData<Resource<ObjectModeBean>>()

    private val deviceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val deviceHealthWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Returned by getObjectModeH and filled by loadApplicationUsage.
     */
    private val applicationUsage = MutableLiveData<Resource<ObjectModeBean>>()


    /**
     * Fetches application usage, builds the request inline as the call argument, and posts the
     * result to applicationUsage through getObjectModeH.
     */
    fun loadApplicationUsage(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val response = mobileApiService.getApplicationUsageWidgetData(buildRequest(
                    "user_id" to userSession.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                ))

                // One condition covers both failure cases: a failed response and a successful one
                // with null data both post Error with the server message. The !! relies on the
                // non-null check in this same condition.
                if (response.isSuccess() && response.data != null) {
                    getObjectModeH().setValue(Resource.Success(response.data!!))
                } else {
                    getObjectModeH().setValue(Resource.Error(IllegalStateException(response.message)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getObjectModeH().setValue(Resource.Error(e))
            }
        }
    }

    /**
     * Returns deviceWidget, which the non-stop-driving loader fills, not the SOC result.
     */
    fun getSocWidget() = deviceWidget


    /**
     * Fetches DMS events and posts them to adasDmsEvent2 through getAdasDmsEvent.
     */
    fun loadDmsEvents(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val response = mobileApiService.getDriverRatingDmsEvents(buildRequest(
                    "user_id" to userSession.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                ))

                if (response.isSuccess() && response.data != null) {
                    getAdasDmsEvent().setValue(Resource.Success(response.data!!))
                } else {
                    getAdasDmsEvent().setValue(Resource.Error(IllegalStateException(response.message)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getAdasDmsEvent().setValue(Resource.Error(e))
            }
        }
    }


    private val dataFrequency = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * Returns objectModeFilter, which getObjectModeData fills.
     */
    fun getVehicleStatus() = objectModeFilter


    fun loadWidgetData(filterPosition: Int, startDate: Calendar, endDate: Calendar, widgetIndex: Int) {
        // The expense loader is the coroutine body, so it runs in viewModelScope and is
        // cancelled when the view model is cleared.
        viewModelScope.launch {
            // The arguments are reordered for the callee. Example: loadWidgetData(2, from, to, 5)
            // calls loadDashboardExpenseWidget(5, from, to, 2), so the widget index comes first
            // and the filter position last.
            loadDashboardExpenseWidget(widgetIndex, startDate, endDate, filterPosition)
        }
    }

    fun getTripSummaryWidget() = objectTypeSummary


    /**
     * Sends filter_type and posts to dataFrequency through getObjectModeTrips; getDataFrequency
     * returns the same holder.
     */
    fun loadDataFrequency(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val response = mobileApiService.getDataFrequencyWidgetData(buildRequest(
                    "user_id" to userSession.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "filter_type" to filterType,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                ))
                if (response.isSuccess() && response.data != null) {
                    getObjectModeTrips().setValue(Resource.Success(response.data!!))
                } else {
                    getObjectModeTrips().setValue(Resource.Error(IllegalStateException(response.message)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getObjectModeTrips().setValue(Resource.Error(e))
            }
        }
    }


    /**
     * Posts to objectModeDetail through getObjectModeDetail, not to the devicesVsProject field.
     */
    fun loadDevicesVsProject(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val response = mobileApiService.getDevicesVsProjectWidgetData(buildRequest(
                    "user_id" to userSession.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                ))
                if (response.isSuccess() && response.data != null) {
                    getObjectModeDetail().setValue(Resource.Success(response.data!!))
                } else {
                    getObjectModeDetail().setValue(Resource.Error(IllegalStateException(response.message)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getObjectModeDetail().setValue(Resource.Error(e))
            }
        }
    }

    fun getDeviceHealthWidget() = deviceHealthWidget



    /**
     * Aliased as fleetStatusWidget, returned by getFleetStatusWidget and filled by
     * loadSeatBeltWidget. It is not the same holder as fifthWidget, which fifthWidget() returns.
     */
    private val fifthWidgetData = MutableLiveData<Resource<WidgetBean>>()


    /**
     * Returns booleanData, where saveUserDashboardDateFilter posts true or an error.
     */
    fun getLoadingState() = booleanData

    /**
     * Fetches faulty-device data and posts it to driverObjectMode through getDriverObjectMode.
     */
    fun loadFaultyDevice(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val req = createRequest(
                    "user_id" to userSession().userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val res = mobileApi().getFaultyDeviceWidgetData(req)
                // A brace-less if/else: the let and run chain is one expression, so the else below
                // pairs with this if. Success with data gives Success; success without data, or a
                // failure, gives Error with res.message.
                if (res.isSuccess)
                    res.data?.let { getDriverObjectMode().value = Resource.Success(it) }
                        ?: run { getDriverObjectMode().value = Resource.Error(IllegalStateException(res.message)) }
                else
                    getDriverObjectMode().value = Resource.Error(IllegalStateException(res.message))
            } catch (e: Exception) {
                e.printStackTrace()
                getDriverObjectMode().value = Resource.Error(e)
            }
        }
    }

    fun getMessage() = message

    /**
     * Takes no date range and sends only user_id and the stored ids. The result goes to
     * driverWidget through getDriverWidget.
     */
    fun loadFleetMaintenance() {
        viewModelScope.launch {
            try {
                val req = createRequest(
                    "user_id" to userSession().userId,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val res = mobileApi().getFleetMaintenanceReminderWidgetData(req)
                if (res.isSuccess)
                    res.data?.let { getDriverWidget().value = Resource.Success(it) }
                        ?: run { getDriverWidget().value = Resource.Error(IllegalStateException(res.message)) }
                else
                    getDriverWidget().value = Resource.Error(IllegalStateException(res.message))
            } catch (e: Exception) {
                e.printStackTrace()
                getDriverWidget().value = Resource.Error(e)
            }
        }
    }

    fun getSelectedObjectMode() = alertModeDataI

    /**
     * Posts renewal reminders to summaryWidget through getWidgetSummary. fleetRenewalWidget, which
     * getFleetRenewalWidget returns, is filled by loadStayInZoneWidget instead.
     */
    fun loadFleetRenewal() {
        viewModelScope.launch {
            try {
                val req = createRequest(
                    "user_id" to userSession().userId,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val res = mobileApi().getFleetRenewalReminderWidgetData(req)
                if (res.isSuccess)
                    res.data?.let { getWidgetSummary().value = Resource.Success(it) }
                        ?: run { getWidgetSummary().value = Resource.Error(IllegalStateException(res.message)) }
                else
                    getWidgetSummary().value = Resource.Error(IllegalStateException(res.message))
            } catch (e: Exception) {
                e.printStackTrace()
                getWidgetSummary().value = Resource.Error(e)
            }
        }
    }

    fun getFleetStatusWidget() = fifthWidgetData

    /**
     * Fetches fleet status with user_id and the stored ids and posts the result to
     * dashboardStatus.
     */
    fun loadFleetStatus() {
        viewModelScope.launch {
            // Logs the event once per call, before the request is built and whatever the outcome
            // of the request.
            Tracker.logEvent("getFleetStatusWidgetData")
            try {
                val req = createRequest(
                    "user_id" to userSession().userId,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val res = mobileApi().getFleetStatusWidgetData(req)
                if (res.isSuccess)
                    res.data?.let { getDashboardStatus().value = Resource.Success(it) }
                        ?: run { getDashboardStatus().value = Resource.Error(IllegalStateException(res.message)) }
                else
                    getDashboardStatus().value = Resource.Error(IllegalStateException(res.message))
            } catch (e: Exception) {
                e.printStackTrace()
                getDashboardStatus().value = Resource.Error(e)
            }
        }
    }

    /**
     * Returns alarmWidget2, which loadStayAwayZoneWidget fills through its alias
     * fleetMaintenanceWidget.
     */
    fun getFleetMaintenanceWidget() = alarmWidget2


    /**
     * Sends filter_type and posts to fleetUsage through getDashboardFleetUsage; fetchFleetUsage
     * delegates here.
     */
    fun loadFleetUsages(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val req = createRequest(
                    "user_id" to userSession().userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "filter_type" to filterType,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val res = mobileApi().getFleetUsagesWidgetData(req)
                if (res.isSuccess)
                    res.data?.let { getDashboardFleetUsage().value = Resource.Success(it) }
                        ?: run { getDashboardFleetUsage().value = Resource.Error(IllegalStateException(res.message)) }
                else
                    getDashboardFleetUsage().value = Resource.Error(IllegalStateException(res.message))
            } catch (e: Exception) {
                e.printStackTrace()
                getDashboardFleetUsage().value = Resource.Error(e)
            }
        }
    }

        /**
         * Returns fleetRenewalWidget, which loadStayInZoneWidget fills.
         */
        fun getFleetRenewalWidget() = fleetRenewalWidget


    // Part of the DashboardViewModel class: it loads the schedule report status, seat belt,
    // stay-away zone, stay-in zone and temperature widgets.
    // Members used here and declared in other parts of the class:
    //   val branchId: String
    //   val companyId: String
    //   val vehicleId: String
    //   val selectedObjectMode: MutableLiveData<Resource<ObjectModeBean>>
    //   val fleetStatusWidget: MutableLiveData<Resource<WidgetBean>>
    //   val fleetMaintenanceWidget: MutableLiveData<Resource<WidgetBean>>
    //   val fleetRenewalWidget: MutableLiveData<Resource<WidgetBean>>
    //   val fuelDistanceWidget: MutableLiveData<Resource<WidgetBean>>


    private val seatBeltWidget = MutableLiveData<Resource<WidgetBean>>()

    private val stayAwayZoneWidget = MutableLiveData<Resource<WidgetBean>>()

    private val stayInZoneWidget = MutableLiveData<Resource<WidgetBean>>()

    private val temperatureWidget = MutableLiveData<Resource<WidgetBean>>()

    private val primaryWidget = MutableLiveData<Resource<WidgetBean>>()

    private val secondaryWidget = MutableLiveData<Resource<WidgetBean>>()

    private val primaryObjectMode = MutableLiveData<Resource<ObjectModeBean>>()

    private val secondaryObjectMode = MutableLiveData<Resource<ObjectModeBean>>()

    private val statusFlag = MutableLiveData<Resource<Boolean>>()


    /**
     * Fetches schedule report status with no date range and posts it to selectedObjectMode, which
     * is alertModeDataI. getScheduleReportStatus returns emailLog, so observers of that getter
     * receive the results of loadEmailLog, not these.
     */
    fun loadScheduleReportStatus() {
        viewModelScope.launch {
            try {
                // Inside launch, the unqualified this is the coroutine scope, so
                // this@DashboardViewModel names the view model's own id fields explicitly. The
                // values are the same strings the getters return.
                val params = createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "company_id" to this@DashboardViewModel.companyId,
                    "branch_id" to this@DashboardViewModel.branchId,
                    "vehicle_id" to this@DashboardViewModel.vehicleId
                )
                val response = getApiService().getScheduleReportStatusWidget(params)
                if (response.isSuccess()) {
                    val data = response.data
                    if (data != null) {
                        selectedObjectMode.value = Resource.Success(data)
                    } else {
                        selectedObjectMode.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    selectedObjectMode.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                selectedObjectMode.value = Resource.Error(e)
            }
        }
    }

    private val objectModeB = MutableLiveData<Resource<ObjectModeBean>>()
    fun getObjectModeB() = objectModeB


    /**
     * Formats both ends of the range first, then sends them with the stored ids, and posts the
     * result to fleetStatusWidget.
     */
    fun loadSeatBeltWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val fromDateTime = DateUtils.formatDateTime(calFrom)
                val toDateTime = DateUtils.formatDateTime(calTo)

                val params = createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "from_date_time" to fromDateTime,
                    "to_date_time" to toDateTime,
                    "company_id" to this@DashboardViewModel.companyId,
                    "branch_id" to this@DashboardViewModel.branchId,
                    "vehicle_id" to this@DashboardViewModel.vehicleId
                )
                val response = getApiService().getSeatBeltViolationWidgetData(params)
                if (response.isSuccess()) {
                    val data = response.data
                    if (data != null) {
                        // fleetStatusWidget is declared near the end of the class but is already
                        // set when this runs, because coroutine bodies execute after construction.
                        // It refers to fifthWidgetData.
                        fleetStatusWidget.value = Resource.Success(data)
                    } else {
                        fleetStatusWidget.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    fleetStatusWidget.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fleetStatusWidget.value = Resource.Error(e)
            }
        }
    }


    private val driverObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    fun getDriverObjectMode() = driverObjectMode

    /**
     * Same structure as loadSeatBeltWidget; it posts to fleetMaintenanceWidget, the alias of
     * alarmWidget2.
     */
    fun loadStayAwayZoneWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val fromDateTime = DateUtils.formatDateTime(calFrom)
                val toDateTime = DateUtils.formatDateTime(calTo)

                val params = createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "from_date_time" to fromDateTime,
                    "to_date_time" to toDateTime,
                    "company_id" to this@DashboardViewModel.companyId,
                    "branch_id" to this@DashboardViewModel.branchId,
                    "vehicle_id" to this@DashboardViewModel.vehicleId
                )
                val response = getApiService().getStayAwayZoneWidgetData(params)
                if (response.isSuccess()) {
                    val data = response.data
                    if (data != null) {
                        fleetMaintenanceWidget.value = Resource.Success(data)
                    } else {
                        fleetMaintenanceWidget.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    fleetMaintenanceWidget.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fleetMaintenanceWidget.value = Resource.Error(e)
            }
        }
    }

    /**
     * Returns alarmWidget, which the zone over-stay loader fills.
     */
    fun getDistanceWidget() = alarmWidget

    /**
     * Posts to fleetRenewalWidget, writing the field itself rather than an alias.
     */
    fun loadStayInZoneWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val fromDateTime = DateUtils.formatDateTime(calFrom)
                val toDateTime = DateUtils.formatDateTime(calTo)

                val params = createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "from_date_time" to fromDateTime,
                    "to_date_time" to toDateTime,
                    "company_id" to this@DashboardViewModel.companyId,
                    "branch_id" to this@DashboardViewModel.branchId,
                    "vehicle_id" to this@DashboardViewModel.vehicleId
                )
                val response = getApiService().getStayInZoneWidgetData(params)
                if (response.isSuccess()) {
                    val data = response.data
                    if (data != null) {
                        fleetRenewalWidget.value = Resource.Success(data)
                    } else {
                        fleetRenewalWidget.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    fleetRenewalWidget.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fleetRenewalWidget.value = Resource.Error(e)
            }
        }
    }

    fun getAlertObjectMode() = alertModeData


    /**
     * Posts temperature data to fuelDistanceWidget, the alias of _zoneOverSpeedWidget, which is
     * read through getFuelDistanceWidget.
     */
    fun loadTemperatureWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val fromDateTime = DateUtils.formatDateTime(calFrom)
                val toDateTime = DateUtils.formatDateTime(calTo)

                val params = createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "from_date_time" to fromDateTime,
                    "to_date_time" to toDateTime,
                    "company_id" to this@DashboardViewModel.companyId,
                    "branch_id" to this@DashboardViewModel.branchId,
                    "vehicle_id" to this@DashboardViewModel.vehicleId
                )
                val response = getApiService().getTemperatureWidget(params)
                if (response.isSuccess()) {
                    val data = response.data
                    if (data != null) {
                        fuelDistanceWidget.value = Resource.Success(data)
                    } else {
                        fuelDistanceWidget.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    fuelDistanceWidget.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fuelDistanceWidget.value = Resource.Error(e)
            }
        }
    }

    /**
     * Returns maintenanceWidget, the holder that loadFuelWidget fills.
     */
    fun getSpeedWidget() = maintenanceWidget


    // Holds the widget loaders for distance classification, driver behaviour, electronic lock
    // battery status, electronic lock violation and email log, along with some of the getters
    // that expose live data. Members used here but declared elsewhere in the class:
    // fun distanceClassification(): MutableLiveData<Resource<DistanceClassificationBean>>
    // fun dashboardWidget(): MutableLiveData<Resource<WidgetBean>>
    // fun elockBatteryStatus(): MutableLiveData<Resource<ElockBatteryStatusBean>>
    // fun elockViolation(): MutableLiveData<Resource<ElockViolationBean>>
    // fun emailLog(): MutableLiveData<Resource<ObjectModeBean>>
    // val companyId: String
    // val branchId: String
    // val vehicleId: String

    private val distanceClassificationData = MutableLiveData<Resource<DistanceClassificationBean>>()
    private val ninthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val sixthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val seventhObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val eighthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val ninthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val tenthWidget = MutableLiveData<Resource<WidgetBean>>()

    /**
     * Sends filter_type and posts to distanceClassification through the private forwarding
     * function; observers read the result with getDistanceClassification.
     */
    fun loadDistanceClassification(
            filterType: Int,
            calFrom: Calendar,
            calTo: Calendar
    ) {
        viewModelScope.launch {
            try {
                val response = mobileApi().getDistanceClassificationWidgetData(
                        request(
                                "user_id" to userSession().userId,
                                "from_date_time" to DateUtils.formatDateTime(calFrom),
                                "to_date_time" to DateUtils.formatDateTime(calTo),
                                "filter_type" to filterType,
                                "company_id" to companyId,
                                "branch_id" to branchId,
                                "vehicle_id" to vehicleId,
                        )
                )

                // isSuccess is read here as a property. Success without data and a failure both
                // post Error with response.message.
                if (response.isSuccess) {
                    val result = response.data
                    if (result != null) {
                        distanceClassification().value = Resource.Success(result)
                    } else {
                        distanceClassification().value =
                                Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    distanceClassification().value =
                            Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                distanceClassification().value = Resource.Error(e)
            }
        }
    }

    /**
     * Returns fifthWidget, not fifthWidgetData.
     */
    fun fifthWidget(): MutableLiveData<Resource<WidgetBean>> = fifthWidget

    /**
     * Posts driver behaviour data to dashboardWidget through the private dashboardWidget()
     * forwarder.
     */
    fun loadDriverBehaviorWidget(
            filterType: Int,
            calFrom: Calendar,
            calTo: Calendar
    ) {
        viewModelScope.launch {
            try {

                val response = mobileApi().getDriverBehaviorWidgetData(
                        request(
                                "user_id" to userSession().userId,
                                "from_date_time" to DateUtils.formatDateTime(calFrom),
                                "to_date_time" to DateUtils.formatDateTime(calTo),
                                "filter_type" to filterType,
                                "company_id" to companyId,
                                "branch_id" to branchId,
                                "vehicle_id" to vehicleId
                        )
                )

                if (response.isSuccess) {
                    val result = response.data
                    if (result != null) {
                        dashboardWidget().value = Resource.Success(result)
                    } else {
                        dashboardWidget().value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    dashboardWidget().value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                dashboardWidget().value = Resource.Error(e)
            }
        }
    }

    fun secondObjectMode(): MutableLiveData<Resource<ObjectModeBean>> = secondObjectMode

    /**
     * Takes no date range; it sends user_id and the stored ids and posts the result to
     * elockBatteryStatus.
     */
    fun loadElockBatteryStatusWidget() {
        viewModelScope.launch {
            try {
                val response = mobileApi().getElockBatteryStatus(
                        request(
                                "user_id" to userSession().userId,
                                "company_id" to companyId,
                                "branch_id" to branchId,
                                "vehicle_id" to vehicleId
                        )
                )

                if (response.isSuccess) {
                    val result = response.data
                    if (result != null) {
                        elockBatteryStatus().value = Resource.Success(result)
                    } else {
                        elockBatteryStatus().value =
                            Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    elockBatteryStatus().value =
                        Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                elockBatteryStatus().value = Resource.Error(e)
            }
        }
    }

    fun dashboardSoc(): MutableLiveData<Resource<DashboardSOCBean>> = dashboardSoc

    /**
     * Sends filter_type and the date range, and posts the result to elockViolation.
     */
    fun loadElockViolationWidget(
            filterType: Int,
            calFrom: Calendar,
            calTo: Calendar
    ) {
        viewModelScope.launch {
            try {

                val response = mobileApi().getElockViolation(
                        request(
                                "user_id" to userSession().userId,
                                "from_date_time" to DateUtils.formatDateTime(calFrom),
                                "to_date_time" to DateUtils.formatDateTime(calTo),
                                "filter_type" to filterType,
                                "company_id" to companyId,
                                "branch_id" to branchId,
                                "vehicle_id" to vehicleId
                        )
                )

                if (response.isSuccess) {
                    val result = response.data
                    if (result != null) {
                        elockViolation().value = Resource.Success(result)
                    } else {
                        elockViolation().value =
                            Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    elockViolation().value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                elockViolation().value = Resource.Error(e)
            }
        }
    }

    fun ninthWidget(): MutableLiveData<Resource<WidgetBean>> = ninthWidget

    /**
     * Posts email log data to emailLog through the private emailLog() function;
     * getScheduleReportStatus is the public getter for that holder.
     */
    fun loadEmailLog(
            filterType: Int,
            calFrom: Calendar,
            calTo: Calendar
    ) {
        viewModelScope.launch {
            try {

                val response = mobileApi().getEmailLogWidgetData(
                        request(
                                "user_id" to userSession().userId,
                                "from_date_time" to DateUtils.formatDateTime(calFrom),
                                "to_date_time" to DateUtils.formatDateTime(calTo),
                                "filter_type" to filterType,
                                "company_id" to companyId,
                                "branch_id" to branchId,
                                "vehicle_id" to vehicleId
                        )
                )

                if (response.isSuccess) {
                    val result = response.data
                    if (result != null) {
                        emailLog().value = Resource.Success(result)
                    } else {
                        emailLog().value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    emailLog().value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emailLog().value = Resource.Error(e)
            }
        }
    }

    // LiveData the loaders above write under these names: the same holders as the getters return.
    private val selectedObjectMode = alertModeDataI
    /**
     * These aliases copy a reference once, during construction, in declaration order. Each target
     * is declared above its alias, so when the alias initializer runs the target already exists,
     * and both names point to one instance.
     */
    private val fleetStatusWidget = fifthWidgetData
    private val fleetMaintenanceWidget = alarmWidget2
    private val fuelDistanceWidget = _zoneOverSpeedWidget
    private val adasDmsEventsPrimary = adasDmsEvent
    /**
     * Two names for booleanData. saveUserDashboardDateFilter writes dateFilterSaved on success or
     * failure and dashboardWidgetData on a thrown error, and both reach the holder that
     * getLoadingState returns.
     */
    private val dateFilterSaved = booleanData
    private val dashboardWidgetData = booleanData
    /**
     * A fresh holder, unlike the aliases above; getAcMissUsedWidgetData fills it and
     * getObjectModeSecondary returns it.
     */
    private val acMisUsedWidgetData = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Receives every outcome of saveUserFeedBack; Success holds the server message or an empty
     * string.
     */
    private val feedbackResult = MutableLiveData<Resource<String>>()
    private val roadWidget = MutableLiveData<Resource<WidgetBean>>()
    private val engineWidget = MutableLiveData<Resource<WidgetBean>>()
    private val smsLogWidget = MutableLiveData<Resource<ObjectModeBean>>()
    /**
     * Backs both the private emailLog() and the public getScheduleReportStatus.
     */
    private val emailLog = MutableLiveData<Resource<ObjectModeBean>>()
    private val widgetUsage = MutableLiveData<Resource<WidgetBean>>()
    private val objectModeSummary = MutableLiveData<Resource<ObjectModeBean>>()
    private val averageDriveTimeWidget = MutableLiveData<Resource<WidgetBean>>()

    // One getter per widget, under the names its loader writes and its dashboard observer reads.
    fun getRoadWidget() = roadWidget
    fun getEngineWidget() = engineWidget
    /**
     * getObjectModeStatus and getSmsLogWidget return the same holder, so the results of loadSMSLog
     * reach observers of either.
     */
    fun getObjectModeStatus() = smsLogWidget
    fun getSmsLogWidget() = smsLogWidget
    /**
     * A property and a function can share the name emailLog because Kotlin tells them apart by
     * call syntax. The function only returns the property.
     */
    private fun emailLog() = emailLog
    fun getScheduleReportStatus() = emailLog
    fun getWidgetUsage() = widgetUsage
    fun getObjectModeSecondary() = acMisUsedWidgetData
    fun getObjectModeH() = applicationUsage
    fun getObjectModeTrips() = dataFrequency
    fun getDataFrequency() = dataFrequency
    fun getWidgetSummary() = summaryWidget
    /**
     * Two getters, one holder: loadFleetWorkloadWidget writes through the first, and observers can
     * attach through either.
     */
    fun getFleetWorkloadVehicleWidget() = _fleetWorkloadMode
    fun getWidgetWorkload() = _fleetWorkloadMode
    fun getFuelSpeedWidget() = maintenanceWidget
    fun getFuelVsDistanceWidget() = vehicleWidget
    fun getWebVsMobileUsersWidget() = _objectModeM
    fun getWorkEfficiencyWidget() = workEfficiencyWidget
    fun getWidgetX() = workEfficiencyWidget
    fun getDigitalPortSummaryWidget() = digitalPortSummaryWidget
    fun getWidgetG() = digitalPortSummaryWidget
    fun getObjectModeG() = userActivity
    /**
     * Returns alertModeDataI, the holder loadScheduleReportStatus fills, not idleWidget.
     */
    fun getFleetIdleWidget() = alertModeDataI
    fun getSecondaryWidgetW() = fuelObjectMode
    fun getFixedWidget() = alertModeData
    fun getObjectModeSummary() = objectModeSummary
    fun getDashboardSoc() = dashboardSoc
    /** Average drive time; no loader fills it yet. */
    fun getObjectModeSummaryWidget() = averageDriveTimeWidget
    /**
     * Returns the stored vehicle id string, so the selected filter is whatever setVehicleId last
     * set.
     */
    fun getSelectedFilter() = getVehicleId()
    /**
     * These private forwarders let the loaders above write through short names; each returns the
     * same holder as its public getter.
     */
    private fun distanceClassification() = getDistanceClassification()
    private fun dashboardWidget() = getDashboardWidget()
    private fun elockBatteryStatus() = getElockBatteryStatus()
    private fun elockViolation() = getElockViolation()

    // The dashboard's names for the loaders above.
    fun fetchFleetUsage(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadFleetUsages(filterType, calFrom, calTo)
    /**
     * Each fetch forwards its arguments unchanged to one loader and returns what the loader
     * returns. That is Unit, since every loader only launches a coroutine and returns.
     */
    fun fetchJobInformation(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadJobWidget(filterType, calFrom, calTo)
    fun fetchFleetIdle(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadIdleWidget(filterType, calFrom, calTo)
    fun fetchFleetFuel(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadFuelWidget(filterType, calFrom, calTo)
    fun fetchFleetWorkLoad(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadFleetWorkloadWidget(filterType, calFrom, calTo)
    fun fetchDistanceClassification(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadDistanceClassification(filterType, calFrom, calTo)
    fun fetchMoreDormeRa(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadMoreDormeRa(filterType, calFrom, calTo)
    /**
     * fetchMoreVehicleAlert and loadMoreVehicleAlertData both start getMoreVehicleAlertData, so
     * either name fills engineWidget.
     */
    fun fetchMoreVehicleAlert(filterType: Int, calFrom: Calendar, calTo: Calendar) = getMoreVehicleAlertData(filterType, calFrom, calTo)
    fun fetchDriverBehaviour(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadDriverBehaviorWidget(filterType, calFrom, calTo)
    fun fetchFuelVsDistance(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadFuelVsDistanceWidget(filterType, calFrom, calTo)
    fun fetchElockViolation(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadElockViolationWidget(filterType, calFrom, calTo)
    fun fetchSmsLog(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadSMSLog(filterType, calFrom, calTo)
    fun fetchEmailLog(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadEmailLog(filterType, calFrom, calTo)
    fun fetchViolationLog(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadViolationLogData(filterType, calFrom, calTo)
    fun fetchDataFrequency(filterType: Int, calFrom: Calendar, calTo: Calendar) = loadDataFrequency(filterType, calFrom, calTo)
    fun fetchModelWiseDevice(calFrom: Calendar, calTo: Calendar) = loadModelWiseDeviceWidget(calFrom, calTo)
    fun fetchObjectType(calFrom: Calendar, calTo: Calendar) = getObjectTypeWidgetData(calFrom, calTo)
    fun fetchWebMobileUsage(calFrom: Calendar, calTo: Calendar) = loadWebVsMobileUsersWidgetData(calFrom, calTo)
    fun fetchApplicationUsage(calFrom: Calendar, calTo: Calendar) = loadApplicationUsage(calFrom, calTo)
    fun fetchDeviceVsProject(calFrom: Calendar, calTo: Calendar) = loadDevicesVsProject(calFrom, calTo)
    fun fetchDmsEvents(calFrom: Calendar, calTo: Calendar) = loadDmsEvents(calFrom, calTo)
    fun fetchAdasEvents(calFrom: Calendar, calTo: Calendar) = getAdasEventWidgetData(calFrom, calTo)
    fun fetchInactiveDevices(calFrom: Calendar, calTo: Calendar) = loadInactiveDevices(calFrom, calTo)
    fun fetchFaultyDevices(calFrom: Calendar, calTo: Calendar) = loadFaultyDevice(calFrom, calTo)
    /**
     * The numbered fetches map to loaders by name only: fetchAlertWidget5 runs
     * loadOverSpeedWidget, fetchAlertWidget9 runs loadTemperatureWidget, and so on. The number
     * itself is never sent in any request.
     */
    fun fetchAlertWidget5(calFrom: Calendar, calTo: Calendar) = loadOverSpeedWidget(calFrom, calTo)
    fun fetchAlertWidget6(calFrom: Calendar, calTo: Calendar) = loadSeatBeltWidget(calFrom, calTo)
    fun fetchAlertWidget7(calFrom: Calendar, calTo: Calendar) = loadStayAwayZoneWidget(calFrom, calTo)
    fun fetchAlertWidget8(calFrom: Calendar, calTo: Calendar) = loadStayInZoneWidget(calFrom, calTo)
    fun fetchAlertWidget9(calFrom: Calendar, calTo: Calendar) = loadTemperatureWidget(calFrom, calTo)
    fun fetchAlertWidget10(calFrom: Calendar, calTo: Calendar) = loadPOIOverStayWidget(calFrom, calTo)
    fun fetchAlertWidget21(calFrom: Calendar, calTo: Calendar) = getNightDrivingData(calFrom, calTo)
    fun fetchAlertWidget22(calFrom: Calendar, calTo: Calendar) = getNonStopDrivingWidgetData(calFrom, calTo)
    fun fetchAlertWidget23(calFrom: Calendar, calTo: Calendar) = loadSOSWidget(calFrom, calTo)
    fun fetchAlertWidget24(calFrom: Calendar, calTo: Calendar) = loadZoneOverSpeedWidgetData(calFrom, calTo)
    fun fetchAlertWidget25(calFrom: Calendar, calTo: Calendar) = loadZoneOverStayViolationWidgetData(calFrom, calTo)
    fun fetchAlertWidget26(calFrom: Calendar, calTo: Calendar) = getAcMissUsedWidgetData(calFrom, calTo)
    /**
     * The parameterless fetches start loaders that send no date range; each request holds only
     * some of the user id and the stored ids.
     */
    fun fetchObjectMode() = getObjectModeData()
    fun fetchSoc() = loadSOCWidget()
    fun fetchWorkEfficiency() = loadWorkEfficiencyWidgetData()
    fun fetchActiveCyviLix() = getActiveCyviLixWidgetData()
    fun fetchElockBatteryStatus() = loadElockBatteryStatusWidget()
    fun fetchReminderWidget11() = loadFleetMaintenance()
    fun fetchReminderWidget12() = loadFleetRenewal()
    fun fetchScheduleReportStatus() = loadScheduleReportStatus()
    /**
     * Passes its arguments through in the same order, so filterType lands in the filterPosition
     * slot of loadWidgetData and widgetIndex stays last.
     */
    fun fetchExpenseData(filterType: Int, calFrom: Calendar, calTo: Calendar, widgetIndex: Int) =
        loadWidgetData(filterType, calFrom, calTo, widgetIndex)
    /**
     * Same target as fetchMoreVehicleAlert. The parameters are named differently but passed in the
     * same order.
     */
    fun loadMoreVehicleAlertData(filterPosition: Int, startDate: Calendar, endDate: Calendar) =
        getMoreVehicleAlertData(filterPosition, startDate, endDate)

    // Names the loaders above use for the base's service, session and request builder.
    private val mobileApiService get() = apiService
    /**
     * Because mobileApiService has a custom getter, it gets a JVM getter named
     * getMobileApiService, which would clash with this function. JvmName gives the function
     * another JVM name, while Kotlin callers still write getMobileApiService().
     */
    @JvmName("mobileApiServiceOf") private fun getMobileApiService() = apiService
    /**
     * service and userSession have getters and no backing field, so each use re-reads apiService
     * or session from the base instead of caching the first value.
     */
    private val service get() = apiService
    private val userSession get() = session
}

/**
 * File-private extensions let the loaders call getApiService() and getSession() on the view model.
 * They return the same apiService and session as the member aliases above.
 */
private fun DashboardViewModel.getApiService() = apiService
private fun DashboardViewModel.getSession() = session
/**
 * Let AppPreferences values be read as getUserId() and getProjectId(). If AppPreferences declares
 * a member with the same name, Kotlin calls that member instead.
 */
private fun AppPreferences.getUserId() = userId
private fun AppPreferences.getProjectId() = projectId
/**
 * getData() and get() return the same field, as do getMessage() and message() below, so loaders
 * written with either spelling read the same values. A member of ApiResponse with the same name
 * and parameters would take precedence over these extensions.
 */
private fun <T> ApiResponse<T>.getData(): T? = data
private fun <T> ApiResponse<T>.get(): T? = data
private fun ApiResponse<*>.getMessage(): String? = message
private fun ApiResponse<*>.message(): String? = message
/**
 * format is only another name for formatDateTime, so loaders that call DateUtils.format and those
 * that call DateUtils.formatDateTime send identical date strings for the same Calendar.
 */
private fun DateUtils.format(calendar: Calendar) = formatDateTime(calendar)
