package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcDetailItem
import welratec.trakzee.models.AcMisusedDetailItem
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AcSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.AlertDetailCardItem
import welratec.trakzee.models.AlertSummaryCardItem
import welratec.trakzee.models.AnalogDataDetailItem
import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.DashboardDetailItem
import welratec.trakzee.models.DigitalPortDetailItem
import welratec.trakzee.models.DigitalPortSummaryItem
import welratec.trakzee.models.DormeRaDetailModel
import welratec.trakzee.models.DormeRaSummaryModel
import welratec.trakzee.models.ValmeDorDetailItem
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.CyviLixItem
import welratec.trakzee.models.ExpenseDetailItem
import welratec.trakzee.models.ExpenseSummaryItem
import welratec.trakzee.models.FuelConsumptionItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.FuelTripListItem
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.models.GeofenceMapDetailItem
import welratec.trakzee.models.GeofenceReportDetailItem
import welratec.trakzee.models.GeofenceSummaryReportItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.IdleDetailItem
import welratec.trakzee.models.IdleSummaryItem
import welratec.trakzee.models.IgnitionDetailItem
import welratec.trakzee.models.IxlaRelItem
import welratec.trakzee.models.InactiveDetailItem
import welratec.trakzee.models.InactiveSummaryItem
import welratec.trakzee.models.LockUnlockDetailItem
import welratec.trakzee.models.LockUnlockSummaryItem
import welratec.trakzee.models.ObjectEfficiencyDetailItem
import welratec.trakzee.models.POIDetailItem
import welratec.trakzee.models.POISummaryItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.RagScoreItem
import welratec.trakzee.models.SMSEmailDetailModel
import welratec.trakzee.models.SMSEmailSummayModel
import welratec.trakzee.models.SpeedVsDistanceItem
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.VelraTroDetailItem
import welratec.trakzee.models.VelraTroSummaryItem
import welratec.trakzee.models.TireEventsModel
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TravelDetailWithGraphItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleCostSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.VehicleTireAllocationTireSummaryModel
import welratec.trakzee.models.ViolationDetailItem
import welratec.trakzee.models.ViolationSummaryItem

/**
 * Holds one LiveData per report screen. Each loader fills only its own LiveData, with Success on a
 * usable response and Error on failure or exception, so a screen observes just the field it needs.
 */
class BaseReportViewModel : BaseViewModel() {

    // ─── LiveData ──────────────────────────────────────────────────────────────
    val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    val booleanResult = MutableLiveData<Resource<Boolean>>()

    /**
     * Summary and list reports hold an ArrayList. travelDetailWithGraph, expenseDetail and
     * geofenceMapDetail hold a single item instead.
     */
    val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    val fuelTripSummaries = MutableLiveData<Resource<ArrayList<FuelTripSummaryItem>>>()
    val fuelTripList = MutableLiveData<Resource<ArrayList<FuelTripListItem>>>()
    val stopSummaries = MutableLiveData<Resource<ArrayList<StopSummaryItem>>>()
    val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    val ignitionSummaries = MutableLiveData<Resource<ArrayList<IxlaRelItem>>>()
    val ignitionDetails = MutableLiveData<Resource<ArrayList<IgnitionDetailItem>>>()
    val acMisusedDetails = MutableLiveData<Resource<ArrayList<AcMisusedDetailItem>>>()
    val dashboardDetails = MutableLiveData<Resource<ArrayList<DashboardDetailItem>>>()
    val velraTroData = MutableLiveData<Resource<ArrayList<VelraTroSummaryItem>>>()
    val velraTroDetails = MutableLiveData<Resource<ArrayList<VelraTroDetailItem>>>()
    val expenseSummaries = MutableLiveData<Resource<ArrayList<ExpenseSummaryItem>>>()
    val idleSummaries = MutableLiveData<Resource<ArrayList<IdleSummaryItem>>>()
    val idleDetails = MutableLiveData<Resource<ArrayList<IdleDetailItem>>>()
    val inactiveSummaries = MutableLiveData<Resource<ArrayList<InactiveSummaryItem>>>()
    val inactiveDetails = MutableLiveData<Resource<ArrayList<InactiveDetailItem>>>()
    val speedVsDistance = MutableLiveData<Resource<ArrayList<SpeedVsDistanceItem>>>()
    val acSummaries = MutableLiveData<Resource<ArrayList<AcSummaryItem>>>()
    val acDetails = MutableLiveData<Resource<ArrayList<AcDetailItem>>>()
    val smsEmailSummaries = MutableLiveData<Resource<ArrayList<SMSEmailSummayModel>>>()
    val smsEmailDetails = MutableLiveData<Resource<ArrayList<SMSEmailDetailModel>>>()
    val valmeDorSummaries = MutableLiveData<Resource<ArrayList<ValmeDorSummaryItem.ValmeDorSummary>>>()
    val valmeDorDetails = MutableLiveData<Resource<ArrayList<ValmeDorDetailItem.ValmeDorDetail>>>()
    val tireAllocationSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<VehicleTireAllocationTireSummaryModel>>>()
    val tireEvents = androidx.lifecycle.MutableLiveData<Resource<ArrayList<TireEventsModel>>>()

    val dormeRaSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<DormeRaSummaryModel>>>()
    val dormeRaDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<DormeRaDetailModel>>>()
    val analogDataSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AnalogDataSummaryItem>>>()
    val analogDataDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AnalogDataDetailItem>>>()
    val geofenceSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<GeofenceSummaryReportItem>>>()
    val geofenceReportDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<GeofenceReportDetailItem>>>()
    val poiSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<POISummaryItem>>>()
    val poiDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<POIDetailItem>>>()
    val expenseDetail = androidx.lifecycle.MutableLiveData<Resource<ExpenseDetailItem>>()
    val fuelConsumptions = androidx.lifecycle.MutableLiveData<Resource<ArrayList<FuelConsumptionItem>>>()
    val vehicleCostSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<VehicleCostSummaryItem>>>()
    val fuelFillDrainSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    val digitalPortSummary = androidx.lifecycle.MutableLiveData<Resource<ArrayList<DigitalPortSummaryItem>>>()
    val digitalPortDetail = androidx.lifecycle.MutableLiveData<Resource<ArrayList<DigitalPortDetailItem>>>()
    val ragScore = androidx.lifecycle.MutableLiveData<Resource<ArrayList<RagScoreItem>>>()
    val violationSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<ViolationSummaryItem>>>()
    val violationDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    val lockUnlockSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<LockUnlockSummaryItem>>>()
    val lockUnlockDetail = androidx.lifecycle.MutableLiveData<Resource<ArrayList<LockUnlockDetailItem>>>()
    val cyviLix = androidx.lifecycle.MutableLiveData<Resource<ArrayList<CyviLixItem>>>()
    val alertSummaryCards = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AlertSummaryCardItem>>>()
    val alertDetailCards = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AlertDetailCardItem>>>()
    val efficiencySummary = androidx.lifecycle.MutableLiveData<Resource<ArrayList<EfficiencySummaryItem>>>()
    val objectEfficiencyDetail = androidx.lifecycle.MutableLiveData<Resource<ArrayList<ObjectEfficiencyDetailItem>>>()
    val geofenceMapDetail = androidx.lifecycle.MutableLiveData<Resource<GeofenceMapDetailItem>>()
    val adasDmsObjectSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    val adasDmsObjectDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()
    private val adasDmsObjectSummaries2 = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    private val adasDmsDetailItems = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    // ─── Filter vehicles ───────────────────────────────────────────────────────
    fun loadFilterVehicles(screenId: String) {
        // The coroutine is tied to viewModelScope, so a request still in flight is dropped once
        // the ViewModel is cleared. Repeated calls start independent coroutines, and whichever
        // finishes last sets the value.
        viewModelScope.launch {
            try {
                val params = ApiClient.createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "project_id" to getSessionHelper().getProjectId(),
                    "screen_id" to screenId
                )
                val response = getApiService().getReportVehicle(params)
                if (response.isSuccess()) {
                    val list = response.getData()
                    if (list != null) {
                        // Assigning value rather than postValue relies on viewModelScope resuming
                        // on the main thread after the request returns.
                        vehicles.value = Resource.Success(list)
                        // Without this return the fall-through below would replace the Success
                        // just posted with an Error.
                        return@launch
                    }
                }
                // Reached both when the server reports failure and when it reports success with
                // null data. Either way observers get an Error carrying the server message, which
                // may be null.
                vehicles.value = Resource.Error(IllegalStateException(response.getMessage()))
            } catch (e: Exception) {
                e.printStackTrace()
                vehicles.value = Resource.Error(e)
            }
        }
    }

    fun loadExpenseSummary(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        viewModelScope.launch {
            try {
                expenseSummaries.value = ResourceMapper.toResource(
                    getApiService().getExpenseReport(
                        buildParams(
                            "vehicle_id" to (vehicleId ?: ""),
                            "Action" to action,
                            "SubAction" to getSessionHelper().getSubAction(),
                            "from_date" to calFrom.timeInMillis,
                            "to_date" to calTo.timeInMillis,
                            "ScreenId" to "3030",
                            "ScreenType" to "Overview"
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Only the expense summary LiveData is touched on failure. Other report LiveData
                // keep their previous values.
                expenseSummaries.value = Resource.Error(e)
            }
        }
    }

    /**
     * Unlike loadExpenseSummary, the dates arrive already as Long and are passed through
     * unchanged. Callers must convert them to the same unit beforehand.
     */
    fun loadExpenseDetail(vehicleId: Int, expenseCategory: Int, fromDate: Long, toDate: Long) {
        viewModelScope.launch {
            try {
                // This detail report yields a single ExpenseDetailItem rather than a list, so it
                // has its own LiveData type.
                expenseDetail.value = ResourceMapper.toResource(
                    getApiService().getNewExpenseDetailReport(
                        buildParams(
                            "vehicle_id" to vehicleId,
                            "expense_category" to expenseCategory,
                            "from_date" to fromDate,
                            "to_date" to toDate
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                expenseDetail.value = Resource.Error(e)
            }
        }
    }

}
