package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.CyviLixItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.LockUnlockDetailItem
import welratec.trakzee.models.LockUnlockSummaryItem
import welratec.trakzee.models.ObjectEfficiencyDetailItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem
import app.utils.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Each request below runs in viewModelScope and ends by setting exactly one Resource on its target
 * LiveData, either the mapped response or Resource.Error.
 */
class BaseReportViewModel : BaseViewModel() {
    val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    val booleanSuccess = MutableLiveData<Resource<Boolean>>()
    val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    val rfidDatas = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    val fuelFillDrainSummaries = MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    val lockUnlockSummaries = MutableLiveData<Resource<ArrayList<LockUnlockSummaryItem>>>()
    val lockUnlockDetail = MutableLiveData<Resource<ArrayList<LockUnlockDetailItem>>>()
    val cyviLixData = MutableLiveData<Resource<ArrayList<CyviLixItem>>>()
    val efficiencySummary = MutableLiveData<Resource<ArrayList<EfficiencySummaryItem>>>()
    val objectEfficiencyDetail = MutableLiveData<Resource<ArrayList<ObjectEfficiencyDetailItem>>>()
    private val adasDmsObjectDetail = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    fun getAdasDmsObjectDetail(
        calFrom: Calendar,
        calTo: Calendar,
        vehicleId: Int,
        mEventType: String,
        entityId: String
    ) {
        // viewModelScope runs on the main dispatcher, so assigning LiveData.value here is on the
        // main thread; the coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                val liveData = adasDmsDetailPrimary
                val api = apiService
                // This request sends both dates as epoch milliseconds, unlike the stoppage and
                // alert calls, which send formatted strings. driver_id is always 0 here.
                val body = ApiClient.buildRequest(
                    "user_id" to userSession.getUserId(),
                    "project_id" to userSession.getProjectId(),
                    "event_type" to mEventType,
                    "vehicle_id" to vehicleId,
                    "driver_id" to 0,
                    "entity_id" to entityId,
                    "from_date" to calFrom.timeInMillis,
                    "to_date" to calTo.timeInMillis
                )
                val response = api.getDetailVehicleEvent(body)
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                // Any failure, whether in building the body, the network call or the mapping,
                // reaches observers as Resource.Error rather than crashing.
                adasDmsDetailPrimary.value = Resource.Error(e)
            }
        }
    }

    fun getStoppageDetail(calFrom: Calendar, calTo: Calendar, vehicleId: Int, action: String) {
        viewModelScope.launch {
            try {
                val liveData = stoppageDetail
                val api = apiService
                // Dates go out with a two-digit day and month, a four-digit year and a 24-hour
                // clock. Unlike the summary call below, no timezone is passed.
                val response =
                    api.getStopPageDetailSummary(
                        userSession.getUserId(),
                        vehicleId,
                        DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                        action
                    )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                stoppageDetail.value = Resource.Error(e)
            }
        }
    }


    fun getQuasaVo(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) {
        viewModelScope.launch {
            try {
                val liveData = stopSummary
                val api = apiService
                // vehicleIds is passed through as-is, so null is allowed here but not in
                // getAdasDmsObjectSummary.
                val response = api.getQuasaVo(
                    userSession.getUserId(),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                    vehicleIds,
                    action,
                    userSession.getTimezone()
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                stopSummary.value = Resource.Error(e)
            }
        }
    }

    fun getAdasDmsObjectSummary(
        calFrom: Calendar,
        calTo: Calendar,
        vehicleIds: String?,
        action: String
    ) {
        viewModelScope.launch {
            try {
                val liveData = adasDmsSummaryPrimary
                val api = apiService
                // Both dates are sent as epoch milliseconds, the same as in
                // getAdasDmsObjectDetail.
                val body = ApiClient.buildRequest(
                    "user_id" to userSession.getUserId(),
                    "project_id" to userSession.getProjectId(),
                    "vehicle_id" to vehicleIds!!,
                    "from_date" to calFrom.timeInMillis,
                    "to_date" to calTo.timeInMillis
                )
                val response = api.getSummaryVehicleEvent(body)
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                adasDmsSummaryPrimary.value = Resource.Error(e)
            }
        }
    }

    fun getAlertDetailData(
        calFrom: Calendar,
        calTo: Calendar,
        vehicleId: Int,
        alertId: Int,
        action: String
    ) {
        viewModelScope.launch {
            try {
                val liveData = alertDetailCard
                val api = apiService
                // The user's timezone is sent along with the formatted dates.
                val response = api.getTrakzeeAlertDataSecondLevel(
                    userSession.getUserId(),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                    vehicleId,
                    alertId,
                    true,
                    action,
                    userSession.getTimezone()
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                // Observers of alertDetailCard get the exception itself, after it has been printed
                // to the log.
                alertDetailCard.value = Resource.Error(e)
            }
        }
    }

    
}
