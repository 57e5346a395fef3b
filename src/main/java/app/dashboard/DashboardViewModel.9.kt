package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import kotlinx.coroutines.launch
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.ElockViolationBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean
import java.util.Calendar

/**
 * Every load method launches in viewModelScope, so a pending request is cancelled when the
 * ViewModel is cleared. Results are set with value from the main dispatcher that scope uses.
 */
class DashboardViewModel : BaseViewModel() {
    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()

    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()

    private val alertsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget = MutableLiveData<Resource<WidgetBean>>()
    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val odometerWidget = MutableLiveData<Resource<WidgetBean>>()
    private val _zoneOverSpeedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val geofenceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val trackingWidget = MutableLiveData<Resource<WidgetBean>>()
    private val dashboardWidget = MutableLiveData<Resource<WidgetBean>>()
    private val idleWidget = MutableLiveData<Resource<WidgetBean>>()
    private val _speedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val _vehicleStatusWidget = MutableLiveData<Resource<WidgetBean>>()

    private val message = MutableLiveData<Resource<String?>>()

    private val _objectModeM = MutableLiveData<Resource<ObjectModeBean>>()
    private val _fleetWorkloadMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val _objectModeHistory = MutableLiveData<Resource<ObjectModeBean>>()
    private val  fuelObjectMode = MutableLiveData<Resource<ObjectModeBean>>()


    private val elockViolation = MutableLiveData<Resource<ElockViolationBean>>()
    private val widgetData = MutableLiveData<Resource<WidgetBean>>()

    /**
     * Both ids start as "0" and are sent with every widget request until replaced.
     */
    private var branchId: String = "0"
    private var vehicleId: String = "0"
    fun getVehicleId(): String = vehicleId

    /**
     * Exposes the mutable holder, so callers can also set values on it.
     */
    fun getObjectModeM(): MutableLiveData<Resource<ObjectModeBean>> = _objectModeM

    /**
     * Fills the fleet workload widget for the range calFrom to calTo. Both ends are formatted by
     * DateUtils and sent with filterType, the session user, company, branch and vehicle ids.
     */
    fun loadFleetWorkloadWidget(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                // Obtaining the service sits inside the try, so a failure here also reaches
                // observers as an Error instead of escaping the coroutine.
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
                // A success flag without a payload is reported as an Error carrying the server
                // message, so observers only ever get Success with non-null data.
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
                // Every exception ends as an Error on the same LiveData, so each call finishes in
                // exactly one Success or Error. No loading state is emitted before the request.
                e.printStackTrace()
                getFleetWorkloadVehicleWidget().value = Resource.Error(e)
            }
        }
    }

    fun getFuelDistanceWidget(): MutableLiveData<Resource<WidgetBean>> = _zoneOverSpeedWidget

    /**
     * Same request parameters as the fleet workload widget. The outcome is published through
     * getFuelVsDistanceWidget().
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
     * Same request parameters as the other widgets. The outcome is published through
     * getFuelSpeedWidget().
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
     * Same request parameters as the other widgets. The outcome is published through
     * getIdleWidget(). Calling again before a response arrives starts a second request, and
     * whichever finishes last sets the value.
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

    companion object
}
