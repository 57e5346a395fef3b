/*
 * Backs the report screens with one MutableLiveData per report, each holding a Resource that is
 * Success with the parsed payload or Error with the cause. A screen calls a load, fetch or get
 * method with a date range, ids and an action string. That method launches a coroutine in
 * viewModelScope, builds the request from session values and its arguments, calls the API service,
 * and writes the mapped result or any caught exception into that report's holder. Many members are
 * aliases or forwarding functions for the same holders and loaders. The class also stores the
 * report view mode and customized headers locally.
 */
package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import java.util.Calendar
import kotlinx.coroutines.launch
import app.api.isSuccess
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
import app.utils.DateUtils
import app.json.JsonArrayParams
import app.json.JsonHelper
import app.settings.ReportViewMode
import java.util.ArrayList
import core.RequestParams
import java.util.Locale
import welratec.trakzee.models.LabelReportCustomizeBean

/**
 * The loaders reach apiService, session and database either directly or through the private
 * aliases near the end of the class, such as mobileApi, api, userSession, getUserInfo and makeApi.
 * Each alias returns the same instance, so any of them can be used interchangeably. Every holder
 * here is a public MutableLiveData or is returned by a public getter, so screens can both observe
 * a holder and write to it.
 */
class BaseReportViewModel : BaseViewModel() {

    // ─── LiveData ──────────────────────────────────────────────────────────────
    val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    /**
     * Written by loadFilterVehicles, which fetchVehicles forwards to. A server list that is empty
     * but not null still counts as Success.
     */
    val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    /**
     * getFlag, getSaveViewModeResponse and the private flag alias all return this holder.
     * updateReportMode writes only Error values here, so a successful save leaves whatever value
     * the holder had before.
     */
    val booleanResult = MutableLiveData<Resource<Boolean>>()

    val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    /**
     * Holds a single item rather than a list. getTravelDetailWithGraph and getTravelDetailResult
     * expose it, and loadTravelDetail fills it.
     */
    val travelDetailWithGraph = MutableLiveData<Resource<TravelDetailWithGraphItem>>()
    val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    val fuelTripSummaries = MutableLiveData<Resource<ArrayList<FuelTripSummaryItem>>>()
    val fuelTripList = MutableLiveData<Resource<ArrayList<FuelTripListItem>>>()
    val stopSummaries = MutableLiveData<Resource<ArrayList<StopSummaryItem>>>()
    val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    /**
     * Despite its name, this holder carries IxlaRelItem lists produced by loadIxlaRel.
     * getIxlaRelResult returns the same object.
     */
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
    /**
     * The ValmeDor loaders unwrap their responses before publishing. The summary holder gets the
     * ecoSummary list out of ValmeDorSummaryItem, and the detail holder gets the valmeDorDetails
     * list, so both hold nested element types rather than the wrapper models.
     */
    val valmeDorSummaries = MutableLiveData<Resource<ArrayList<ValmeDorSummaryItem.ValmeDorSummary>>>()
    val valmeDorDetails = MutableLiveData<Resource<ArrayList<ValmeDorDetailItem.ValmeDorDetail>>>()
    /**
     * loadVehicleTierSummary fills this holder through the private tireAllocationSummary alias.
     * That request has no date range, unlike most reports here.
     */
    val tireAllocationSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<VehicleTireAllocationTireSummaryModel>>>()
    /**
     * fetchVehicleTierDetail fills this holder, and loadTireEvents forwards to that loader.
     * tireEventsData and the private getTireEvents return this same object.
     */
    val tireEvents = androidx.lifecycle.MutableLiveData<Resource<ArrayList<TireEventsModel>>>()

    val dormeRaSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<DormeRaSummaryModel>>>()
    val dormeRaDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<DormeRaDetailModel>>>()
    val analogDataSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AnalogDataSummaryItem>>>()
    val analogDataDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AnalogDataDetailItem>>>()
    val geofenceSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<GeofenceSummaryReportItem>>>()
    val geofenceReportDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<GeofenceReportDetailItem>>>()
    val poiSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<POISummaryItem>>>()
    val poiDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<POIDetailItem>>>()
    /**
     * Holds one ExpenseDetailItem rather than a list, which is why loadExpenseDetail's Success
     * wraps a single object.
     */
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
    /**
     * Holds a single map detail item. loadGeofenceMapDetails fills it through the private
     * getGeofenceMapDetail, and geofenceMapDetailLiveData reads it.
     */
    val geofenceMapDetail = androidx.lifecycle.MutableLiveData<Resource<GeofenceMapDetailItem>>()
    val adasDmsObjectSummaries = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    val adasDmsObjectDetails = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()
    private val adasDmsObjectSummaries2 = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    private val adasDmsDetailItems = androidx.lifecycle.MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    // ─── Filter vehicles ───────────────────────────────────────────────────────
    fun loadFilterVehicles(screenId: String) {
        viewModelScope.launch {
            try {
                // Identifies the request with the session's user and project ids and passes
                // screenId through unchanged. fetchVehicles forwards its own screenId here.
                val params = ApiClient.createParams(
                    "user_id" to getSessionHelper().getUserId(),
                    "project_id" to getSessionHelper().getProjectId(),
                    "screen_id" to screenId
                )
                val response = getApiService().getReportVehicle(params)
                // Only a successful response with non-null data is published. The return@launch
                // then ends the coroutine, so the Error line below does not overwrite the Success.
                // A failed response, or a success whose data is null, falls through to an Error
                // carrying the server message.
                if (response.isSuccess()) {
                    val list = response.getData()
                    if (list != null) {
                        vehicles.value = Resource.Success(list)
                        return@launch
                    }
                }
                vehicles.value = Resource.Error(IllegalStateException(response.getMessage()))
            } catch (e: Exception) {
                e.printStackTrace()
                vehicles.value = Resource.Error(e)
            }
        }
    }

    /**
     * Sends both bounds as epoch milliseconds rather than formatted text. A null vehicleId becomes
     * the empty string. A fixed ScreenId and ScreenType go with the session SubAction. The
     * response goes through ResourceMapper.toResource, while most other loaders here use
     * ResourceMapper.map; keep whichever mapper a loader already uses.
     */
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
                expenseSummaries.value = Resource.Error(e)
            }
        }
    }

    /**
     * Takes the range as raw millisecond Longs instead of Calendars, so callers must convert
     * first. The Success holds a single ExpenseDetailItem.
     */
    fun loadExpenseDetail(vehicleId: Int, expenseCategory: Int, fromDate: Long, toDate: Long) {
        viewModelScope.launch {
            try {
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

    /**
     * Passes its three strings positionally between session.userId and session.authKey, so they
     * must stay in the order getDashboardData declares. getObjectstatus forwards here.
     * dashboardState, getDashboardDetailsData and the private DashboardDetails alias all read the
     * holder this fills.
     */
    fun loadObjectStatusSummary(vehicleStatus: String, sVehicleIds: String, action: String) {
        viewModelScope.launch {
            try {
                // This holder keeps the result (or Error), so an observer that is not active yet
                // still receives it once it becomes active.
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
                e.printStackTrace()
                dashboardDetails.value = Resource.Error(e)
            }
        }
    }

    fun loadPoiDetail(calFrom: Calendar, calTo: Calendar, vehicleId: Int, objectId: Int, action: String) {
        viewModelScope.launch {
            try {
                // The pattern dd-MM-yyyy HH:mm:ss gives a two-digit day and month, a four-digit
                // year and a 24-hour clock with seconds. Most text-dated loaders in this class use
                // this same pattern. Changing it in one place would make that endpoint receive a
                // different layout than the others.
                val fromDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val toDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)

                poiDetails.value = ResourceMapper.map(
                    apiService.getPOISummaryDetail(
                        session.userId, fromDate, toDate, vehicleId, objectId, action, session.authKey
                    )
                )
            } catch (e: Exception) {
                // Unlike most loaders, this catch posts the Error without printing the stack trace
                // first.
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

    /**
     * A null objectId is passed to the API as null, not replaced. The expense and efficiency
     * loaders swap null for an empty string, so callers should not assume one behaviour across
     * loaders.
     */
    fun loadPoiSummary(
        calFrom: Calendar,
        calTo: Calendar,
        objectId: String?,
        poiId: Int,
        action: String
    ) {
        viewModelScope.launch {
            try {
                val fromDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val toDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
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
     * Object-level ADAS/DMS loaders write the Primary pair and driver-level loaders write the
     * Secondary pair. objectResults exposes adasDmsSummaryPrimary and driverResults exposes
     * adasDmsSummarySecondary.
     */
    val adasDmsSummaryPrimary = MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    val adasDmsDetailPrimary = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()
    val adasDmsSummarySecondary = MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    val adasDmsDetailSecondary = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    private val adasDmsObjectDetail = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    /**
     * Despite the get prefix, this starts a load and returns nothing; the result goes to
     * adasDmsDetailPrimary. driver_id is sent as the fixed 0 here, and the vehicle and entity ids
     * select the events. The date bounds go as epoch milliseconds.
     */
    fun getAdasDmsObjectDetail(
        calFrom: Calendar,
        calTo: Calendar,
        vehicleId: Int,
        mEventType: String,
        entityId: String
    ) {
        viewModelScope.launch {
            try {
                val liveData = adasDmsDetailPrimary
                val api = apiService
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
                // The catch writes the field by name, but it is the same object as the liveData
                // local above.
                adasDmsDetailPrimary.value = Resource.Error(e)
            }
        }
    }

    /**
     * Overloads the no-argument getStoppageDetail(), which returns the stoppageDetails holder this
     * one fills through the private stoppageDetail alias. stopDetailReport forwards here, and
     * stopReport reads the result.
     */
    fun getStoppageDetail(calFrom: Calendar, calTo: Calendar, vehicleId: Int, action: String) {
        viewModelScope.launch {
            try {
                val liveData = stoppageDetail
                val api = apiService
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

    /**
     * Fills stopSummaries through the stopSummary alias and passes the session timezone as the
     * last argument. fetchQuasaVo forwards here, and both quasaVoResult and getStopSummary return
     * the holder.
     */
    fun getQuasaVo(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) {
        viewModelScope.launch {
            try {
                val liveData = stopSummary
                val api = apiService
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

    /**
     * A null vehicleIds makes the !! below throw NullPointerException inside the try. The catch
     * turns that into Resource.Error on adasDmsSummaryPrimary instead of a crash, and no request
     * is sent. No stack trace is printed.
     */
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

    /**
     * Fills alertDetailCards through the private alertDetailCard alias. getAlertDetailList
     * forwards here, and getAlertDetailResult reads the result. The constant true travels
     * positionally between alertId and action.
     */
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
                alertDetailCard.value = Resource.Error(e)
            }
        }
    }

    val geofenceSummary: MutableLiveData<Resource<ArrayList<GeofenceSummaryReportItem>>>
        get() = geofenceSummaries

    /**
     * Sends the id string and millisecond bounds under from_date_time and to_date_time, not the
     * from_date and to_date keys most millisecond requests here use. The trailing comma after the
     * last Pair is legal Kotlin.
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
     * The parameter order is calFrom, vehicleId, calTo, unlike the neighbouring loaders, so
     * positional callers must put the vehicle id second. A null vehicleId goes out as an empty
     * string. The session SubAction is included, unlike in loadEfficiencySummary.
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

    /**
     * Alias property for idleDetails. Its JVM getter getIdleDetail would clash with the private
     * function of that name, which is why the function is renamed idleDetailOf.
     */
    val idleDetail: MutableLiveData<Resource<ArrayList<IdleDetailItem>>>
        get() = idleDetails

    /**
     * The mode is saved locally before the server call, so the local setting stays changed even
     * when the request fails or throws. A rejected response only posts an error to flag. An
     * exception is logged and also posted as an error to flag.
     */
    fun updateReportMode(reportViewMode: ReportViewMode) {
        viewModelScope.launch {
            try {
                // Store the mode locally first, then send it to the server
                appRepository.reportViewRepository.setReportViewMode(reportViewMode)
                // The server takes a JSON array whose single element is the serialized mode.
                // JsonHelper turns the ReportViewMode into that element before it goes in the data
                // field.
                val data = JsonArrayParams()
                data.add(JsonHelper().toJson(reportViewMode))
                // takeIf passes the response on only when it is not a success. A successful save
                // therefore posts nothing to flag, and observers hear only about failures, as an
                // IllegalStateException without a message.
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
                flag.value = Resource.Error(e)
            }
        }
    }

    /**
     * Uses the same request shape as loadEfficiencyDetailReport but without SubAction. A null
     * vehicleId becomes the empty string.
     */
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

    /**
     * Alias property for idleSummaries. The private getIdleSummary function is renamed
     * idleSummaryOf on the JVM so the two getters do not share a signature.
     */
    val idleSummary: MutableLiveData<Resource<ArrayList<IdleSummaryItem>>>
        get() = idleSummaries

    /**
     * A null vehicleId here becomes "0", not the empty string the efficiency and expense loaders
     * send. getOpenCyviLixReportData forwards here, and reportState2 reads the result.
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

    /**
     * Alias property for ignitionDetails. The private getIgnitionDetail function is renamed
     * ignitionDetailOf for the same JVM clash reason as the other aliases.
     */
    val ignitionDetail: MutableLiveData<Resource<ArrayList<IgnitionDetailItem>>>
        get() = ignitionDetails

    /**
     * Formats both bounds with DateUtils.formatDate instead of DateUtils.format, and sends the
     * session token last. The four-argument getDormeRaSummary forwards here. The result lands in
     * dormeRaSummaries through the dormeRaSummary alias and is read by dormeRaSummaryData and the
     * no-argument getDormeRaSummary.
     */
    fun loadDormeRaSummary(
        calFrom: Calendar,
        calTo: Calendar,
        driverIds: String?,
        action: String
    ) {
        viewModelScope.launch {
            try {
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

    /**
     * Read-only alias of geofenceReportDetails, the holder loadGeofenceDetail writes.
     */
    val geofenceReportDetailsLiveData get() = geofenceReportDetails

    /**
     * Takes no date range. The three id strings go out unchanged, and the project and user ids
     * come from the session. The result lands in tireAllocationSummaries through the private
     * tireAllocationSummary alias.
     */
    fun loadVehicleTierSummary(
        companyIds: String,
        branchIds: String,
        vehicleIds: String
    ) {
        viewModelScope.launch {
            try {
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
                val response = apiService.getValmeDorDetail(
                    pId,
                    action,
                    userSession.token
                )
                // The cast target is nullable, so a non-success yields null. A success whose data
                // is null also yields null, and both reach the Error branch with the server
                // message. Data of a different type throws ClassCastException, which the catch
                // turns into Error.
                val data: ValmeDorDetailItem? =
                    if (response.isSuccess) response.data as ValmeDorDetailItem? else null
                if (data != null) {
                    // Only the inner valmeDorDetails list is published, not the ValmeDorDetailItem
                    // wrapper.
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

    /**
     * Read-only alias of geofenceMapDetail.
     */
    val geofenceMapDetailLiveData get() = geofenceMapDetail

    /**
     * Sends the single Int targetId under the vehicle_ids key, which the summary request fills
     * with an id string. subAction comes from the caller rather than from the session.
     */
    fun loadViolationDetail(
        targetId: Int,
        calFrom: Calendar,
        calTo: Calendar,
        subAction: String
    ) {
        viewModelScope.launch {
            try {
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

    /**
     * Unlike most text-dated loaders, this one formats bounds year first with yyyy-MM-dd HH:mm:ss
     * through formatTimeMillis. Moving it to the shared dd-MM-yyyy pattern would change what the
     * server receives. Its arguments are all Strings, so passing them in the wrong order still
     * compiles.
     */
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
                if (response.isSuccess) {
                    // This cast is non-nullable. A success with null or differently typed data
                    // throws here, inside the try, and ends as Error carrying that exception
                    // rather than the server message. Only ecoSummary is published.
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

    /**
     * Fills fuelTripList, which getFuelTripList exposes. The summary variant sends
     * session.companyId and this detail call does not.
     */
    fun loadFuelTripDetail(vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String) {
        viewModelScope.launch {
            try {
                fuelTripList.value = ResourceMapper.map(
                    apiService.getFuelTripDetail(
                        session.userId, vehicleId, DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                        DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time), action
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                fuelTripList.value = Resource.Error(e)
            }
        }
    }

    /**
     * A null listVehicleId is passed through unchanged, and session.companyId goes last.
     * getFuelTripSummaries reads the result.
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
        // Both bounds use the date-only pattern dd-MM-yyyy, so the time of day is dropped. For
        // example, a range from 08:00 to 20:00 on one day sends equal from and to strings. The
        // result goes into fuelConsumptions through the fuelConsumptionData alias.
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
        // Same request shape and date-only bounds as the fuel consumption loader, aimed at the
        // fill and drain endpoint. The result lands in fuelFillDrainSummaries, which
        // fuelFillDrainSummary and getFuelFillDrainData also return.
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

    @JvmName("lockUnlockSummariesOf")
    fun getLockUnlockSummaries() = lockUnlockSummaries
    /**
     * Returns lockUnlockDetail, the holder loadLockUnlockDetail writes through the plural-named
     * private alias lockUnlockDetails. The field and the alias swap singular and plural relative
     * to the summary pair.
     */
    fun getLockUnlockDetails() = lockUnlockDetail

    /**
     * These read through the capitalized private aliases, which return alertSummaryCards and
     * dashboardDetails themselves. Both aliases have renamed JVM getters, so these two public
     * functions keep their plain names.
     */
    fun getAlertSummaryCardsData() = AlertSummaryCards
    fun getDashboardDetailsData() = DashboardDetails

    fun loadGeofenceDetail(calFrom: Calendar, calTo: Calendar, geofenceId: Int, vehicleId: Int, action: String) {
        viewModelScope.launch {
            // The try is an expression, so its result or the catch's Error is assigned in one
            // statement. This catch does not print the stack trace.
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

    /**
     * Each load method fetches with the session user id and publishes a Resource to the matching
     * LiveData. Getters return the MutableLiveData itself, so callers can also write to it.
     */
    // --- Analog Data ---

    // --- Geofence ---

    // --- POI ---

    @JvmName("poiSummariesOf")
    fun getPoiSummaries(): MutableLiveData<Resource<ArrayList<POISummaryItem>>> {
        // The @JvmName above exists because the public property poiSummaries already has a JVM
        // getter named getPoiSummaries. getPoiSummary further down returns this same holder under
        // another name.
        return poiSummaries
    }

    /**
     * startDate and endDate are passed as raw Longs with no formatting. A single
     * GeofenceMapDetailItem is posted through the private getGeofenceMapDetail function.
     */
    fun loadGeofenceMapDetails(geofenceId: Int, vehicleId: Int, startDate: Long, endDate: Long) {
        viewModelScope.launch {
            try {
                val response = apiService.getTrakzeeGeofenceDetailMapData(
                    session.getUserId(),
                    geofenceId,
                    vehicleId,
                    startDate,
                    endDate
                )
                getGeofenceMapDetail().value = ResourceMapper.map(response)
            } catch (e: Exception) {
                getGeofenceMapDetail().value = Resource.Error(e)
            }
        }
    }

    /**
     * The rename to poiDetailsOf avoids a JVM clash with the getter of the public property
     * poiDetails. detailState exposes the same holder.
     */
    @JvmName("poiDetailsOf")
    fun getPoiDetails(): MutableLiveData<Resource<ArrayList<POIDetailItem>>> {
        return poiDetails
    }

    fun loadGeofenceSummary(calFrom: Calendar, calTo: Calendar, timeZone: String?, action: String) {
        viewModelScope.launch {
            try {
                val startDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val endDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                // The vehicle ids come from the session filter at the moment of the call, not from
                // a parameter. Changing the filter after launch does not affect a request already
                // built. The nullable timeZone is passed unchanged.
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
                e.printStackTrace()
                getGeofenceSummary().value = Resource.Error(e)
            }
        }
    }

    /**
     * The rename to rfidDataOf avoids a clash with the JVM getter of the public property rfidData.
     */
    @JvmName("rfidDataOf")
    fun getRfidData(): MutableLiveData<Resource<ArrayList<RFIDDataItem>>> {
        return rfidData
    }

    fun loadIdleDetail(calFrom: Calendar, calTo: Calendar, vehicleId: Int, action: String) {
        viewModelScope.launch {
            try {
                val startDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time)
                val endDate = DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time)
                // Sends the single vehicleId together with the session's whole vehicle filter, so
                // both must be valid for the request. No stack trace is printed on failure.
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

    /**
     * Same shape as loadGeofenceSummary: the text bounds, the caller's timezone and the session
     * vehicle filter, posted to idleSummaries through getIdleSummary.
     */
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

    /**
     * The private flag alias has its getter renamed to flagAlias because its default JVM name
     * getFlag would collide with this function.
     */
    fun getFlag(): MutableLiveData<Resource<Boolean>> {
        return booleanResult
    }

    /**
     * The loadIgnitionDetails forwarder keeps this argument order, vehicle id first.
     * ignitionResult and the ignitionDetail property read the holder.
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

    /**
     * The rename to smsEmailDetailsOf avoids a clash with the JVM getter of the public property
     * smsEmailDetails.
     */
    @JvmName("smsEmailDetailsOf")
    fun getSmsEmailDetails(): MutableLiveData<Resource<ArrayList<SMSEmailDetailModel>>> {
        return smsEmailDetails
    }

    /**
     * Holds one LiveData per report. Each load runs in viewModelScope, so pending requests stop when
     * the ViewModel is cleared. Results are set with .value on the main dispatcher that scope uses.
     * Loads are not serialized: two calls for the same report race, and observers keep whichever
     * response arrives last.
     */
    // Data holders

    fun loadIxlaRel(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        // Uses named arguments, so reordering the service method's parameters would not break this
        // call. The timezone offset and session token come from the session, and a null vehicleId
        // goes through as null. fetchIxlaRel forwards here, and getIxlaRelResult reads the result.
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
                e.printStackTrace()
                ignitionSummaries.value = Resource.Error(e)
            }
        }
    }

    /**
     * The private smsEmailSummary alias that loadSmsEmailSummary writes through has its getter
     * renamed smsEmailSummaryAlias, so it does not collide with this function on the JVM.
     */
    fun getSmsEmailSummary(): MutableLiveData<Resource<ArrayList<SMSEmailSummayModel>>> = smsEmailSummaries

    /**
     * Uses the same date format and timezone pairing as loadIxlaRel. Here the id is an
     * Int, unlike the nullable String ids taken by the summary loaders.
     */
    fun loadInactiveDetail(calFrom: Calendar, calTo: Calendar, mode: Int, action: String) {
        // The Int parameter named mode is sent as the vehicleId argument. A failure posts Error
        // without printing the stack trace.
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
                inactiveDetails.value = Resource.Error(e)
            }
        }
    }
    /**
     * The rename to speedVsDistanceOf avoids a clash with the JVM getter of the public property
     * speedVsDistance.
     */
    @JvmName("speedVsDistanceOf")
    fun getSpeedVsDistance(): MutableLiveData<Resource<ArrayList<SpeedVsDistanceItem>>> {
        return speedVsDistance
    }

    /**
     * Same named-argument call as loadIxlaRel, aimed at the inactive summary endpoint. A null
     * vehicleId is passed as null.
     */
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

    /**
     * The no-argument overload returns the holder, and the four-argument one starts the load. The
     * private stoppageDetail alias is renamed stoppageDetailLd on the JVM so it does not match
     * this signature.
     */
    fun getStoppageDetail(): MutableLiveData<Resource<ArrayList<StoppageDetailItem>>> = stoppageDetails

    /**
     * Loads the lock/unlock summary.
     * params: vehicle_ids, from_date_time, to_date_time
     */
    fun loadLockUnlockData(calFrom: Calendar, calTo: Calendar, sVehicleIds: String) {
        // The result reaches lockUnlockSummaries, which is also returned by
        // getLockUnlockSummaries. loadLockUnlockSummary forwards here with the same arguments.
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
        // The single Int vehicleId goes under the vehicle_ids key that the summary request fills
        // with an id string. getLockUnlockReportDetails forwards here, and lockUnlockDetailState
        // reads the result.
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

    /**
     * The rename to travelDetailWithGraphOf avoids a clash with the JVM getter of the public
     * property travelDetailWithGraph.
     */
    @JvmName("travelDetailWithGraphOf")
    fun getTravelDetailWithGraph(): MutableLiveData<Resource<TravelDetailWithGraphItem>> =
        travelDetailWithGraph

    fun getAcMisusedSummary(): MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>> =
        acMisusedSummaries

    fun getTravelAndStopSummary(): MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>> =
        travelAndStopSummaries

    fun getAcSummary(): MutableLiveData<Resource<ArrayList<AcSummaryItem>>> = acSummaries

    /**
     * The rename to tripListOf avoids a clash with the JVM getter of the public property tripList.
     * getTripDetailResult returns this same holder.
     */
    @JvmName("tripListOf")
    fun getTripList(): MutableLiveData<Resource<ArrayList<TripListItem>>> = tripList

    // Report view model. It starts report loads that fetch several kinds of
    // report data and post the results into live data.
    fun loadAcMisusedDetail(type: Int, calFrom: Calendar, calTo: Calendar, action: String) {
        viewModelScope.launch {
            // apply makes the holder the receiver. The try expression yields either the mapped
            // response or Error, so each call assigns exactly one value. loadReport forwards here,
            // and reportResult reads the result.
            getAcMisusedDetail().apply {
                this.value = try {
                    ResourceMapper.map(
                        api.getAcMisusedDetail(
                            session.userId,
                            type,
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                            action
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Resource.Error(e)
                }
            }
        }
    }

    /**
     * The rename to digitalPortSummaryOf avoids a clash with the JVM getter of the public property
     * digitalPortSummary.
     */
    @JvmName("digitalPortSummaryOf")
    fun getDigitalPortSummary(): MutableLiveData<Resource<ArrayList<DigitalPortSummaryItem>>> =
        digitalPortSummary

    fun loadRfidData(calFrom: Calendar, calTo: Calendar, vehicle: String?, action: String) {
        viewModelScope.launch {
            // Passes the nullable vehicle string and session.userKey through unchanged.
            // getRfidSummary forwards here, and rfidSummaryData reads the holder.
            getRfidData().apply {
                this.value = try {
                    ResourceMapper.map(
                        api.getRIFDData(
                            session.userId,
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                            vehicle, action, session.userKey
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Resource.Error(e)
                }
            }
        }
    }

    fun loadAcMisusedSummary(calFrom: Calendar, calTo: Calendar, vehicle: String?, action: String) {
        viewModelScope.launch {
            // Same shape as loadRfidData, aimed at the AC misuse summary. The result is read
            // through getAcMisusedSummary.
            getAcMisusedSummary().apply {
                this.value = try {
                    ResourceMapper.map(
                        api.getAcMisusedSummary(
                            session.userId,
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                            vehicle, action, session.userKey
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()

                    Resource.Error(e)
                }
            }
        }
    }

    /**
     * The no-argument overload returns the holder, and the four-argument overload further down
     * starts loadDormeRaSummary.
     */
    fun getDormeRaSummary(): MutableLiveData<Resource<ArrayList<DormeRaSummaryModel>>> =
        dormeRaSummaries

    fun loadRagScoreSummary(
        calFrom: Calendar,
        calTo: Calendar,
        sRagScore: String,
        companyId: String,
        branchId: String,
        action: String
    ) {
        viewModelScope.launch {
            getRagScores().apply { // live data
                this.value = try {
                    // The call sends companyId, branchId and then sRagScore, while the method's
                    // parameters list sRagScore first. Keep that mapping when editing either side,
                    // because all three are Strings and a wrong order still compiles.
                    ResourceMapper.map(
                        api.getRagScore(
                            session.userId,
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                            companyId, branchId, sRagScore, action, session.userKey
                        )
                    )
                } catch (e: Exception) {

                    e.printStackTrace()

                    Resource.Error(e)
                }
            }
        }
    }

    fun loadAcSummary(calFrom: Calendar, calTo: Calendar, vehicle: String?, action: String) {
        viewModelScope.launch {
            // Same shape as loadAcMisusedSummary. The result is read through getAcSummary and
            // through the public property named result.
            getAcSummary().apply {
                this.value = try {
                    ResourceMapper.map(
                        api.getAcSummary(
                            session.userId,
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                            DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                            vehicle, action, session.userKey
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Resource.Error(e)
                }
            }
        }
    }

    /**
     * Returns the holder that fetchDormeRaDetail fills.
     */
    fun getDormeRaDetail(): MutableLiveData<Resource<ArrayList<DormeRaDetailModel>>> =
        dormeRaDetails

    /**
     * Each loader launches its own coroutine and writes a single LiveData. Anything thrown during the
     * request or the mapping is turned into Resource.Error rather than propagated. Overlapping calls
     * to the same loader are not cancelled, so whichever response finishes last wins, not the latest
     * request. Pending work stops when the ViewModel is cleared.
     */
    // ADAS/DMS report data
    private val adasDmsObjectDetails2 = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    fun loadSmsEmailSummary(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        viewModelScope.launch {
            try {
                // Uses DateUtils.formatDate and session.timeZone. The result lands in
                // smsEmailSummaries through the smsEmailSummary alias, and getSmsEmailSummary
                // reads it.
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
                // smsEmailDetailReport forwards here. The report property and getSmsEmailDetails
                // read the same holder.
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
                // Builds its body with RequestParams.create rather than buildRequest, keyed by
                // driver, vehicle ids and entity. The result goes to the Secondary detail holder,
                // the driver-side counterpart of getAdasDmsObjectDetail.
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
                // A null driverId makes the !! below throw NullPointerException inside the try.
                // The catch posts it as Error on adasDmsSummarySecondary and sends no request.
                // driverResultsLoad forwards here.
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

    fun loadSpeedVsDistance(calFrom: Calendar, calTo: Calendar, vehicleId: String?, action: String) {
        viewModelScope.launch {
            try {
                // getSpeedVsDistance exposes the result. A failure posts Error without printing
                // the stack trace.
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

    // Starts the report loads in the view model scope and posts their results
    // (or the error) to the matching live data.
    // ================== LiveData Fields ==================

    fun loadAlertSummary(
        calFrom: Calendar, calTo: Calendar, reportType: String?, action: String
    ) {
        viewModelScope.launch {
            // The holder is fetched before the try, and the catch fetches it again through the
            // same private function, so both writes reach one object. The request leads with the
            // user info's companyId, not a user id.
            val liveData = getAlertSummaryCards()
            try {
                val apiService = makeApi()
                val response = apiService.getCardViewAlertData(
                    getUserInfo().companyId,
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                    reportType,
                    action,
                    getUserInfo().userToken
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                getAlertSummaryCards().value = Resource.Error(e)
            }
        }
    }

    fun loadVelraTroDetail(brandId: Int, action: String) {
        viewModelScope.launch {
            // Sends only the brand id and action, with no session values or date range.
            // getVelraTroDetail returns the holder.
            val liveData = getVelraTroDetail()
            try {
                val apiService = makeApi()
                val response = apiService.getVelraTroDetailData(
                    brandId,
                    action
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                getVelraTroDetail().value = Resource.Error(e)
            }
        }
    }

    fun loadVelraTroSummary(query: String?, brandId: String, vehicleId: Int, action: String) {
        viewModelScope.launch {
            // The nullable query is passed first and unchanged, and the user token goes last. The
            // result is read through getVelraTroSummary.
            val liveData = getVelraTroSummary()
            try {
                val apiService = makeApi()
                val response = apiService.getVelraTroSummaryData(
                    query,
                    brandId,
                    vehicleId,
                    action,
                    getUserInfo().userToken
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                getVelraTroSummary().value = Resource.Error(e)
            }
        }
    }

    fun loadTravelDetail(
        vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String
    ) {
        viewModelScope.launch {
            // Fills travelDetailWithGraph, keyed by companyId, vehicle and the text date bounds.
            val liveData = getTravelDetailWithGraph()
            try {
                val apiService = makeApi()
                val response = apiService.getTravelDetailData(
                    getUserInfo().companyId,
                    vehicleId,
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                    action
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                getTravelDetailWithGraph().value = Resource.Error(e)
            }
        }
    }

    /**
     * The rename to expenseSummariesOf avoids a clash with the JVM getter of the public property
     * expenseSummaries.
     */
    @JvmName("expenseSummariesOf")
    fun getExpenseSummaries(): MutableLiveData<Resource<ArrayList<ExpenseSummaryItem>>> =
        expenseSummaries

    /**
     * The rename to expenseDetailOf avoids a clash with the JVM getter of the public property
     * expenseDetail.
     */
    @JvmName("expenseDetailOf")
    fun getExpenseDetail(): MutableLiveData<Resource<ExpenseDetailItem>> = expenseDetail

    fun loadAnalogDataDetail(
        vehicleId: Int, calFrom: Calendar, calTo: Calendar, analogNo: Int, action: String
    ) {
        viewModelScope.launch {
            // loadAnalogDetail forwards here with the vehicle id first, and analogDetailData reads
            // the holder. analogNo travels between the dates and action.
            val liveData = getAnalogDataDetail()
            try {
                val apiService = makeApi()
                val response = apiService.getAnalogDataDetail(
                    getUserInfo().companyId,
                    vehicleId,
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                    analogNo,
                    action
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                getAnalogDataDetail().value = Resource.Error(e)
            }
        }
    }

    fun loadAnalogDataSummary(
        calFrom: Calendar, calTo: Calendar, reportType: String?, action: String
    ) {
        viewModelScope.launch {
            // getSummaryResult returns the holder filled here. The nullable reportType is passed
            // unchanged.
            val liveData = getAnalogDataSummary()
            try {
                val apiService = makeApi()
                val response = apiService.getAnalogDataSummary(
                    getUserInfo().companyId,
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                    reportType,
                    action,
                    getUserInfo().userToken
                )
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                getAnalogDataSummary().value = Resource.Error(e)
            }
        }
    }

    fun getTravelSummaryData(
        calFrom: Calendar,
        calTo: Calendar,
        vehicleFilter: String?,
        action: String
    ) {
        viewModelScope.launch {
            val travelSummary = getTravelAndStopSummary()

            // The result, or the Error, is computed first and assigned once after the try.
            // Observers therefore see a single update per call. loadTravelSummary forwards here,
            // and travelSummaryResult reads the holder.
            val value = try {
                val response = apiService.getTravelSummary(
                    userSession.getUserId(),
                    DateUtils.format(
                        "dd-MM-yyyy HH:mm:ss",
                        calFrom.time
                    ),
                    DateUtils.format(
                        "dd-MM-yyyy HH:mm:ss",
                        calTo.time
                    ),
                    vehicleFilter,
                    action,
                    userSession.getTimeZone()
                )

                ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            }

            travelSummary.value = value
        }
    }

    fun getCustomizedReportData(screenId: String, screenType: String) {
        viewModelScope.launch {
            // fetchHeaders forwards here. Language, user and project come from the session, and
            // only the screen id and type come from the caller.
            val value = try {
                val request = ApiClient.buildRequest(
                    "user_id" to userSession.getUserId(),
                    "project_id" to userSession.getProjectId(),
                    "language_code" to userSession.getLanguageCode(),
                    "screen_id" to screenId,
                    "type" to screenType.lowercase(Locale.ENGLISH)
                )

                val response = apiService.getReportCustomization(request)

                // A failed response and a success without a header list both end as Error carrying
                // the server message. In either case nothing is saved locally.
                if (!response.isSuccess()) {
                    Resource.Error(IllegalStateException(response.getMessage()))
                } else {
                    val header = response.data?.header
                    if (header == null) {
                        Resource.Error(IllegalStateException(response.getMessage()))
                    } else {
                        // Tag every header with its screen before caching it
                        for (i in header) {
                            // A numeric screenId such as "12" becomes 12. A non-numeric one throws
                            // NumberFormatException on the first header, before anything is saved,
                            // and ends as Error. An empty header list skips the loop, so that
                            // error never arises, and the empty list is still saved.
                            i.setScreenId(screenId.toInt())
                        }
                        // The save runs before Success is built, so a failing save turns fetched
                        // headers into Error.
                        repository.headerDao().save(header)
                        Resource.Success(header)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            }

            // Both writes happen in one main-thread step. An observer that is already active is
            // called twice, first with the result and then with null. One that becomes active
            // later receives only null, so observers must handle a null value.
            getHeaders().value = value

            // Always reset
            getHeaders().value = null
        }
    }

    /**
     * The private fuelConsumptionData alias renames its getter to fuelConsumptionDataAlias, so it
     * does not share this JVM signature.
     */
    fun getFuelConsumptionData(): MutableLiveData<Resource<ArrayList<FuelConsumptionItem>>> {
        return fuelConsumptions
    }

    fun getTripDetailData(
        vehicleId: Int,
        calFrom: Calendar,
        calTo: Calendar,
        action: String
    ) {
        viewModelScope.launch {
            val tripDetail = getTripList()

            // Same compute-then-assign pattern as getTravelSummaryData. The result fills tripList,
            // and loadTripDetail forwards here.
            val value = try {
                val response = apiService.getTripDetail(
                    userSession.getUserId(),
                    vehicleId,
                    DateUtils.format(
                        "dd-MM-yyyy HH:mm:ss",
                        calFrom.time
                    ),
                    DateUtils.format(
                        "dd-MM-yyyy HH:mm:ss",
                        calTo.time
                    ),
                    action
                )

                ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            }

            tripDetail.value = value
        }
    }

    fun getDigitalPortDetailItem(
        portNo: Int,
        label: String?,
        calFrom: Calendar,
        calTo: Calendar,
        action: String
    ) {
        viewModelScope.launch {
            // Here the local named value is the LiveData itself, and result is what goes into it
            // at the end. The nullable label is passed through unchanged.
            val value = getDigitalPortDetail()

            val result = try {
                val response = apiService.getDigitalPortDetailItem(
                    userSession.getUserId(),
                    portNo,
                    label,
                    DateUtils.format(
                        "dd-MM-yyyy HH:mm:ss",
                        calFrom.time
                    ),
                    DateUtils.format(
                        "dd-MM-yyyy HH:mm:ss",
                        calTo.time
                    ),
                    action
                )

                ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            }

            value.value = result
        }
    }
    /**
     * The private fuelFillDrainData alias renames its getter to fuelFillDrainDataAlias, so it does
     * not share this JVM signature.
     */
    fun getFuelFillDrainData():  MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>> {
        return fuelFillDrainSummaries
    }


    fun fetchTripSummary(calFrom: Calendar, calTo: Calendar, subAction: String?, action: String) {
        viewModelScope.launch {
            try {
                // A nullable subAction is sent in the slot between the dates and action, and the
                // session timezone comes last. session() and apiService() are private functions
                // returning the same instances as the properties.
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
                getTripSummary().value = Resource.Error(e)
            }
        }
    }

    fun fetchDigitalPortSummary(
        calFrom: Calendar,
        calTo: Calendar,
        subAction: String?,
        action: String
    ) {
        viewModelScope.launch {
            try {
                // Same argument layout as fetchTripSummary, aimed at the digital port summary.
                // getDigitalPortSummary returns the holder.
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
     * The rename to fuelTripListOf avoids a clash with the JVM getter of the public property
     * fuelTripList.
     */
    @JvmName("fuelTripListOf")
    fun getFuelTripList(): MutableLiveData<Resource<ArrayList<FuelTripListItem>>> {
        return fuelTripList
    }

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
                // Takes millisecond Longs directly. A null vehicleId becomes an empty string, and
                // durationType is sent as time_frame. The fixed ScreenId differs from the one
                // loadExpenseSummary sends, so the two cannot share a request builder unchanged.
                // vehicleCostSummary reads the result.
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
                // alertId and alertSubId follow the two formatted dates positionally, both as Int.
                // A swap between them would still compile.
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
     * The rename to fuelTripSummariesOf avoids a clash with the JVM getter of the public property
     * fuelTripSummaries.
     */
    @JvmName("fuelTripSummariesOf")
    fun getFuelTripSummaries(): MutableLiveData<Resource<ArrayList<FuelTripSummaryItem>>> {
        return fuelTripSummaries
    }

    fun fetchVehicleTierDetail(vehicleId: Int) {
        viewModelScope.launch {
            try {
                // Sends only the vehicle id. The response from getObjectVelraTroSummaryReport is
                // stored as the tire events list.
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

    // ─── Names the merged loaders use (aliases of the members above) ──────────
    @JvmName("apiServiceOf") private fun getApiService() = apiService
    /**
     * Every alias below is a function or getter that returns the underlying member on each call.
     * Loaders that mix names, such as a local holder and a second getter call in a catch, still
     * touch one object. Renaming any of these changes only the name, never the target.
     */
    private fun makeApi() = apiService
    private fun getUserInfo() = session
    @JvmName("userSessionOf") private fun getUserSession() = session
    private fun session() = session
    private val userSession get() = session
    private val mobileApi get() = apiService
    private val api get() = apiService
    /**
     * Forwards its varargs with the spread operator, so pairs, including ones whose value is null,
     * reach buildRequest in the same order.
     */
    private fun buildParams(vararg pairs: Pair<String, Any?>) = buildRequest(*pairs)
    /**
     * repository and appRepository both return database. Header caching and the report view mode
     * write to the same store.
     */
    private val repository get() = database
    private val appRepository get() = database
    /**
     * Getter renames on these aliases give each one a JVM name that cannot collide with a public
     * getX function or property getter of the same Kotlin name.
     */
    @get:JvmName("flagAlias") private val flag get() = booleanResult
    @get:JvmName("fuelConsumptionDataAlias") private val fuelConsumptionData get() = fuelConsumptions
    @get:JvmName("fuelFillDrainDataAlias") private val fuelFillDrainData get() = fuelFillDrainSummaries
    @get:JvmName("dashboardDetailsAlias") private val DashboardDetails get() = dashboardDetails
    @get:JvmName("alertSummaryCardsAlias") private val AlertSummaryCards get() = alertSummaryCards
    @get:JvmName("lockUnlockDetailsAlias") private val lockUnlockDetails get() = lockUnlockDetail
    @get:JvmName("smsEmailSummaryAlias") private val smsEmailSummary get() = smsEmailSummaries
    @get:JvmName("stoppageDetailLd") private val stoppageDetail get() = stoppageDetails
    @get:JvmName("stopSummaryAlias") private val stopSummary get() = stopSummaries
    private val alertDetailCard get() = alertDetailCards
    @get:JvmName("dormeRaSummaryAlias") private val dormeRaSummary get() = dormeRaSummaries
    private val tireAllocationSummary get() = tireAllocationSummaries
    private val violationDetail get() = violationDetails
    private val violationSummary get() = violationSummaries
    @get:JvmName("acDetailAlias") private val acDetail get() = acDetails
    @JvmName("geofenceMapDetailOf") private fun getGeofenceMapDetail() = geofenceMapDetail
    @JvmName("geofenceSummaryOf") private fun getGeofenceSummary() = geofenceSummaries
    @JvmName("idleDetailOf") private fun getIdleDetail() = idleDetails
    @JvmName("idleSummaryOf") private fun getIdleSummary() = idleSummaries
    @JvmName("ignitionDetailOf") private fun getIgnitionDetail() = ignitionDetails
    @JvmName("alertSummaryCardsOf") private fun getAlertSummaryCards() = alertSummaryCards
    private fun getAnalogDataDetail() = analogDataDetails
    private fun getAnalogDataSummary() = analogDataSummaries
    @JvmName("headersOf") private fun getHeaders() = headers
    @JvmName("digitalPortDetailOf") private fun getDigitalPortDetail() = digitalPortDetail
    private fun getTripSummary() = tripSummaries
    @JvmName("vehicleCostSummaryOf") private fun getVehicleCostSummary() = vehicleCostSummaries
    @JvmName("tireEventsOf") private fun getTireEvents() = tireEvents
    /**
     * Public read paths for the vehicle cost and fuel fill/drain holders, beside the private
     * getter functions above.
     */
    val vehicleCostSummary get() = vehicleCostSummaries
    val fuelFillDrainSummary get() = fuelFillDrainSummaries

    // ─── Names the report screens call (aliases of the loaders and LiveData above) ──────────
    fun getHeaderResponse() = headers
    val reportData get() = headers
    /**
     * The forwarding functions keep the loader's arguments and return what it returns, which is
     * Unit. Results must therefore be read from the paired holder, such as getHeaderResponse or
     * reportData here.
     */
    fun fetchHeaders(screenId: String, screenType: String) = getCustomizedReportData(screenId, screenType)
    fun getVehicleResponse() = vehicles
    fun fetchVehicles(screenId: String) = loadFilterVehicles(screenId)
    fun saveViewMode(reportViewMode: ReportViewMode) = updateReportMode(reportViewMode)
    fun getSaveViewModeResponse() = booleanResult
    /**
     * getObjectstatus forwards to the dashboard loader, and dashboardState below reads the holder
     * it fills.
     */
    fun getObjectstatus(vehicleStatus: String, sVehicleIds: String, action: String) =
        loadObjectStatusSummary(vehicleStatus, sVehicleIds, action)
    val dashboardState get() = dashboardDetails
    fun loadTravelSummary(calFrom: Calendar, calTo: Calendar, vehicleFilter: String?, action: String) =
        getTravelSummaryData(calFrom, calTo, vehicleFilter, action)
    val travelSummaryResult get() = travelAndStopSummaries
    fun getTravelDetailResult() = travelDetailWithGraph
    fun loadTripDetail(vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String) =
        getTripDetailData(vehicleId, calFrom, calTo, action)
    fun getTripDetailResult() = tripList
    fun fetchQuasaVo(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) =
        getQuasaVo(calFrom, calTo, vehicleIds, action)
    val quasaVoResult get() = stopSummaries
    fun stopDetailReport(calFrom: Calendar, calTo: Calendar, vehicleId: Int, action: String) =
        getStoppageDetail(calFrom, calTo, vehicleId, action)
    val stopReport get() = stoppageDetails
    fun loadIdleDetails(calFrom: Calendar, calTo: Calendar, vehicleId: Int, action: String) =
        loadIdleDetail(calFrom, calTo, vehicleId, action)
    fun idleResult() = idleDetails
    fun fetchIxlaRel(fromDate: Calendar, toDate: Calendar, vehicleIds: String?, listType: String) =
        loadIxlaRel(fromDate, toDate, vehicleIds, listType)
    fun getIxlaRelResult() = ignitionSummaries
    fun loadIgnitionDetails(vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String) =
        loadIgnitionDetail(vehicleId, calFrom, calTo, action)
    fun ignitionResult() = ignitionDetails
    val reportResult get() = acMisusedDetails
    val result get() = acSummaries
    /**
     * Forwards to the AC misuse detail loader, whose result reportResult above reads. The property
     * result reads the AC summary holder instead.
     */
    fun loadReport(type: Int, calFrom: Calendar, calTo: Calendar, action: String) =
        loadAcMisusedDetail(type, calFrom, calTo, action)
    fun getRfidSummary(calFrom: Calendar, calTo: Calendar, vehicle: String?, action: String) =
        loadRfidData(calFrom, calTo, vehicle, action)
    val rfidSummaryData get() = rfidData
    /**
     * getSummaryResult returns the analog data summary. The public property summaryResult below,
     * holding the ValmeDor summaries, renames its getter to summaryResultValue so it does not take
     * this JVM name.
     */
    fun getSummaryResult() = analogDataSummaries
    val dormeRaSummaryData get() = dormeRaSummaries
    fun getDormeRaSummary(calFrom: Calendar, calTo: Calendar, driverIds: String?, action: String) =
        loadDormeRaSummary(calFrom, calTo, driverIds, action)
    /** The vehicles come from the session's filter, which the filter dialog sets. */
    fun geofenceResultsLoad(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) =
        loadGeofenceSummary(calFrom, calTo, session.timeZoneOffset, action)
    /**
     * Reads the same geofenceSummaries holder that loadGeofenceSummary writes and that the
     * geofenceSummary property returns. geofenceResultsLoad above passes session.timeZoneOffset as
     * the timezone.
     */
    val geofenceResults get() = geofenceSummaries
    fun driverResultsLoad(calFrom: Calendar, calTo: Calendar, driverId: String?, action: String) =
        loadAdasDmsDriverSummary(calFrom, calTo, driverId, action)
    val driverResults get() = adasDmsSummarySecondary
    fun objectResultsLoad(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) =
        getAdasDmsObjectSummary(calFrom, calTo, vehicleIds, action)
    /**
     * Reads the holder that objectResultsLoad fills through getAdasDmsObjectSummary. A null
     * vehicleIds there posts Error here.
     */
    val objectResults get() = adasDmsSummaryPrimary
    fun getPoiSummary() = poiSummaries
    fun getOpenCyviLixReportData(vehicleId: String?, calFrom: Calendar, calTo: Calendar, action: String) =
        loadCyviLixSummary(vehicleId, calFrom, calTo, action)
    val reportState2 get() = cyviLix
    fun loadLockUnlockSummary(calFrom: Calendar, calTo: Calendar, sVehicleIds: String) =
        loadLockUnlockData(calFrom, calTo, sVehicleIds)
    @get:JvmName("summaryResultValue") val summaryResult get() = valmeDorSummaries
    fun smsEmailDetailReport(vehicleId: Int, calFrom: Calendar, calTo: Calendar, action: String) =
        loadSmsEmailDetail(vehicleId, calFrom, calTo, action)
    /**
     * Same object as getSmsEmailDetails. smsEmailDetailReport above is its loader.
     */
    val report get() = smsEmailDetails
    fun fetchPoiDetail(calFrom: Calendar, calTo: Calendar, vehicleId: Int, objectId: Int, action: String) =
        loadPoiDetail(calFrom, calTo, vehicleId, objectId, action)
    val detailState get() = poiDetails
    fun getAlertDetailList(calFrom: Calendar, calTo: Calendar, vehicleId: Int, alertId: Int, action: String) =
        getAlertDetailData(calFrom, calTo, vehicleId, alertId, action)
    fun getAlertDetailResult() = alertDetailCards
    fun loadAnalogDetail(vehicleId: Int, calFrom: Calendar, calTo: Calendar, analogNo: Int, action: String) =
        loadAnalogDataDetail(vehicleId, calFrom, calTo, analogNo, action)
    val analogDetailData get() = analogDataDetails
    val violationDetailData get() = violationDetails
    fun getLockUnlockReportDetails(vehicleId: Int, calFrom: Calendar, calTo: Calendar) =
        loadLockUnlockDetail(vehicleId, calFrom, calTo)
    val lockUnlockDetailState get() = lockUnlockDetail
    /**
     * Forwards to fetchVehicleTierDetail. tireEventsData below reads the result.
     */
    fun loadTireEvents(vehicleId: Int) = fetchVehicleTierDetail(vehicleId)
    val tireEventsData get() = tireEvents

    // Summaries that open the fuel usage, event-wise fuel usage, temperature, debit, rent, rent status and vehicle
    // utilization details: a LiveData and a loader each.
    val fuelUsageSummaries = MutableLiveData<Resource<ArrayList<welratec.trakzee.models.FuelUsageSummaryItem>>>()
    /**
     * Each holder in this group is filled by one loadInto-based loader below. The rent and rent
     * status models come from a separate model package.
     */
    val eventWiseFuelUsageSummaries = MutableLiveData<Resource<ArrayList<welratec.trakzee.models.EventWiseFuelUsageSummaryModel>>>()
    val temperatureSummaries = MutableLiveData<Resource<ArrayList<welratec.trakzee.models.MasterTemperatureSummaryItem>>>()
    val debitSummaries = MutableLiveData<Resource<ArrayList<welratec.trakzee.models.DebitSummaryItem>>>()
    val rentSummaries = MutableLiveData<Resource<ArrayList<welratec.trakzee.vor.model.RentSummaryItem>>>()
    val rentStatuses = MutableLiveData<Resource<ArrayList<welratec.trakzee.vor.model.RentStatusItem>>>()
    val vehicleUtilizations = MutableLiveData<Resource<ArrayList<model.VehicleUtilizationItem>>>()

    /** Fills [result] with the answer of [call]: Success, else Error (also on an exception). */
    private fun <T> loadInto(result: MutableLiveData<Resource<T>>, call: suspend () -> app.api.ApiResponse<T>) {
        // The suspend lambda runs inside this coroutine, so the request is made here rather than
        // by the caller. An exception from the call or from mapping becomes Error. The shared T
        // makes the response type match the holder type at compile time.
        viewModelScope.launch {
            result.value = try {
                ResourceMapper.map(call())
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            }
        }
    }

    /**
     * Applies the same dd-MM-yyyy HH:mm:ss pattern the older loaders write out inline.
     */
    private fun dateTime(calendar: Calendar) = DateUtils.format("dd-MM-yyyy HH:mm:ss", calendar.time)

    /**
     * Like every loader built on loadInto, this returns Unit at once, and the result arrives later
     * in fuelUsageSummaries.
     */
    fun loadFuelUsageSummary(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) = loadInto(fuelUsageSummaries) {
        apiService.getFuelUsageSummary(session.userId, dateTime(calFrom), dateTime(calTo), vehicleIds, action)
    }

    fun loadEventWiseFuelUsageSummary(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) =
        loadInto(eventWiseFuelUsageSummaries) {
            apiService.getEventWiseFuelUsageSummary(session.userId, dateTime(calFrom), dateTime(calTo), vehicleIds, action)
        }

    fun loadTemperatureSummary(calFrom: Calendar, calTo: Calendar, vehicleIds: String?, action: String) = loadInto(temperatureSummaries) {
        apiService.getTemperatureSummary(session.userId, dateTime(calFrom), dateTime(calTo), vehicleIds, action)
    }

    /**
     * Sends only the session user and the two formatted bounds, with no ids or action.
     */
    fun loadDebitSummary(calFrom: Calendar, calTo: Calendar) = loadInto(debitSummaries) {
        apiService.getDebitSummary(session.userId, dateTime(calFrom), dateTime(calTo))
    }

    fun loadRentSummary(calFrom: Calendar, calTo: Calendar, companyIds: String, branchIds: String, rentStatus: Int) =
        loadInto(rentSummaries) {
            // rentStatus goes between branchIds and the dates, although the Kotlin parameters list
            // the dates first. loadRentStatus and loadVehicleUtilizationSummary follow the same
            // order.
            apiService.getRentSummary(session.userId, companyIds, branchIds, rentStatus, dateTime(calFrom), dateTime(calTo))
        }

    fun loadRentStatus(calFrom: Calendar, calTo: Calendar, companyIds: String, branchIds: String, rentStatus: Int) =
        loadInto(rentStatuses) {
            apiService.getRentStatus(session.userId, companyIds, branchIds, rentStatus, dateTime(calFrom), dateTime(calTo))
        }

    fun loadVehicleUtilizationSummary(calFrom: Calendar, calTo: Calendar, companyIds: String, branchIds: String, rentStatus: Int) =
        loadInto(vehicleUtilizations) {
            apiService.getVehicleUtilizationSummary(session.userId, companyIds, branchIds, rentStatus, dateTime(calFrom), dateTime(calTo))
        }
}
