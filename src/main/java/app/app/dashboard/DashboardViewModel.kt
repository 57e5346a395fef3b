package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import java.util.Calendar

import kotlinx.coroutines.launch

import app.utils.DateUtils

import welratec.trakzee.models.ActiveCyviLixBean
import welratec.trakzee.models.AdasDmsEventItem
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean

import app.map.BaseViewModel
import app.map.Resource

// Loads dashboard widget data for a date range and posts the results to the live data fields.
class DashboardViewModel : BaseViewModel() {
    private var companyId: String = "0"
    private var branchId: String = "0"

    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    /**
     * The mutable holder itself is returned, so callers can set values on it as well as observe
     * it.
     */
    fun getDashboardStatus(): MutableLiveData<Resource<DashboardStatusBean>> = dashboardStatus

    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
    fun getDashboardFleetUsage(): MutableLiveData<Resource<DashboardFleetUsageBean>> = fleetUsage

    private val alertsWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Exposes alertsWidget under the vehicle-status name.
     */
    fun getVehicleStatusWidget(): MutableLiveData<Resource<WidgetBean>> = alertsWidget

    private val vehicleWidget = MutableLiveData<Resource<WidgetBean>>()
    /**
     * Exposes vehicleWidget under the zone-over-speed name.
     */
    fun getZoneOverSpeedWidget(): MutableLiveData<Resource<WidgetBean>> = vehicleWidget

    private val idleWidget = MutableLiveData<Resource<WidgetBean>>()

    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val digitalPortSummaryWidget = MutableLiveData<Resource<WidgetBean>>()
    private val distanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val summaryWidget = MutableLiveData<Resource<WidgetBean>>()
    private val detailWidget = MutableLiveData<Resource<WidgetBean>>()
    private val userActivity = MutableLiveData<Resource<ObjectModeBean>>()
    fun getUserActivity(): MutableLiveData<Resource<ObjectModeBean>> = userActivity

    private val violationLogData = MutableLiveData<Resource<ObjectModeBean>>()
    private val webVsMobileUsersData = MutableLiveData<Resource<ObjectModeBean>>()
    private val activeCyviLix = MutableLiveData<Resource<ActiveCyviLixBean>>()
    private val workEfficiencyWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasEvents = MutableLiveData<Resource<AdasDmsEventItem>>()
    private val dmsEvents = MutableLiveData<Resource<AdasDmsEventItem>>()

    companion object {
    }

    fun loadViolationLogData(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        // viewModelScope runs on the main dispatcher, which lets .value be set directly instead of
        // through postValue. The job is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // filter_type is sent only by this loader. The other dated loaders send the same
                // keys without it.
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
                // The outcome goes to getFleetWorkloadMode(), not to violationLogData, so
                // observers of that holder receive it. A success with a null body becomes an Error
                // that carries the server message.
                if (data != null) getFleetWorkloadMode().value =
                    Resource.Success(data) else getFleetWorkloadMode().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                // Any exception thrown while building the request or calling the service is turned
                // into an Error, so observers of this holder always get a result.
                e.printStackTrace()
                getFleetWorkloadMode().value = Resource.Error(e)
            }
        }
    }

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
                // Results go to getWebVsMobileUsersWidget(). A null body on success is reported as
                // an Error with the server message.
                if (data != null) getWebVsMobileUsersWidget().value = Resource.Success(data) else getWebVsMobileUsersWidget().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                e.printStackTrace()
                getWebVsMobileUsersWidget().value = Resource.Error(e)
            }
        }
    }

    fun loadWorkEfficiencyWidgetData() {
        viewModelScope.launch {
            try {
                // Only this request leaves out the date range and the company and branch ids, and
                // it sends the vehicle under the key "vehicle_ids" rather than "vehicle_id".
                val map = request(
                    "user_id" to session.getUserId(),
                    "vehicle_ids" to getVehicleId()
                )
                val response = service.getWorkEfficiencyWidget(map)
                if (response.isSuccess()) {
                    // A successful response with a null body posts nothing here, so observers keep
                    // whatever value they last had; the other loaders turn that case into an
                    // Error.
                    response.get()?.let { getWorkEfficiencyWidget().value = Resource.Success(it) }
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
                // Results go to getDigitalPortSummaryWidget(), so observers of that holder receive
                // the zone over-speed data.
                if (data != null) getDigitalPortSummaryWidget().value =
                    Resource.Success(data) else getDigitalPortSummaryWidget().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                e.printStackTrace()
                getDigitalPortSummaryWidget().value = Resource.Error(e)
            }
        }
    }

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
                // Results go to getDistanceWidget(), so observers of that holder receive the zone
                // over-stay data.
                if (data != null) getDistanceWidget().value =
                    Resource.Success(data) else getDistanceWidget().value =
                    Resource.Error(IllegalStateException(response.message()))
            } catch (e: Exception) {
                e.printStackTrace()
                getDistanceWidget().value = Resource.Error(e)
            }
        }
    }

}
