package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean

class DashboardViewModel : BaseViewModel() {

    companion object

    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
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
    private val objectModeDetail = MutableLiveData<Resource<ObjectModeBean>>()

    /**
     * Both IDs start at "0" and are sent as company_id and branch_id on every widget request
     * below.
     */
    private var companyId = "0"
    private var branchId = "0"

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
     * Loads the widget data for the calFrom..calTo window and publishes the outcome to
     * getTripSummaryWidget(). Each call starts its own coroutine, so when calls overlap, whichever
     * response arrives last is the value that stays.
     */
    fun getObjectTypeWidgetData(calFrom: Calendar, calTo: Calendar) {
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
                val result = apiService.getObjectTypeWidgetData(map)
                // A success flag with null data still counts as an Error carrying the server
                // message, so observers are never given a Success with no payload.
                if (result.isSuccess()) {
                    // Setting value directly is allowed here because viewModelScope resumes on the
                    // main dispatcher after the suspending API call returns.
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
     * Uses the same request fields and result handling as getObjectTypeWidgetData, but the result
     * goes to getRoadWidget().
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
     * filterType is sent unchanged as filter_type. It is the only extra field compared with the
     * other dated widget requests.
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
     * Uses the same request shape as the other dated widgets, and the result goes to
     * getSocWidget().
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
     * Sends no date range. Only user, company, branch and vehicle scope the request, and the
     * result goes to getVehicleStatus().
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
}
