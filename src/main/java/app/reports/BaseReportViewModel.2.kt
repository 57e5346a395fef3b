package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.DateUtils
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AlertSummaryCardItem
import welratec.trakzee.models.AnalogDataDetailItem
import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.DashboardDetailItem
import welratec.trakzee.models.DormeRaSummaryModel
import welratec.trakzee.models.ValmeDorDetailItem
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.LockUnlockDetailItem
import welratec.trakzee.models.LockUnlockSummaryItem
import welratec.trakzee.models.POISummaryItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TireEventsModel
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.VehicleTireAllocationTireSummaryModel
import welratec.trakzee.models.ViolationDetailItem

/**
 * Each report keeps its own LiveData, and each load writes only to its own, so several reports can
 * load at once without overwriting each other's results.
 */
class BaseReportViewModel : BaseViewModel() {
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
    private val DashboardDetails = MutableLiveData<Resource<ArrayList<DashboardDetailItem>>>()
    private val valmeDorSummaries =
        MutableLiveData<Resource<ArrayList<ValmeDorSummaryItem.ValmeDorSummary>>>()
    private val valmeDorDetails =
        MutableLiveData<Resource<ArrayList<ValmeDorDetailItem.ValmeDorDetail>>>()
    private val tireAllocationSummaries =
        MutableLiveData<Resource<ArrayList<VehicleTireAllocationTireSummaryModel>>>()
    private val tireEvents = MutableLiveData<Resource<ArrayList<TireEventsModel>>>()
    private val dormeRaSummaries = MutableLiveData<Resource<ArrayList<DormeRaSummaryModel>>>()
    private val analogDataSummaries = MutableLiveData<Resource<ArrayList<AnalogDataSummaryItem>>>()
    private val analogDataDetails = MutableLiveData<Resource<ArrayList<AnalogDataDetailItem>>>()
    private val poiSummaries = MutableLiveData<Resource<ArrayList<POISummaryItem>>>()
    private val fuelFillDrainSummaries = MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    private val lockUnlockSummaries = MutableLiveData<Resource<ArrayList<LockUnlockSummaryItem>>>()
    private val lockUnlockDetail = MutableLiveData<Resource<ArrayList<LockUnlockDetailItem>>>()
    private val AlertSummaryCards = MutableLiveData<Resource<ArrayList<AlertSummaryCardItem>>>()
    private val adasDmsObjectDetails = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    /**
     * Sends both ends of the range with day first, then month, then a 24-hour time with seconds.
     * The user comes from the session, not from the caller.
     */
    fun loadFuelTripDetail(vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String) {
        viewModelScope.launch {
            try {
                // viewModelScope runs on the main dispatcher, so assigning value directly is
                // allowed here without postValue.
                fuelTripList.value = ResourceMapper.map(
                    apiService.getFuelTripDetail(
                        session.userId, vehicleId, DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time), action
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, such as a network or parsing failure, still publishes
                // Resource.Error on the same LiveData, so observers leave their loading state.
                fuelTripList.value = Resource.Error(e)
            }
        }
    }

    /**
     * listVehicleId may be null and is passed through as is. The company comes from the session,
     * unlike the consumption and fill/drain loaders.
     */
    fun loadFuelTripSummary(calFrom: Calendar, calTo: Calendar, listVehicleId: String?, action: String) {
        viewModelScope.launch {
            try {
                fuelTripSummaries.value = ResourceMapper.map(
                    apiService.getFuelTripSummary(
                        session.userId, DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time), listVehicleId, action, session.companyId
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                fuelTripSummaries.value = Resource.Error(e)
            }
        }
    }

    // region Fuel Consumption Summary Report
    fun loadFuelConsumptionSummary(calFrom: Calendar, calTo: Calendar, companyId: String, branchId: String, sVehicleIds: String) {
        viewModelScope.launch {
            try {
                fuelConsumptionData.value = ResourceMapper.map(
                    apiService.getFuelConsumption(
                        parameters = ApiClient.buildRequest(
                            "user_id" to session.userId,
                            "project_id" to session.projectId,
                            "company_id" to companyId,
                            "branch_id" to branchId,
                            "vehicle_id" to sVehicleIds,
                            "from_date" to DateUtils.formatMillis("dd-MM-yyyy", calFrom.timeInMillis),
                            "to_date" to DateUtils.formatMillis("dd-MM-yyyy", calTo.timeInMillis)
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                fuelConsumptionData.value = Resource.Error(e)
            }
        }
    }

    // endregion

    // region Fuel Fill/Drain Summary Report
    fun loadFuelFillDrainSummary(calFrom: Calendar, calTo: Calendar, companyId: String, branchId: String, sVehicleIds: String) {
        // Builds the same request keys as loadFuelConsumptionSummary, so a change to one request
        // shape usually belongs in both.
        viewModelScope.launch {
            try {
                fuelFillDrainData.value = ResourceMapper.map(
                    apiService.getFuelFillDrainReport(
                        parameters = ApiClient.buildRequest(
                            "user_id" to session.userId,
                            "project_id" to session.projectId,
                            "company_id" to companyId,
                            "branch_id" to branchId,
                            "vehicle_id" to sVehicleIds,
                            "from_date" to DateUtils.formatMillis("dd-MM-yyyy", calFrom.timeInMillis),
                            "to_date" to DateUtils.formatMillis("dd-MM-yyyy", calTo.timeInMillis)
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                fuelFillDrainData.value = Resource.Error(e)
            }
        }
    }

    // endregion


    fun getLockUnlockSummaries() = lockUnlockSummaries
    fun getLockUnlockDetails() = lockUnlockDetail

    fun getAlertSummaryCardsData() = AlertSummaryCards
    fun getDashboardDetailsData() = DashboardDetails

    fun loadGeofenceDetail(calFrom: Calendar, calTo: Calendar, geofenceId: Int, vehicleId: Int, action: String) {
        viewModelScope.launch {
            // Unlike the fuel loaders, the try expression yields the value, so success and failure
            // both go through one assignment and no stack trace is printed.
            geofenceReportDetails.value = try {
                ResourceMapper.map(
                    apiService.getGeofenceDetailDetail(
                        session.userId, geofenceId, vehicleId, DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                        action, session.companyId
                    )
                )
            } catch (e: Exception) {
                Resource.Error(e)
            }
        }
    }

}
