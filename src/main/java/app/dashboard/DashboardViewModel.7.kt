package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import kotlinx.coroutines.launch
import java.util.Calendar
import welratec.trakzee.models.DashboardFleetUsageBean
import welratec.trakzee.models.DashboardSOCBean
import welratec.trakzee.models.DashboardStatusBean
import welratec.trakzee.models.DistanceClassificationBean
import welratec.trakzee.models.ElockBatteryStatusBean
import welratec.trakzee.models.ElockViolationBean
import welratec.trakzee.models.ObjectModeBean
import welratec.trakzee.models.WidgetBean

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
    private val distanceClassificationData = MutableLiveData<Resource<DistanceClassificationBean>>()
    private val firstObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val seventhWidget = MutableLiveData<Resource<WidgetBean>>()
    private val eighthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val ninthWidget = MutableLiveData<Resource<WidgetBean>>()
    private val secondObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val thirdObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val fourthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val fifthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val sixthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val dashboardSoc = MutableLiveData<Resource<DashboardSOCBean>>()
    private val seventhObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val eighthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val ninthObjectMode = MutableLiveData<Resource<ObjectModeBean>>()
    private val tenthWidget = MutableLiveData<Resource<WidgetBean>>()

    /**
     * Loads distance classification for the range calFrom to calTo and publishes the outcome to
     * distanceClassification(). Every path ends in Success or Error. No Loading value is set
     * first, so observers keep the previous value until the reply arrives. Calling again while a
     * request is in flight starts a second coroutine, and whichever reply finishes last overwrites
     * the other.
     */
    fun loadDistanceClassification(
            filterType: Int,
            calFrom: Calendar,
            calTo: Calendar
    ) {
        // viewModelScope runs on the main thread and is cancelled when the view model is cleared.
        // That is why the results below can be assigned through value rather than postValue.
        viewModelScope.launch {
            try {
                // The keys are the names the server reads. The company, branch and vehicle ids are
                // read when this request is built, so later changes do not affect a request
                // already sent.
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

                if (response.isSuccess) {
                    val result = response.data
                    // A successful reply with no data still counts as an error and carries the
                    // server message. This way observers never receive Success with a null body.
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
                // Any exception thrown while building the request or making the call becomes an
                // Error holding that exception, so it does not propagate out of the coroutine.
                e.printStackTrace()
                distanceClassification().value = Resource.Error(e)
            }
        }
    }

    fun fifthWidget(): MutableLiveData<Resource<WidgetBean>> = fifthWidget

    /**
     * Follows the same flow as loadDistanceClassification, but the outcome goes to
     * dashboardWidget(). Anything observing that live data therefore receives driver behaviour
     * results.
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
     * Unlike the other loaders, this sends no date range and no filter type. Only the user,
     * company, branch and vehicle ids go with the request.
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
     * Follows the same flow as loadDistanceClassification, publishing to elockViolation().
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
     * Follows the same flow, publishing to emailLog(). Its result type is ObjectModeBean.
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

}
