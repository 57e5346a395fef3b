package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.map.BaseViewModel
import app.map.Resource

import app.utils.DateUtils

import kotlinx.coroutines.launch

import java.util.Calendar

import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean

/**
 * Each dashboard widget has its own LiveData, so each card can be loaded, fail or refresh
 * independently of the others. Every loader follows the same pattern: build params, call the
 * service, then post Success or Error.
 */
class DashboardViewModel : BaseViewModel() {

    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
    private val alertsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val acMissUsedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val fuelWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alarmWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasEventWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget = MutableLiveData<Resource<WidgetBean>>()
    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget2 = MutableLiveData<Resource<WidgetBean>>()
    private val dmsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget3 = MutableLiveData<Resource<WidgetBean>>()
    private val fleetWorkloadMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeAlerts = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeDetails = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeHistory = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeDetails = MutableLiveData<Resource<ObjectModeBean>>()
    private val devicesVsProject = MutableLiveData<Resource<WidgetBean>>()
    private val booleanData = MutableLiveData<Resource<Boolean>>()
    private val zoneOverSpeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val iSpeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val acTimeUsedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val idleTimeWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topStoppagesWidget = MutableLiveData<Resource<WidgetBean>>()
    private val speedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val distanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val totalManeuverWidget = MutableLiveData<Resource<ObjectModeBean>>()
    private val dailyTopManeuverWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topZoneWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topSpeedExcursionWidget = MutableLiveData<Resource<WidgetBean>>()
    private val vehicleStatusWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverBehaviorWidget = MutableLiveData<Resource<WidgetBean>>()
    private val speedExcursionTrendChartWidget = MutableLiveData<Resource<WidgetBean>>()
    private val topBusWidget = MutableLiveData<Resource<WidgetBean>>()
    private val mostEventsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val engineRunningWidget = MutableLiveData<Resource<WidgetBean>>()
    private val energySourceUsageTimeWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertModeData = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeData1 = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeData2 = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertObjectCounter = MutableLiveData<Resource<ObjectModeBean>>()
    private val overSpeedGallery = MutableLiveData<Resource<ObjectModeBean>>()
    private val ignitionOnTopVehicle = MutableLiveData<Resource<ObjectModeBean>>()


    /**
     * The ids stay "0" until a setter is called, and that "0" is sent unchanged in every request
     * that includes company, branch or vehicle.
     */
    private var companyId = "0"
    private var branchId = "0"
    private var vehicleId = "0"

    companion object

    /**
     * These getters return the MutableLiveData itself, so callers can also set values on it, not
     * just observe it.
     */
    fun getDashboardStatus(): MutableLiveData<Resource<DashboardStatusBean>> = dashboardStatus
    fun getFleetUsage(): MutableLiveData<Resource<DashboardFleetUsageBean>> = fleetUsage
    fun getAlertsWidget(): MutableLiveData<Resource<WidgetBean>> = alertsWidget
    fun getAcMissUsedWidget(): MutableLiveData<Resource<WidgetBean>> = acMissUsedWidget
    fun getFuelWidget(): MutableLiveData<Resource<WidgetBean>> = fuelWidget
    fun getAlarmWidget(): MutableLiveData<Resource<WidgetBean>> = alarmWidget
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
    fun getObjectModeDetails(): MutableLiveData<Resource<ObjectModeBean>> = objectModeDetails
    fun getObjectModeWithAlerts(): MutableLiveData<Resource<ObjectModeBean>> {
        return objectModeAlerts
    }
    fun getObjectModeHistory(): MutableLiveData<Resource<ObjectModeBean>> = objectModeHistory
    fun getTemperatureWidget(): MutableLiveData<Resource<WidgetBean>> {
        return devicesVsProject
    }

    /**
     * This only stores the id. Nothing is re-fetched, so call the widget loaders again for the new
     * filter to take effect.
     */
    fun setBranchId(branchId: String) {
        this.branchId = branchId
    }


    fun setCompanyId(companyId: String) {
        this.companyId = companyId
    }

    fun setVehicleId(vehicleId: String) {
        this.vehicleId = vehicleId
    }

    fun getActiveCyviLixWidgetData() {
        viewModelScope.launch {
            try {

                // The ids are read when this map is built, so a setter called after the request
                // starts does not affect the result.
                val params = buildRequest(
                    "user_id" to session.getUserId(),
                    "company_id" to companyId,
                    "branch_id" to branchId,
                    "vehicle_id" to vehicleId,
                )

                val apiResponse = mobileApiService.getElockActiveStatus(params)
                // There are two failure paths and both post Error with the server message: a
                // response marked unsuccessful, and a successful response with no data. The
                // message may be null, which gives an IllegalStateException with no text.
                if (apiResponse.isSuccess) {
                    val data = apiResponse.data
                    if (data != null) {
                        // viewModelScope runs on the main dispatcher, so assigning value directly
                        // is allowed here without postValue.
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
     * The range is sent as two formatted strings. The Calendars are not checked, so a from date
     * after the to date goes to the server as given.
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
                // The result lands in adasDmsEventsPrimary. The adasEventWidget behind
                // getAdasEventWidge is not updated by this call.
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
                // The result is posted only to acMisUsedWidgetData. The acMissUsedWidget returned
                // by getAcMissUsedWidget is not written by this method.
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
     * Only the widget id, the range and the filter type are sent here, with no user, company,
     * branch or vehicle id, unlike the widget loaders.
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
                    // Success is recorded as true alone, and any data in the response is ignored.
                    dateFilterSaved.value = Resource.Success(true)
                } else {
                    dateFilterSaved.value = Resource.Error(IllegalStateException(apiResponse.message))
                }
            } catch (e: kotlin.Exception) {
                e.printStackTrace()
                dashboardWidgetData.value = Resource.Error(e)
            }
        }
    }

    fun saveUserFeedBack(
        rating: Int,
        screenId: Int,
        comment: String,
        feedBackFor: String,
        features: String
    ) {
        viewModelScope.launch {
            try {
                // Project and user ids come from the session, while company, branch and vehicle
                // come from the setters, with "0" when unset.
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
                    // A null message becomes an empty string, so observers of a successful result
                    // always get a non-null text.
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
}
