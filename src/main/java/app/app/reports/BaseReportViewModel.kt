package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import java.util.Calendar
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.AlertDetailCardItem
import welratec.trakzee.models.AlertSummaryCardItem
import welratec.trakzee.models.AnalogDataDetailItem
import welratec.trakzee.models.AnalogDataSummaryItem
import welratec.trakzee.models.DigitalPortDetailItem
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.CyviLixItem
import welratec.trakzee.models.ExpenseSummaryItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.LockUnlockDetailItem
import welratec.trakzee.models.LockUnlockSummaryItem
import welratec.trakzee.models.ObjectEfficiencyDetailItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.StoppageDetailItem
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
import app.utils.DateUtils

/**
 * One ViewModel for many reports. Each report has its own holder, so loading one report never
 * overwrites another's data or error state.
 */
class BaseReportViewModel : BaseViewModel() {
    val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    val booleanResult = MutableLiveData<Resource<Boolean>>()
    val travelAndStopSummary = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    val tripSummary = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    val fuelTripSummary = MutableLiveData<Resource<ArrayList<FuelTripSummaryItem>>>()
    val stoppageDetail = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    val acMisusedSummary = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    val expenseSummary = MutableLiveData<Resource<ArrayList<ExpenseSummaryItem>>>()
    val tireAllocationSummary = MutableLiveData<Resource<ArrayList<VehicleTireAllocationTireSummaryModel>>>()
    val tireEvents = MutableLiveData<Resource<ArrayList<TireEventsModel>>>()
    val analogDataSummary = MutableLiveData<Resource<ArrayList<AnalogDataSummaryItem>>>()
    val analogDataDetail = MutableLiveData<Resource<ArrayList<AnalogDataDetailItem>>>()
    val vehicleCostSummary = MutableLiveData<Resource<ArrayList<VehicleCostSummaryItem>>>()
    val fuelFillDrainSummary = MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()
    val digitalPortDetail = MutableLiveData<Resource<ArrayList<DigitalPortDetailItem>>>()
    val violationSummary = MutableLiveData<Resource<ArrayList<ViolationSummaryItem>>>()
    val violationDetail = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    val lockUnlockSummary = MutableLiveData<Resource<ArrayList<LockUnlockSummaryItem>>>()
    val lockUnlockDetail = MutableLiveData<Resource<ArrayList<LockUnlockDetailItem>>>()
    val cyviLix = MutableLiveData<Resource<ArrayList<CyviLixItem>>>()
    val alertSummary = MutableLiveData<Resource<ArrayList<AlertSummaryCardItem>>>()
    val alertDetail = MutableLiveData<Resource<ArrayList<AlertDetailCardItem>>>()
    val efficiencySummary = MutableLiveData<Resource<ArrayList<EfficiencySummaryItem>>>()
    val objectEfficiencyDetail = MutableLiveData<Resource<ArrayList<ObjectEfficiencyDetailItem>>>()

    fun loadObjectStatusSummary(vehicleStatus: String, sVehicleIds: String, action: String) {
        viewModelScope.launch {
            try {
                // Observers must accept null: this holder gets the result (or Error) and then null
                // at once. An observer that is not active sees only the latest value, so it gets
                // the null and never the result.
                dashboardDetails.value = ResourceMapper.map(
                    apiService.getDashboardData(
                        session.userId,
                        vehicleStatus,
                        sVehicleIds,
                        action,
                        session.authKey
                    )
                )
            } catch (e: Exception) {
                // Any exception thrown by the call or by mapping ends up in the Error branch, so
                // the launched coroutine does not fail.
                e.printStackTrace()
                dashboardDetails.value = Resource.Error(e)
            }
            // Clear the delivered result
            dashboardDetails.value = null
        }
    }



    fun loadPoiDetail(calFrom: Calendar, calTo: Calendar, vehicleId: Int, objectId: Int, action: String) {
        viewModelScope.launch {
            try {
                // Both ends use the day-first "dd-MM-yyyy HH:mm:ss" pattern with a 24-hour clock.
                // They are formatted inside the try, so a formatting failure becomes
                // Resource.Error instead of escaping the coroutine.
                val fromDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val toDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)

                poiDetails.value = ResourceMapper.map(
                    apiService.getPOISummaryDetail(
                        session.userId, fromDate, toDate, vehicleId, objectId, action, session.authKey
                    )
                )
            } catch (e: Exception) {
                // The failure is only passed on as Resource.Error; no stack trace is printed here,
                // unlike the other loaders.
                poiDetails.value = Resource.Error(e)
            }
        }
    }


    fun loadAcDetail(
        acId: Int,
        calFrom: Calendar,
        calTo: Calendar,
        action: String
    ) {
        viewModelScope.launch {
            try {
                val fromDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val toDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                // The mapped result is assigned only after the call returns. If the call throws,
                // acDetail gets only the Error.
                val result = ResourceMapper.map(
                    apiService.getAcDetail(
                        session.userId,
                        acId,
                        fromDate,
                        toDate,
                        action
                    )
                )
                acDetail.value = result
            } catch (e: Exception) {
                e.printStackTrace()
                acDetail.value = Resource.Error(e)
            }
        }
    }

    fun loadPoiSummary(
        calFrom: Calendar,
        calTo: Calendar,
        objectId: String?,
        poiId: Int,
        action: String
    ) {
        viewModelScope.launch {
            try {
                // Same request date pattern as loadPoiDetail, so both POI reports send the range
                // in one format.
                val fromDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val toDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                // objectId may be null and is passed through unchanged.
                poiSummaries.value = ResourceMapper.map(
                    apiService.getPOISummaryReport(
                        session.userId, fromDate, toDate, objectId, poiId, action, session.authKey
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                poiSummaries.value = Resource.Error(e)
            }
        }
    }


    /**
     * The Primary and Secondary holders use the same item types but are separate fields, so two
     * lists of the same kind can be loaded without replacing each other.
     */
    val adasDmsSummaryPrimary = MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    val adasDmsDetailPrimary = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()
    val adasDmsSummarySecondary = MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    val adasDmsDetailSecondary = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

}
