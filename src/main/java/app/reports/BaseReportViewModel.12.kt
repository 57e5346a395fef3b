package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.json.JsonArrayParams
import app.json.JsonHelper
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.settings.ReportViewMode
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AcSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.GeofenceSummaryReportItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.IdleDetailItem
import welratec.trakzee.models.IdleSummaryItem
import welratec.trakzee.models.IgnitionDetailItem
import welratec.trakzee.models.InactiveDetailItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.SpeedVsDistanceItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem
import java.util.Calendar

/**
 * Each load method launches in viewModelScope and publishes the mapped response, or an error, to
 * one LiveData. A repeated call starts a new request, and whichever finishes last sets the value.
 */
class BaseReportViewModel : BaseViewModel() {

    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()

    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val booleanResult = MutableLiveData<Resource<Boolean>>()
    private val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    private val ignitionDetails = MutableLiveData<Resource<ArrayList<IgnitionDetailItem>>>()
    private val idleSummaries = MutableLiveData<Resource<ArrayList<IdleSummaryItem>>>()
    private val idleDetails = MutableLiveData<Resource<ArrayList<IdleDetailItem>>>()
    private val inactiveDetails = MutableLiveData<Resource<ArrayList<InactiveDetailItem>>>()
    private val speedVsDistance = MutableLiveData<Resource<ArrayList<SpeedVsDistanceItem>>>()
    private val acSummaries = MutableLiveData<Resource<ArrayList<AcSummaryItem>>>()
    private val geofenceSummaries = MutableLiveData<Resource<ArrayList<GeofenceSummaryReportItem>>>()
    private val fuelFillDrainSummaries = MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    private val adasDmsObjectDetails = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    /**
     * This returns the same instance as the private field, so observers see every value posted to
     * geofenceSummaries.
     */
    val geofenceSummary: MutableLiveData<Resource<ArrayList<GeofenceSummaryReportItem>>>
        get() = geofenceSummaries

    /**
     * sVehicleIds is passed through unchanged as one string. Any exception during the call or the
     * mapping is published as Resource.Error, so observers get a result either way.
     */
    fun loadViolationSummary(calFrom: Calendar, calTo: Calendar, sVehicleIds: String) {
        viewModelScope.launch {
            try {
                violationSummary.value = ResourceMapper.map(
                    mobileApi.getElockViolationSummary(
                        buildRequest(
                            Pair("vehicle_ids", sVehicleIds),
                            Pair("from_date_time", calFrom.timeInMillis),
                            Pair("to_date_time", calTo.timeInMillis),
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace(); violationSummary.value = Resource.Error(e)
            }
        }
    }

    /**
     * The parameter order here is calFrom, vehicleId, calTo, which differs from
     * loadEfficiencySummary. Positional callers must follow it.
     */
    fun loadEfficiencyDetailReport(calFrom: Calendar, vehicleId: String?, calTo: Calendar) {
        viewModelScope.launch {
            try {
                objectEfficiencyDetail.value = ResourceMapper.map(
                    mobileApi.getEfficiencyDetailReport(
                        buildRequest(
                            Pair("vehicle_id", vehicleId ?: ""),
                            Pair("from_date", calFrom.timeInMillis),
                            Pair("to_date", calTo.timeInMillis),
                            Pair("SubAction", userSession.getSubAction())
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace(); objectEfficiencyDetail.value = Resource.Error(e)
            }
        }
    }

    val idleDetail: MutableLiveData<Resource<ArrayList<IdleDetailItem>>>
        get() = idleDetails

    /**
     * The mode is saved locally before the server call, so the local setting stays changed even
     * when the request fails or throws. A rejected response only posts an error to flag. An
     * exception is only logged, and nothing is posted.
     */
    fun updateReportMode(reportViewMode: ReportViewMode) {
        viewModelScope.launch {
            try {
                // Store the mode locally first, then send it to the server
                appRepository.reportViewRepository.setReportViewMode(reportViewMode)
                // The server receives a JSON array with one element: the serialized mode.
                val data = JsonArrayParams()
                data.add(JsonHelper().toJson(reportViewMode))
                mobileApi.setReportViewSelection(
                    ApiClient.buildRequest(
                        Pair("user_id", userSession.getUserId()),
                        Pair("project_id", userSession.getProjectId()),
                        Pair("data", data)
                    )
                ).takeIf { !it.isSuccess() }
                    ?.let { flag.value = Resource.Error(IllegalStateException()) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadEfficiencySummary(calFrom: Calendar, calTo: Calendar, vehicleId: String?) {
        viewModelScope.launch {
            try {
                efficiencySummary.value = ResourceMapper.map(
                    mobileApi.getEfficiencySummary(
                        buildRequest(
                            Pair("vehicle_id", vehicleId ?: ""),
                            Pair("from_date", calFrom.timeInMillis),
                            Pair("to_date", calTo.timeInMillis)
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace(); efficiencySummary.value = Resource.Error(e)
            }
        }
    }

    val idleSummary: MutableLiveData<Resource<ArrayList<IdleSummaryItem>>>
        get() = idleSummaries

    /**
     * A null vehicleId is sent as "0" here, while the efficiency loaders send "". Keep each
     * default as it is, since each endpoint receives its own.
     */
    fun loadCyviLixSummary(vehicleId: String?, calFrom: Calendar, calTo: Calendar, action: String) {
        viewModelScope.launch {
            try {
                cyviLix.value = ResourceMapper.map(
                    mobileApi.getCyviLixSummary(
                        buildRequest(
                            Pair("vehicle_id", vehicleId ?: "0"),
                            Pair("from_date_time", calFrom.timeInMillis),
                            Pair("to_date_time", calTo.timeInMillis),
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace(); cyviLix.value = Resource.Error(e)
            }
        }
    }

    val ignitionDetail: MutableLiveData<Resource<ArrayList<IgnitionDetailItem>>>
        get() = ignitionDetails
}
