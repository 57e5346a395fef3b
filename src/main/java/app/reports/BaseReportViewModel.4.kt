package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.DateUtils
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcDetailItem
import welratec.trakzee.models.AcMisusedDetailItem
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AcSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.DigitalPortDetailItem
import welratec.trakzee.models.DigitalPortSummaryItem
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.ExpenseDetailItem
import welratec.trakzee.models.FuelConsumptionItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.POIDetailItem
import welratec.trakzee.models.POISummaryItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.RagScoreItem
import welratec.trakzee.models.SMSEmailSummayModel
import welratec.trakzee.models.SpeedVsDistanceItem
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.VelraTroDetailItem
import welratec.trakzee.models.VelraTroSummaryItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleCostSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem

/**
 * Holds one LiveData per report. Each load runs in viewModelScope, so pending requests stop when
 * the ViewModel is cleared. Results are set with .value on the main dispatcher that scope uses.
 * Loads are not serialized: two calls for the same report race, and observers keep whichever
 * response arrives last.
 */
class BaseReportViewModel : BaseViewModel() {

    // Data holders
    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val booleanResult = MutableLiveData<Resource<Boolean>>()
    private val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val stopSummaries = MutableLiveData<Resource<ArrayList<StopSummaryItem>>>()
    private val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    private val acMisusedDetails = MutableLiveData<Resource<ArrayList<AcMisusedDetailItem>>>()
    private val velraTroData = MutableLiveData<Resource<ArrayList<VelraTroSummaryItem>>>()
    private val velraTroDetails = MutableLiveData<Resource<ArrayList<VelraTroDetailItem>>>()
    private val speedVsDistance = MutableLiveData<Resource<ArrayList<SpeedVsDistanceItem>>>()
    private val acSummaries = MutableLiveData<Resource<ArrayList<AcSummaryItem>>>()
    private val acDetails = MutableLiveData<Resource<ArrayList<AcDetailItem>>>()
    private val smsEmailSummaries = MutableLiveData<Resource<ArrayList<SMSEmailSummayModel>>>()
    private val poiSummaries = MutableLiveData<Resource<ArrayList<POISummaryItem>>>()
    private val poiDetails = MutableLiveData<Resource<ArrayList<POIDetailItem>>>()
    private val expenseDetail = MutableLiveData<Resource<ExpenseDetailItem>>()
    private val fuelConsumptions =
        MutableLiveData<Resource<ArrayList<FuelConsumptionItem>>>()
    private val vehicleCostSummaries =
        MutableLiveData<Resource<ArrayList<VehicleCostSummaryItem>>>()
    private val fuelFillDrainSummaries =
        MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    private val digitalPortSummary =
        MutableLiveData<Resource<ArrayList<DigitalPortSummaryItem>>>()
    private val digitalPortDetail =
        MutableLiveData<Resource<ArrayList<DigitalPortDetailItem>>>()
    private val ragScore =
        MutableLiveData<Resource<ArrayList<RagScoreItem>>>()
    private val violationDetails =
        MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    private val efficiencySummary =
        MutableLiveData<Resource<ArrayList<EfficiencySummaryItem>>>()
    private val adasDmsObjectDetails =
        MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    /**
     * Dates go out as local wall-clock strings in "dd-MM-yyyy HH:mm:ss", with the session's
     * timezone offset sent beside them. For example, 9:05:03 on day 7 of month 3 becomes
     * "07-03-<four-digit year> 09:05:03". Seconds are kept, so a calTo of 23:59:59 still covers
     * the last minute of the day. A null vehicleId is passed to the service unchanged.
     */
    fun loadIxlaRel(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        viewModelScope.launch {
            try {
                ignitionSummaries.value = ResourceMapper.map(
                    getApiService().getIxlaRelData(
                        timeZone = getUserSession().timeZoneOffset,
                        fromDate = DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        toDate = DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                        vehicleId = vehicleId,
                        actionMethod = action,
                        session = getUserSession().sessionToken
                    )
                )
            } catch (e: Exception) {
                // Failures become Resource.Error instead of propagating. Observers then see an
                // error state, and the exception does not escape the launched coroutine.
                e.printStackTrace()
                ignitionSummaries.value = Resource.Error(e)
            }
        }
    }

    /**
     * Returns the mutable holder itself, so any caller holding it can also set values on it.
     */
    fun getSmsEmailSummary(): MutableLiveData<Resource<ArrayList<SMSEmailSummayModel>>> = smsEmailSummaries

    /**
     * Uses the same date format and timezone pairing as loadIxlaRel. Here the id is an
     * Int, unlike the nullable String ids taken by the summary loaders.
     */
    fun loadInactiveDetail(calFrom: Calendar, calTo: Calendar, mode: Int, action: String) {
        viewModelScope.launch {
            try {
                inactiveDetails.value = ResourceMapper.map(
                    getApiService().getInactiveDetail(
                        timeZone = getUserSession().timeZoneOffset,
                        vehicleId = mode,
                        fromDate = DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        toDate = DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                        actionMethod = action,
                        session = getUserSession().sessionToken
                    )
                )
            } catch (e: Exception) {
                // Unlike the ignition and lock/unlock loaders, this one does not print the stack
                // trace; the Error value is the only record of the failure.
                inactiveDetails.value = Resource.Error(e)
            }
        }
    }
    fun getSpeedVsDistance(): MutableLiveData<Resource<ArrayList<SpeedVsDistanceItem>>> {
        return speedVsDistance
    }

    fun loadInactiveSummary(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        viewModelScope.launch {
            try {
                inactiveSummaries.value = ResourceMapper.map(
                    getApiService().getInactiveSummary(
                        timeZone = getUserSession().timeZoneOffset,
                        fromDate = DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        toDate = DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", calTo.time),
                        vehicleId = vehicleId,
                        actionMethod = action,
                        session = getUserSession().sessionToken
                    )
                )
            } catch (e: Exception) {
                inactiveSummaries.value = Resource.Error(e)
            }
        }
    }

    fun getStoppageDetail(): MutableLiveData<Resource<ArrayList<StoppageDetailItem>>> = stoppageDetails

    /**
     * Loads the lock/unlock summary.
     * params: vehicle_ids, from_date_time, to_date_time
     */
    fun loadLockUnlockData(calFrom: Calendar, calTo: Calendar, sVehicleIds: String) {
        // Lock/unlock requests carry epoch milliseconds rather than formatted strings, and no
        // timezone offset is sent. Epoch milliseconds do not depend on the device timezone; for
        // example, 10 seconds after the epoch is 10000 wherever the device is.
        viewModelScope.launch {
            try {
                lockUnlockSummaries.value = ResourceMapper.map(
                    getApiService().getElockUnlockSummary(
                        buildRequest(
                            "vehicle_ids" to sVehicleIds,
                            "from_date_time" to calFrom.timeInMillis,
                            "to_date_time" to calTo.timeInMillis
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                lockUnlockSummaries.value = Resource.Error(e)
            }
        }
    }

    fun getStopSummary(): MutableLiveData<Resource<ArrayList<StopSummaryItem>>> = stopSummaries

    /**
     * Loads the lock/unlock details for one vehicle.
     */
    fun loadLockUnlockDetail(vehicleId: Int, calFrom: Calendar, calTo: Calendar) {
        // The same "vehicle_ids" key carries a single Int here, while loadLockUnlockData sends a
        // String.
        viewModelScope.launch {
            try {
                lockUnlockDetails.value = ResourceMapper.map(
                    getApiService().getElockUnlockDetail(
                        buildRequest(
                            "vehicle_ids" to vehicleId,
                            "from_date_time" to calFrom.timeInMillis,
                            "to_date_time" to calTo.timeInMillis
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                lockUnlockDetails.value = Resource.Error(e)
            }
        }
    }


    fun getVelraTroDetail(): MutableLiveData<Resource<ArrayList<VelraTroDetailItem>>> = velraTroDetails

    fun getAcDetail(): MutableLiveData<Resource<ArrayList<AcDetailItem>>> = acDetails

    fun getVelraTroSummary(): MutableLiveData<Resource<ArrayList<VelraTroSummaryItem>>> = velraTroData

    fun getAcMisusedDetail(): MutableLiveData<Resource<ArrayList<AcMisusedDetailItem>>> = acMisusedDetails

    fun getTravelDetailWithGraph(): MutableLiveData<Resource<TravelDetailWithGraphItem>> =
        travelDetailWithGraph

    fun getAcMisusedSummary(): MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>> =
        acMisusedSummaries

    fun getTravelAndStopSummary(): MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>> =
        travelAndStopSummaries

    fun getAcSummary(): MutableLiveData<Resource<ArrayList<AcSummaryItem>>> = acSummaries

    fun getTripList(): MutableLiveData<Resource<ArrayList<TripListItem>>> = tripList
}
