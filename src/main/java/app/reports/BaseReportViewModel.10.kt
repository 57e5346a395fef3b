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
import welratec.trakzee.models.AlertDetailCardItem
import welratec.trakzee.models.ExpenseSummaryItem
import welratec.trakzee.models.FuelTripListItem
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.models.GeofenceMapDetailItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.InactiveDetailItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.SpeedVsDistanceItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.VelraTroDetailItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem
import java.util.Calendar

/**
 * One LiveData per report; each fetch launches in viewModelScope and writes exactly one Resource,
 * either the mapped response or an Error.
 */
class BaseReportViewModel : BaseViewModel() {
    /**
     * These start empty, so an observer sees nothing until the first fetch for that report
     * completes.
     */
    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val statusResult = MutableLiveData<Resource<Boolean>>()
    private val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val fuelTripSummaries = MutableLiveData<Resource<ArrayList<FuelTripSummaryItem>>>()
    private val fuelTripList = MutableLiveData<Resource<ArrayList<FuelTripListItem>>>()
    private val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    private val velraTroDetails = MutableLiveData<Resource<ArrayList<VelraTroDetailItem>>>()
    private val expenseSummaries = MutableLiveData<Resource<ArrayList<ExpenseSummaryItem>>>()
    private val inactiveDetails = MutableLiveData<Resource<ArrayList<InactiveDetailItem>>>()
    private val speedVsDistance = MutableLiveData<Resource<ArrayList<SpeedVsDistanceItem>>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    private val alertDetailCards = MutableLiveData<Resource<ArrayList<AlertDetailCardItem>>>()
    private val geofenceMapDetail = MutableLiveData<Resource<GeofenceMapDetailItem>>()
    private val adasDmsObjectDetails = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    /**
     * Both bounds become "dd-MM-yyyy HH:mm:ss" strings in the device's clock; day 5, month 3 at
     * 14:07:09 is sent as "05-03-yyyy 14:07:09". The strings carry no zone, so session().timeZone
     * goes with them.
     */
    fun fetchTripSummary(calFrom: Calendar, calTo: Calendar, subAction: String?, action: String) {
        // viewModelScope runs on the main thread, which is why setting value directly here is
        // allowed; the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                getTripSummary().value = ResourceMapper.map(
                    apiService().getTripSummary(
                        session().userId,
                        DateUtils.formatDate(
                            "dd-MM-yyyy HH:mm:ss",
                            calFrom.time
                        ),
                        DateUtils.formatDate(
                            "dd-MM-yyyy HH:mm:ss",
                            calTo.time
                        ),
                        subAction,
                        action, session().timeZone
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the last result is replaced by an Error, so observers never keep
                // showing stale data from an earlier range.
                getTripSummary().value = Resource.Error(e)
            }
        }
    }

    /**
     * Same date format and time-zone pairing as fetchTripSummary; only the endpoint and target
     * LiveData differ.
     */
    fun fetchDigitalPortSummary(
        calFrom: Calendar,
        calTo: Calendar,
        subAction: String?,
        action: String
    ) {
        viewModelScope.launch {
            try {
                getDigitalPortSummary().value = ResourceMapper.map(
                    apiService().getDigitalPortSummary(
                        session().userId,
                        DateUtils.formatDate(
                            "dd-MM-yyyy HH:mm:ss",
                            calFrom.time
                        ),
                        DateUtils.formatDate(
                            "dd-MM-yyyy HH:mm:ss",
                            calTo.time
                        ),
                        subAction,
                        action, session().timeZone
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                getDigitalPortSummary().value = Resource.Error(e)
            }
        }
    }

    /**
     * Hands out the mutable LiveData itself, so callers can also set its value.
     */
    fun getFuelTripList(): MutableLiveData<Resource<ArrayList<FuelTripListItem>>> {
        return fuelTripList
    }

    /**
     * Unlike the other fetches, fromDate and toDate are sent as raw Long values, not formatted
     * strings, and no time zone is attached.
     */
    fun fetchVehicleCost(
        vehicleId: String?,
        fromDate: Long,
        toDate: Long,
        action: String,
        subAction: String,
        durationType: String
    ) {
        viewModelScope.launch {
            try {
                // A null vehicleId is sent as an empty string, so the request always carries the
                // vehicle_id key.
                getVehicleCostSummary().value = ResourceMapper.map(
                    apiService().getVehicleCostReport(
                        createRequest(
                            "vehicle_id" to (vehicleId ?: ""),
                            "Action" to action,
                            "SubAction" to subAction,
                            "from_date" to fromDate,
                            "to_date" to toDate,
                            "ScreenId" to "3031",
                            "ScreenType" to "Overview",
                            "time_frame" to durationType
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                getVehicleCostSummary().value =
                    Resource.Error(e)
            }
        }
    }

    /**
     * The range is formatted as in the other fetches, but no time zone is sent with this request.
     */
    fun fetchDormeRaDetail(
        vehicleId: Int,
        calFrom: Calendar,
        calTo: Calendar,
        alertId: Int,
        alertSubId: Int,
        action: String
    ) {
        viewModelScope.launch {
            try {
                getDormeRaDetail().value =
                    ResourceMapper.map(
                        apiService().getDormeRaDetail(
                            session().userId,
                            vehicleId,
                            DateUtils.formatDate(
                                "dd-MM-yyyy HH:mm:ss",
                                calFrom.time
                            ),
                            DateUtils.formatDate(
                                "dd-MM-yyyy HH:mm:ss",
                                calTo.time
                            ),
                            alertId,
                            alertSubId,
                            action
                        )
                    )
            } catch (e: Exception) {
                e.printStackTrace()
                getDormeRaDetail().value = Resource.Error(e)
            }
        }
    }

    /**
     * Hands out the mutable LiveData itself, so callers can also set its value.
     */
    fun getFuelTripSummaries(): MutableLiveData<Resource<ArrayList<FuelTripSummaryItem>>> {
        return fuelTripSummaries
    }

    /**
     * The result of this request is written to the tire-event LiveData, not a separate one.
     */
    fun fetchVehicleTierDetail(vehicleId: Int) {
        viewModelScope.launch {
            try {
                getTireEvents().value = ResourceMapper.map(
                    apiService().getObjectVelraTroSummaryReport(
                        createRequest("vehicle_id" to vehicleId)
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                getTireEvents().value = Resource.Error(e)
            }
        }
    }
}
