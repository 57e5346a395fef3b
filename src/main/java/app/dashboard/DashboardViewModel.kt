package app.dashboard

import androidx.lifecycle.MutableLiveData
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

/**
 * Loads dashboard widget data and exposes each result as a Resource in LiveData. Each load
 * launches in viewModelScope, so in-flight requests are cancelled when the ViewModel is cleared.
 */
class DashboardViewModel : BaseViewModel() {
    companion object

    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
    private val vehicleStatusWidget = MutableLiveData<Resource<WidgetBean>>()
    private val overspeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val ignitionWidget = MutableLiveData<Resource<WidgetBean>>()
    private val stoppageWidget = MutableLiveData<Resource<WidgetBean>>()
    private val fuelWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertCountWidget = MutableLiveData<Resource<WidgetBean>>()
    private val dmsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val harshDrivingWidget = MutableLiveData<Resource<WidgetBean>>()
    private val speedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val distanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val workHourWidget = MutableLiveData<Resource<WidgetBean>>()
    private val distanceClassification = MutableLiveData<Resource<DistanceClassificationBean>>()
    private val objectModeTrip = MutableLiveData<Resource<ObjectModeBean>>()
    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val expenseWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverScoreWidget = MutableLiveData<Resource<WidgetBean>>()
    private val tripWidget = MutableLiveData<Resource<WidgetBean>>()
    private val parkingWidget = MutableLiveData<Resource<WidgetBean>>()
    private val batteryWidget = MutableLiveData<Resource<WidgetBean>>()
    private val odometerWidget = MutableLiveData<Resource<WidgetBean>>()
    private val geofenceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val trackingWidget = MutableLiveData<Resource<WidgetBean>>()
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
    private val objectTypeSummary = MutableLiveData<Resource<WidgetBean>>()
    private val objectModeService = MutableLiveData<Resource<ObjectModeBean>>()
    private val devicesVsProject = MutableLiveData<Resource<WidgetBean>>()
    private val objectModeAlt = MutableLiveData<Resource<ObjectModeBean>>()
    private val dashboardSoc = MutableLiveData<Resource<DashboardSOCBean>>()
    private val fuelObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeData = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeDriver = MutableLiveData<Resource<ObjectModeBean>>()
    private val sensorWidget = MutableLiveData<Resource<WidgetBean>>()
    private val updateResult = MutableLiveData<Resource<Boolean>>()
    private val activeCyviLix = MutableLiveData<Resource<ActiveCyviLixBean>>()
    private val elockBatteryStatus = MutableLiveData<Resource<ElockBatteryStatusBean>>()
    private val elockViolation = MutableLiveData<Resource<ElockViolationBean>>()
    private val idleWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasDmsEvent = MutableLiveData<Resource<AdasDmsEventItem>>()
    private val secondaryAdasDmsEvent = MutableLiveData<Resource<AdasDmsEventItem>>()
    /**
     * Filter ids are kept as strings, defaulting to "0", and are sent in that form.
     */
    private var companyId = "0"
    private var branchId = "0"
    private var vehicleId = "0"

    fun loadInactiveDevices(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            // Results are written with setValue, which LiveData allows only on the main thread;
            // viewModelScope launches on the main dispatcher, so no postValue is needed. The
            // result goes into the LiveData returned by getUserActivity(), so observers of that
            // LiveData receive the inactive-device data.
            getUserActivity().setValue(try {
                // The from/to calendars are formatted as they are, and nothing checks that calFrom
                // precedes calTo. The company, branch and vehicle filters come from the getters at
                // call time, so a filter change applies only to later loads.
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
                // A response counts as usable only when isSuccess is true and data is non-null. A
                // successful response with null data therefore falls through to Error.
                val data = if (response.isSuccess) response.data else null
                if (data != null) {
                    Resource.Success(data)
                } else {
                    // The server message becomes the exception text, so the UI can show it. If
                    // message is null, the exception carries no text.
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                // Network and parsing failures become Error instead of crashing the coroutine.
                // Observers always receive exactly one value per call, either Success or Error.
                e.printStackTrace()
                Resource.Error(e)
            })
        }
    }

    /**
     * The mutable LiveData itself is returned, so callers can also set values on it.
     */
    fun getObjectModeOverview(): MutableLiveData<Resource<ObjectModeBean>> = objectModeOverview

    fun loadJobWidget(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            // Job widget data is published through getAcMissUsedWidget(), so this call replaces
            // whatever that LiveData last held.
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

    fun loadModelWiseDeviceWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            // Model-wise device data is published through getTemperatureWidget(). Concurrent calls
            // to this method and any other writer of that LiveData overwrite each other, and the
            // last to finish wins.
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

    fun loadMoreDormeRa(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            // Driver-alert data shares getDmsWidget() with any other loader that writes there.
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

}
