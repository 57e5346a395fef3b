package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.AdasDmsEventItem
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardSOCBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.DistanceClassificationBean
import welratec.trakzee.models.ElockBatteryStatusBean
import welratec.trakzee.models.ElockViolationBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean

// Dashboard view model. It holds the LiveData fields for the dashboard widgets
// and the loaders that fetch the over-speed, POI over-stay, SMS log, SOC and SOS
// widget data, plus the getters that expose those LiveData fields.
class DashboardViewModel : BaseViewModel() {

    companion object {
    }

    /**
     * Each field wraps its payload in a Resource so observers can tell a loaded value from an
     * error for that widget.
     */
    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
    private val alertsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val acMissUsedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alarmWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasEventWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alarmWidget2 = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget = MutableLiveData<Resource<WidgetBean>>()
    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val distanceClassification = MutableLiveData<Resource<DistanceClassificationBean>>()
    private val dashboardWidget = MutableLiveData<Resource<WidgetBean>>()
    private val objectModeHistory = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeDataI = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeAlt = MutableLiveData<Resource<ObjectModeBean>>()
    private val dashboardSoc = MutableLiveData<Resource<DashboardSOCBean>>()
    private val fuelObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeData = MutableLiveData<Resource<ObjectModeBean>>()
    private val objectModeQ = MutableLiveData<Resource<ObjectModeBean>>()
    private val elockBatteryStatus = MutableLiveData<Resource<ElockBatteryStatusBean>>()
    private val elockViolation = MutableLiveData<Resource<ElockViolationBean>>()
    private val adasDmsEvent2 = MutableLiveData<Resource<AdasDmsEventItem>>()

    /**
     * Each call launches a new coroutine in viewModelScope and never cancels an earlier one. With
     * overlapping calls, the request that finishes last decides the published value. The coroutine
     * is cancelled when the view model is cleared.
     */
    fun loadOverSpeedWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                // calFrom and calTo are formatted and sent as given. Their order is not checked
                // here.
                val request = createRequest(
                    "user_id" to session.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val response = apiService.getOverSpeedWidgetData(request)
                // Every finished request ends in exactly one assignment. It is Success with the
                // data, or Error carrying the server message when the call fails or succeeds with
                // null data. The widget therefore never stays without an update.
                if (response.isSuccess()) {
                    response.getData()?.let {
                        // viewModelScope runs on the main dispatcher, so setting value directly is
                        // allowed and postValue is not needed.
                        getFuelWidget().value = Resource.Success(it)
                    } ?: run {
                        getFuelWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                    }
                } else {
                    getFuelWidget().value = Resource.Error(IllegalStateException(response.getMessage()))
                }
            } catch (e: Exception) {
                // Any exception from building the request or making the call becomes an Error
                // resource instead of propagating out of the coroutine.
                e.printStackTrace()
                getFuelWidget().value = Resource.Error(e)
            }
        }
    }

    /**
     * Returns the mutable holder itself, so callers can set its value as well as observe it.
     */
    fun getDistanceClassification(): MutableLiveData<Resource<DistanceClassificationBean>> {
        return distanceClassification
    }

    /**
     * Same request shape and result handling as loadOverSpeedWidget. Only the endpoint and the
     * target LiveData differ.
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
     * filterType is forwarded as filter_type unchanged, with no range check.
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
     * Unlike the other loaders, this request carries only the company and vehicle ids, with no
     * user id and no date range.
     */
    fun loadSOCWidget() {
        viewModelScope.launch {
            try {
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
     * Same request shape and result handling as loadOverSpeedWidget. Only the endpoint and the
     * target LiveData differ.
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

}
