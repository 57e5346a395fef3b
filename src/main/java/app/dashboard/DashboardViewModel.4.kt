package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.ActiveCyviLixBean
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.ElockBatteryStatusBean
import welratec.trakzee.models.ElockViolationBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean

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
class DashboardViewModel : BaseViewModel() {

    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()

    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()

    private val seatBeltWidget = MutableLiveData<Resource<WidgetBean>>()

    private val stayAwayZoneWidget = MutableLiveData<Resource<WidgetBean>>()

    private val stayInZoneWidget = MutableLiveData<Resource<WidgetBean>>()

    private val temperatureWidget = MutableLiveData<Resource<WidgetBean>>()

    private val primaryWidget = MutableLiveData<Resource<WidgetBean>>()

    private val secondaryWidget = MutableLiveData<Resource<WidgetBean>>()

    private val primaryObjectMode = MutableLiveData<Resource<ObjectModeBean>>()

    private val secondaryObjectMode = MutableLiveData<Resource<ObjectModeBean>>()

    private val statusFlag = MutableLiveData<Resource<Boolean>>()

    private val activeCyviLix = MutableLiveData<Resource<ActiveCyviLixBean>>()

    private val elockBatteryStatus = MutableLiveData<Resource<ElockBatteryStatusBean>>()

    private val elockViolation = MutableLiveData<Resource<ElockViolationBean>>()


    /**
     * Loads the schedule report status for the current user, company, branch and vehicle, with no
     * date range. The coroutine is cancelled when the view model is cleared. No Loading state is
     * emitted, so the previous value stays visible until the result arrives.
     */
    fun loadScheduleReportStatus() {
        viewModelScope.launch {
            // Any exception from the session lookup, the request or the response handling ends up
            // as Resource.Error instead of escaping the coroutine.
            try {
                // Ids are read when the request is built, so a change to companyId, branchId or
                // vehicleId afterwards affects only later loads.
                val params = createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "company_id" to this@DashboardViewModel.companyId,
                    "branch_id" to this@DashboardViewModel.branchId,
                    "vehicle_id" to this@DashboardViewModel.vehicleId
                )
                val response = getApiService().getScheduleReportStatusWidget(params)
                // Success without data is reported as an Error carrying the server message, so
                // observers only ever see Success with a non-null payload.
                if (response.isSuccess()) {
                    val data = response.data
                    if (data != null) {
                        // viewModelScope dispatches on the main thread, so assigning value
                        // directly is allowed here; from a background dispatcher this would need
                        // postValue.
                        selectedObjectMode.value = Resource.Success(data)
                    } else {
                        selectedObjectMode.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    selectedObjectMode.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                // The stack trace is printed and the same exception is passed on, so observers can
                // inspect its type and message.
                e.printStackTrace()
                selectedObjectMode.value = Resource.Error(e)
            }
        }
    }

    private val objectModeB = MutableLiveData<Resource<ObjectModeBean>>()
    fun getObjectModeB() = objectModeB


    /**
     * The range is sent exactly as given. calFrom is not checked to come before calTo, and the two
     * Calendars are only read, never changed.
     */
    fun loadSeatBeltWidget(calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                // Formatting happens inside the try, so a failure while formatting the range is
                // published as an Error, not thrown to the caller.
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
     * Same request and result handling as loadSeatBeltWidget. Only the endpoint and the LiveData
     * that receives the result differ.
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

    private val alarmWidget = MutableLiveData<Resource<WidgetBean>>()
    fun getDistanceWidget() = alarmWidget

    /**
     * Same request and result handling as loadSeatBeltWidget. Only the endpoint and the LiveData
     * that receives the result differ.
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

    private val alertModeData = MutableLiveData<Resource<ObjectModeBean>>()
    fun getAlertObjectMode() = alertModeData



    /**
     * Same request and result handling as loadSeatBeltWidget. Only the endpoint and the LiveData
     * that receives the result differ.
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

    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    fun getSpeedWidget() = maintenanceWidget

}
