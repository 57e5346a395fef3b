package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.map.BaseViewModel
import core.RequestParams
import app.map.Resource
import app.map.ResourceMapper

import app.utils.DateUtils

import java.util.ArrayList
import java.util.Calendar

import kotlinx.coroutines.launch

import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.ValmeDorDetailItem
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.FuelTripListItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem
import welratec.trakzee.models.ViolationSummaryItem

/**
 * Each loader launches its own coroutine and writes a single LiveData. Anything thrown during the
 * request or the mapping is turned into Resource.Error rather than propagated. Overlapping calls
 * to the same loader are not cancelled, so whichever response finishes last wins, not the latest
 * request. Pending work stops when the ViewModel is cleared.
 */
class BaseReportViewModel : BaseViewModel() {

    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val booleanResult = MutableLiveData<Resource<Boolean>>()
    private val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val fuelTripList = MutableLiveData<Resource<ArrayList<FuelTripListItem>>>()
    private val stopSummaries = MutableLiveData<Resource<ArrayList<StopSummaryItem>>>()
    private val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    val valmeDorSummary = MutableLiveData<Resource<ArrayList<ValmeDorSummaryItem.ValmeDorSummary>>>()
    val valmeDorDetail = MutableLiveData<Resource<ArrayList<ValmeDorDetailItem.ValmeDorDetail>>>()
    private val fuelFillDrainSummaries = MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    private val violationSummaries = MutableLiveData<Resource<ArrayList<ViolationSummaryItem>>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()

    // ADAS/DMS report data
    private val adasDmsObjectDetails = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()
    private val adasDmsObjectSummaries2 = MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    private val adasDmsObjectDetails2 = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    /**
     * calFrom and calTo are formatted to whole seconds, so their milliseconds are dropped before
     * sending.
     */
    fun loadSmsEmailSummary(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        // viewModelScope runs on the main dispatcher, so assigning .value after the suspend call
        // stays on the main thread, as LiveData requires. Moving this work to another dispatcher
        // would need postValue instead.
        viewModelScope.launch {
            try {
                val response = apiService.getSmsNEmailSummary(
                    session.userId,
                    DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                    vehicleId,
                    action,
                    session.timeZone
                )
                smsEmailSummary.value = ResourceMapper.map(response)
            } catch (e: Exception) {
                e.printStackTrace()
                smsEmailSummary.value = Resource.Error(e)
            }
        }
    }

    fun loadSmsEmailDetail(vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String) {
        viewModelScope.launch {
            try {
                val response = apiService.getSmsNEmailDetail(
                    session.userId,
                    vehicleId,
                    DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                    action,
                    session.timeZone
                )
                smsEmailDetails.value = ResourceMapper.map(response)
            } catch (e: Exception) {
                e.printStackTrace()
                smsEmailDetails.value = Resource.Error(e)
            }
        }
    }

    fun loadAdasDmsDriverDetailsSummary(
        calFrom: Calendar,
        calTo: Calendar,
        driverId: Int,
        action: String,
        EntityId: String,
        sVehicleIds: String
    ) {
        viewModelScope.launch {
            try {
                // This endpoint takes the range as epoch milliseconds from timeInMillis. The
                // SMS/email and speed loaders instead send "dd-MM-yyyy HH:mm:ss" strings plus
                // session.timeZone, so keep each endpoint's own date encoding when editing.
                val response = apiService.getDetailDriverEvent(
                    RequestParams.create(
                        "user_id" to session.userId,
                        "project_id" to session.projectId,
                        "driver_id" to driverId,
                        "vehicle_ids" to sVehicleIds,
                        "entity_id" to EntityId,
                        "from_date" to calFrom.timeInMillis,
                        "to_date" to calTo.timeInMillis
                    )
                )
                adasDmsDetailSecondary.value = ResourceMapper.map(response)
            } catch (e: Exception) {
                adasDmsDetailSecondary.value = Resource.Error(e)
            }
        }
    }

    fun loadAdasDmsDriverSummary(
        calFrom: Calendar,
        calTo: Calendar,
        driverId: String?,
        action: String
    ) {
        viewModelScope.launch {
            try {
                // driverId must not be null. The !! throws inside this try, so a null id reaches
                // observers of adasDmsSummarySecondary as Resource.Error instead of crashing.
                val response = apiService.getSummaryDriverEvent(
                    RequestParams.create(
                        "user_id" to session.userId,
                        "project_id" to session.projectId,
                        "driver_id" to driverId!!,
                        "from_date" to calFrom.timeInMillis,
                        "to_date" to calTo.timeInMillis
                    )
                )
                adasDmsSummarySecondary.value = ResourceMapper.map(response)
            } catch (e: Exception) {
                adasDmsSummarySecondary.value = Resource.Error(e)
            }
        }
    }

    /**
     * Follows the same pattern as loadSmsEmailSummary. vehicleId is passed through as given,
     * including null.
     */
    fun loadSpeedVsDistance(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        viewModelScope.launch {
            try {
                val response = apiService.getSpeedVsDistance(
                    session.userId,
                    DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                    vehicleId,
                    action,
                    session.timeZone
                )
                speedVsDistance.value = ResourceMapper.map(response)
            } catch (e: Exception) {
                speedVsDistance.value = Resource.Error(e)
            }
        }
    }
}
