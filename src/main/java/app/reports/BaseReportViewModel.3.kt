package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.DateUtils
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AnalogDataDetailItem
import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.DormeRaDetailModel
import welratec.trakzee.models.ExpenseDetailItem
import welratec.trakzee.models.FuelConsumptionItem
import welratec.trakzee.models.GeofenceReportDetailItem
import welratec.trakzee.models.GeofenceSummaryReportItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.POIDetailItem
import welratec.trakzee.models.POISummaryItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.RagScoreItem
import welratec.trakzee.models.SMSEmailDetailModel
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleCostSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem
import java.util.ArrayList
import java.util.Calendar

/**
 * Each load method fetches with the session user id and publishes a Resource to the matching
 * LiveData. Getters return the MutableLiveData itself, so callers can also write to it.
 */
class BaseReportViewModel : BaseViewModel() {

    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val booleanResult = MutableLiveData<Resource<Boolean>>()
    private val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    private val smsEmailDetails = MutableLiveData<Resource<ArrayList<SMSEmailDetailModel>>>()
    private val dormeRaDetails = MutableLiveData<Resource<ArrayList<DormeRaDetailModel>>>()

    // --- Analog Data ---
    private val analogDataSummaries = MutableLiveData<Resource<ArrayList<AnalogDataSummaryItem>>>()
    private val analogDataDetails = MutableLiveData<Resource<ArrayList<AnalogDataDetailItem>>>()

    // --- Geofence ---
    private val geofenceSummaries = MutableLiveData<Resource<ArrayList<GeofenceSummaryReportItem>>>()
    private val geofenceReportDetails = MutableLiveData<Resource<ArrayList<GeofenceReportDetailItem>>>()

    // --- POI ---
    private val poiSummaries = MutableLiveData<Resource<ArrayList<POISummaryItem>>>()
    private val poiDetails = MutableLiveData<Resource<ArrayList<POIDetailItem>>>()

    private val expenseDetail = MutableLiveData<Resource<ExpenseDetailItem>>()
    private val fuelConsumptions = MutableLiveData<Resource<ArrayList<FuelConsumptionItem>>>()
    private val vehicleCostSummaries = MutableLiveData<Resource<ArrayList<VehicleCostSummaryItem>>>()
    private val ragScore = MutableLiveData<Resource<ArrayList<RagScoreItem>>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    private val adasDmsObjectDetails = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    fun getPoiSummaries(): MutableLiveData<Resource<ArrayList<POISummaryItem>>> {
        return poiSummaries
    }

    fun loadGeofenceMapDetails(geofenceId: Int, vehicleId: Int, startDate: Long, endDate: Long) {
        // Each call starts its own coroutine, and earlier ones are not cancelled. If calls for the
        // same report overlap, the response that finishes last overwrites the LiveData, and that
        // may not be the newest request. The coroutine stops when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // Start and end go out as raw Long values. The other loaders format Calendar
                // values into strings instead.
                val response = apiService.getTrakzeeGeofenceDetailMapData(
                    session.getUserId(),
                    geofenceId,
                    vehicleId,
                    startDate,
                    endDate
                )
                // The value is set directly rather than posted, which relies on viewModelScope
                // dispatching to the main thread.
                getGeofenceMapDetail().value = ResourceMapper.map(response)
            } catch (e: Exception) {
                // Any exception from the request or the mapping becomes Resource.Error. Observers
                // get a final state instead of the loader failing silently.
                getGeofenceMapDetail().value = Resource.Error(e)
            }
        }
    }

    fun getPoiDetails(): MutableLiveData<Resource<ArrayList<POIDetailItem>>> {
        return poiDetails
    }

    fun loadGeofenceSummary(calFrom: Calendar, calTo: Calendar, timeZone: String?, action: String) {
        viewModelScope.launch {
            try {
                // The pattern is day first with seconds and no zone. Where a loader takes a time
                // zone, it travels separately as timeZone.
                val startDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val endDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                // The filter is read from the session on every call, so the report follows the
                // current selection.
                val vehiclesIDs = session.getVehicleFilter()
                val response = apiService.getGeofenceSummaryReportData(
                    session.getUserId(),
                    startDate,
                    endDate,
                    timeZone,
                    action,
                    vehiclesIDs
                )
                getGeofenceSummary().value = ResourceMapper.map(response)
            } catch (e: Exception) {
                // Only some loaders print the stack trace. In every loader the error still reaches
                // observers through Resource.Error.
                e.printStackTrace()
                getGeofenceSummary().value = Resource.Error(e)
            }
        }
    }

    fun getRfidData(): MutableLiveData<Resource<ArrayList<RFIDDataItem>>> {
        return rfidData
    }

    /**
     * Sends both the single vehicleId and the session vehicle filter, so the server receives both
     * constraints.
     */
    fun loadIdleDetail(calFrom: Calendar, calTo: Calendar, vehicleId: Int, action: String) {
        viewModelScope.launch {
            try {
                val startDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val endDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                val vehicleFilter = session.getVehicleFilter()
                val response = apiService.getIdleDetailSummaryReport(
                    session.getUserId(),
                    vehicleId,
                    startDate,
                    endDate,
                    action,
                    vehicleFilter
                )
                getIdleDetail().value = ResourceMapper.map(response)
            } catch (e: Exception) {
                getIdleDetail().value = Resource.Error(e)
            }
        }
    }

    fun getRagScores(): MutableLiveData<Resource<ArrayList<RagScoreItem>>> {
        return ragScore
    }

    fun loadIdleSummary(calFrom: Calendar, calTo: Calendar, timeZone: String?, action: String) {
        viewModelScope.launch {
            try {
                val startDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val endDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                val vehiclesIDs = session.getVehicleFilter()
                val response = apiService.getIdleSummary(
                    session.getUserId(),
                    startDate,
                    endDate,
                    timeZone,
                    action,
                    vehiclesIDs
                )
                getIdleSummary().value = ResourceMapper.map(response)
            } catch (e: Exception) {
                getIdleSummary().value = Resource.Error(e)
            }
        }
    }

    fun getFlag(): MutableLiveData<Resource<Boolean>> {
        return booleanResult
    }

    /**
     * Unlike the idle loaders, this sends neither the session vehicle filter nor a time zone. Only
     * vehicleId narrows the query.
     */
    fun loadIgnitionDetail(vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String) {
        viewModelScope.launch {
            try {
                val startDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val endDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                val response = apiService.getIgnitionDetail(
                    session.getUserId(),
                    vehicleId,
                    startDate,
                    endDate,
                    action
                )
                getIgnitionDetail().value = ResourceMapper.map(response)
            } catch (e: Exception) {
                e.printStackTrace()
                getIgnitionDetail().value = Resource.Error(e)
            }
        }
    }

    fun getSmsEmailDetails(): MutableLiveData<Resource<ArrayList<SMSEmailDetailModel>>> {
        return smsEmailDetails
    }

}
