package app.dashboard

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.logging.Tracker
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.AdasDmsEventItem
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean

/**
 * Holds one LiveData per dashboard widget. Each load function starts a request and posts a
 * Resource with either the result or the error to the holder its accessor returns.
 */
class DashboardViewModel(application: Application): BaseViewModel(application) {

    private val dashboardStatus = MutableLiveData<Resource<DashboardStatusBean>>()
    private val fleetUsage = MutableLiveData<Resource<DashboardFleetUsageBean>>()
    private val alertsWidget = MutableLiveData<Resource<WidgetBean>>()
    private val acMissUsedWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alarmWidget = MutableLiveData<Resource<WidgetBean>>()
    private val adasEventWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alarmWidget2 = MutableLiveData<Resource<WidgetBean>>()
    private val fleetRenewalWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget = MutableLiveData<Resource<WidgetBean>>()
    private val maintenanceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val alertWidget3 = MutableLiveData<Resource<WidgetBean>>()
    private val deviceWidget = MutableLiveData<Resource<WidgetBean>>()
    private val deviceHealthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val fifthWidgetData = MutableLiveData<Resource<WidgetBean>>()
    private val odometerWidget = MutableLiveData<Resource<WidgetBean>>()
    private val message = MutableLiveData<Resource<String>>()
    private val objectModeHistory = MutableLiveData<Resource<ObjectModeBean>>()
    private val alertModeDataI = MutableLiveData<Resource<ObjectModeBean>>()
    private val booleanData = MutableLiveData<Resource<Boolean>>()
    private val adasDmsEvent = MutableLiveData<Resource<AdasDmsEventItem>>()
    private val adasDmsEvent2 = MutableLiveData<Resource<AdasDmsEventItem>>()

    companion object

    /**
     * Returns the mutable holder itself, not a read-only view, so callers can both observe it and
     * set it.
     */
    fun getLoadingState() = booleanData

    fun loadFaultyDevice(calFrom: Calendar, calTo: Calendar) {
        // viewModelScope runs on the main dispatcher, so setting .value directly is allowed. The
        // coroutine is cancelled when the ViewModel is cleared. Repeated calls are not
        // deduplicated, so whichever response arrives last wins.
        viewModelScope.launch {
            try {
                // The request is built inside the try block. A failure while reading the session
                // or the company, branch or vehicle ids therefore reaches observers as an Error
                // rather than escaping the coroutine.
                val req = createRequest(
                    "user_id" to userSession().userId,
                    "from_date_time" to DateUtils.format(calFrom),
                    "to_date_time" to DateUtils.format(calTo),
                    "company_id" to getCompanyId(),
                    "branch_id" to getBranchId(),
                    "vehicle_id" to getVehicleId()
                )
                val res = mobileApi().getFaultyDeviceWidgetData(req)
                if (res.isSuccess)
                    // A success flag with null data is still reported as an Error carrying the
                    // server message. Observers therefore never receive Success with null.
                    res.data?.let { getDriverObjectMode().value = Resource.Success(it) }
                        ?: run { getDriverObjectMode().value = Resource.Error(IllegalStateException(res.message)) }
                else
                    getDriverObjectMode().value = Resource.Error(IllegalStateException(res.message))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including network or parsing failures, is passed on as an Error
                // so the screen can react instead of the scope failing.
                getDriverObjectMode().value = Resource.Error(e)
            }
        }
    }

    fun getMessage() = message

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

    fun loadFleetStatus() {
        viewModelScope.launch {
            // This is logged once per call, before the request. It counts attempts, including ones
            // that later fail. It sits outside the try block, so a throw here is not turned into
            // an Error.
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

    fun getFleetMaintenanceWidget() = alarmWidget2


    /**
     * filterType is sent exactly as given. No range or value check happens here.
     */
    fun loadFleetUsages(filterType: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                // The two calendars are formatted independently, so nothing here ensures calFrom
                // is earlier than calTo.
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

        fun getFleetRenewalWidget() = fleetRenewalWidget


}
