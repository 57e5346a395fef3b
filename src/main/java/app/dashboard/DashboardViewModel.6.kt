package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import kotlinx.coroutines.launch
import welratec.trakzee.models.AdasDmsEventItem
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardSOCBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean
import java.util.Calendar

// Dashboard widget loaders: each one fetches a widget's data
// from the API in a coroutine and posts the result to its live data.
class DashboardViewModel : BaseViewModel() {
    companion object

    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
    private val alertsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val acMissUsedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val fuelWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alarmWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasEventWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alarmWidget2 = MutableLiveData<Resource<WidgetBean>>()
    private val fleetRenewalWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverWidget = MutableLiveData<Resource<WidgetBean>>()
    private val driverWidget2 = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget = MutableLiveData<Resource<WidgetBean>>()
    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()

    private val objectModeFilter = MutableLiveData<Resource<ObjectModeBean>>()

    private val deviceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val deviceHealthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val applicationUsage = MutableLiveData<Resource<ObjectModeBean>>()


    fun loadApplicationUsage(calFrom: Calendar, calTo: Calendar) {
        // Each call starts a new coroutine and earlier ones are not cancelled, so overlapping
        // calls post in the order they finish, not the order they started.
        viewModelScope.launch {
            try {
                // The date range is sent as two formatted timestamps along with the current
                // company, branch and vehicle selection, read when the request is built.
                val response = mobileApiService.getApplicationUsageWidgetData(buildRequest(
                    "user_id" to userSession.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                ))

                // A success flag with null data counts as a failure, so observers never receive
                // Success with a null payload.
                if (response.isSuccess() && response.data != null) {
                    getObjectModeH().setValue(Resource.Success(response.data!!))
                } else {
                    // The server message becomes the error text; it may be null if the response
                    // carries none.
                    getObjectModeH().setValue(Resource.Error(IllegalStateException(response.message)))
                }
            } catch (e: Exception) {
                // Any exception from the request or response handling is turned into an Error for
                // observers instead of reaching the scope.
                e.printStackTrace()
                // setValue is allowed here because viewModelScope dispatches on the main thread.
                getObjectModeH().setValue(Resource.Error(e))
            }
        }
    }

    fun getSocWidget() = deviceWidget

    private val objectModeHistory = MutableLiveData<Resource<ObjectModeBean>>()



    private val alertModeDataI = MutableLiveData<Resource<ObjectModeBean>>()



    private val objectTypeSummary = MutableLiveData<Resource<WidgetBean>>()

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
    fun getVehicleStatus() = objectModeFilter



    fun loadWidgetData(widgetId: Int, calFrom: Calendar, calTo: Calendar, objectType: Int) {
        // The loader object is itself the coroutine body, so it runs in viewModelScope and is
        // cancelled when the view model is cleared.
        viewModelScope.launch(
            block = DashboardExpenseWidgetLoader(
                widgetId = objectType,
                viewModel = this@DashboardViewModel,
                calFrom = calFrom,
                calTo = calTo,
                objectType = widgetId
            )
        )
    }

    fun getTripSummaryWidget() = objectTypeSummary


    fun loadDataFrequency(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                // filterType is forwarded unchanged, and the range and selection are read the same
                // way as in the other loaders.
                val response = mobileApiService.getDataFrequencyWidgetData(buildRequest(
                    "user_id" to userSession.userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "filter_type" to filterType,
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                ))
                // Same rule as the other loaders: a null payload is reported as an Error even when
                // the call succeeds.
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

    fun getFuelWidget() = fuelWidget


    private val devicesVsProject = MutableLiveData<Resource<WidgetBean>>()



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

    private val dashboardSoc = MutableLiveData<Resource<DashboardSOCBean>>()


    private val alertModeData = MutableLiveData<Resource<ObjectModeBean>>()

}
