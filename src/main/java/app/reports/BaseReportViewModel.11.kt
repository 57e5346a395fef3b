package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.DateUtils
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcDetailItem
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AcSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.ValmeDorDetailItem
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.GeofenceMapDetailItem
import welratec.trakzee.models.GeofenceReportDetailItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.IdleDetailItem
import welratec.trakzee.models.IdleSummaryItem
import welratec.trakzee.models.InactiveSummaryItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.SMSEmailSummayModel
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem

/**
 * Holds one LiveData per report and loads each report in viewModelScope, so a request still
 * running is cancelled when the ViewModel is cleared. Each load method catches Exception and
 * writes a Resource.Error into its LiveData, so a thrown request reaches observers as an error
 * instead of crashing the coroutine.
 */
class BaseReportViewModel(
) : BaseViewModel() {

    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val booleanResult = MutableLiveData<Resource<Boolean>>()
    private val travelAndStopSummaries =
        MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val stopSummaries = MutableLiveData<Resource<ArrayList<StopSummaryItem>>>()
    private val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    private val idleSummaries = MutableLiveData<Resource<ArrayList<IdleSummaryItem>>>()
    private val idleDetails = MutableLiveData<Resource<ArrayList<IdleDetailItem>>>()
    private val inactiveSummaries = MutableLiveData<Resource<ArrayList<InactiveSummaryItem>>>()
    private val acSummaries = MutableLiveData<Resource<ArrayList<AcSummaryItem>>>()
    private val acDetails = MutableLiveData<Resource<ArrayList<AcDetailItem>>>()
    private val smsEmailSummaries = MutableLiveData<Resource<ArrayList<SMSEmailSummayModel>>>()
    private val geofenceReportDetails =
        MutableLiveData<Resource<ArrayList<GeofenceReportDetailItem>>>()
    private val fuelFillDrainSummaries =
        MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    private val geofenceMapDetail = MutableLiveData<Resource<GeofenceMapDetailItem>>()
    private val adasDmsObjectSummaries =
        MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    private val adasDmsObjectDetails =
        MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()
    private val adasDmsObjectSummaries2 =
        MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    private val adasDmsDetailItems = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    fun loadDormeRaSummary(
        calFrom: Calendar,
        calTo: Calendar,
        driverIds: String?,
        action: String
    ) {
        // viewModelScope runs on the main thread, so assigning value directly is allowed here and
        // postValue is not needed.
        viewModelScope.launch {
            try {
                // Both ends of the range are sent as day-first strings, e.g. 05-03-2024 14:30:00,
                // while the eco-driving summary sends year-first dates; keep each format with its
                // own endpoint.
                dormeRaSummary.value = ResourceMapper.map(
                    apiService.getDormeRaSummary(
                        userSession.userId,
                        DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                        driverIds,
                        action,
                        userSession.token
                    )
                )
            } catch (ex: Exception) {
                dormeRaSummary.value = Resource.Error(ex)
            }
        }
    }

    val geofenceReportDetailsLiveData get() = geofenceReportDetails

    fun loadVehicleTierSummary(
        companyIds: String,
        branchIds: String,
        vehicleIds: String
    ) {
        viewModelScope.launch {
            try {
                // Ids go in as single strings and are copied into the request map unchanged; the
                // project and user ids come from the session.
                tireAllocationSummary.value = ResourceMapper.map(
                    apiService.getObjectTireReport(
                        buildRequest(
                            "project_id" to userSession.projectId,
                            "user_id" to userSession.userId,
                            "company_id" to companyIds,
                            "vehicle_id" to vehicleIds,
                            "branch_id" to branchIds
                        )
                    )
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                tireAllocationSummary.value = Resource.Error(ex)
            }
        }
    }

    fun loadValmeDorDetail(
        pId: String,
        action: String
    ) {
        viewModelScope.launch {
            try {
                // A failed response and a successful one with null data both become an error
                // carrying the server message, so observers never see a success holding null.
                val response = apiService.getValmeDorDetail(
                    pId,
                    action,
                    userSession.token
                )
                val data: ValmeDorDetailItem? =
                    if (response.isSuccess) response.data as ValmeDorDetailItem? else null
                if (data != null) {
                    valmeDorDetails.value = Resource.Success(data.valmeDorDetails)
                } else {
                    valmeDorDetails.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                valmeDorDetails.value = Resource.Error(ex)
            }
        }
    }

    val geofenceMapDetailLiveData get() = geofenceMapDetail

    fun loadViolationDetail(
        targetId: Int,
        calFrom: Calendar,
        calTo: Calendar,
        subAction: String
    ) {
        viewModelScope.launch {
            try {
                // Unlike the other reports, the range is sent as raw epoch milliseconds, not
                // formatted text, so the device time zone does not change the values sent.
                violationDetail.value = ResourceMapper.map(
                    apiService.getElockViolationDetail(
                        buildRequest(
                            "vehicle_ids" to targetId,
                            "from_date_time" to calFrom.timeInMillis,
                            "to_date_time" to calTo.timeInMillis,
                            "SubAction" to subAction
                        )
                    )
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                violationDetail.value = Resource.Error(ex)
            }
        }
    }

    fun loadValmeDorSummary(
        companyId: String,
        brandId: String,
        driverIds: String,
        rating: String,
        calFrom: Calendar,
        calTo: Calendar,
        action: String
    ) {
        viewModelScope.launch {
            try {
                // Dates here are year-first, e.g. 2024-03-05 14:30:00, built from the calendars'
                // millisecond values.
                val response = apiService.getValmeDorSummary(
                    userSession.userId,
                    companyId,
                    brandId,
                    driverIds,
                    rating,
                    DateUtils.formatTimeMillis("yyyy-MM-dd HH:mm:ss", calFrom.timeInMillis),
                    DateUtils.formatTimeMillis("yyyy-MM-dd HH:mm:ss", calTo.timeInMillis),
                    action,
                    userSession.token
                )
                // Only a success flag is checked before the cast; a failure is turned into an
                // error holding the server message.
                if (response.isSuccess) {
                    val data = response.data as ValmeDorSummaryItem
                    valmeDorSummaries.value = Resource.Success(data.ecoSummary)
                } else {
                    valmeDorSummaries.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                valmeDorSummaries.value = Resource.Error(ex)
            }
        }
    }
}
