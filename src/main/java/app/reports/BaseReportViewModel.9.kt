package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.DateUtils
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.DashboardDetailItem
import welratec.trakzee.models.EfficiencySummaryItem
import welratec.trakzee.models.FuelConsumptionItem
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.InactiveDetailItem
import welratec.trakzee.models.InactiveSummaryItem
import welratec.trakzee.models.LabelReportCustomizeBean
import welratec.trakzee.models.ObjectEfficiencyDetailItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.VelraTroSummaryItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleCostSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem

/**
 * Each report fetch runs in viewModelScope and writes one Resource, success or error, to its own
 * LiveData. Request failures become Resource.Error instead of escaping the coroutine.
 */
class BaseReportViewModel : BaseViewModel() {

    private val headers: MutableLiveData<Resource<ArrayList<Header>>> =
        MutableLiveData<Resource<ArrayList<Header>>>()

    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()

    private val booleanResult = MutableLiveData<Resource<Boolean>>()

    private val travelAndStopSummaries =
        MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()

    private val tripSummaries =
        MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()

    private val tripList =
        MutableLiveData<Resource<ArrayList<TripListItem>>>()

    private val stoppageDetails =
        MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()

    private val acMisusedSummaries =
        MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()

    private val rfidData =
        MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()

    private val dashboardDetails =
        MutableLiveData<Resource<ArrayList<DashboardDetailItem>>>()

    private val velraTroData =
        MutableLiveData<Resource<ArrayList<VelraTroSummaryItem>>>()

    private val inactiveSummaries =
        MutableLiveData<Resource<ArrayList<InactiveSummaryItem>>>()

    private val inactiveDetails =
        MutableLiveData<Resource<ArrayList<InactiveDetailItem>>>()

    private val fuelConsumptions =
        MutableLiveData<Resource<ArrayList<FuelConsumptionItem>>>()

    private val vehicleCostSummaries =
        MutableLiveData<Resource<ArrayList<VehicleCostSummaryItem>>>()

    private val fuelFillDrainSummaries =
        MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>>()

    private val violationDetails =
        MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()

    private val efficiencySummary =
        MutableLiveData<Resource<ArrayList<EfficiencySummaryItem>>>()

    private val objectEfficiencyDetail =
        MutableLiveData<Resource<ArrayList<ObjectEfficiencyDetailItem>>>()

    private val adasDmsObjectDetails =
        MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    /**
     * Loads the travel and stop summary for a range. Both bounds are sent as day-month-year with a
     * 24-hour clock, together with the session time zone.
     */
    fun getTravelSummaryData(
        calFrom: Calendar,
        calTo: Calendar,
        vehicleFilter: String?,
        action: String
    ) {
        viewModelScope.launch {
            val travelSummary = getTravelAndStopSummary()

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

            // This runs on the main thread after the request resumes, so the value can be set
            // directly.
            travelSummary.value = value
        }
    }

    /**
     * Fetches the column headers for one report screen, tags and caches them, and emits the result
     * once through the headers LiveData.
     */
    fun getCustomizedReportData(screenId: String, screenType: String) {
        viewModelScope.launch {
            val value = try {
                val request = ApiClient.buildRequest(
                    "user_id" to userSession.getUserId(),
                    "project_id" to userSession.getProjectId(),
                    "language_code" to userSession.getLanguageCode(),
                    "screen_id" to screenId,
                    "type" to screenType.lowercase(Locale.ENGLISH)
                )

                val response = apiService.getReportCustomization(request)

                if (!response.isSuccess()) {
                    Resource.Error(IllegalStateException(response.getMessage()))
                } else {
                    val header = response.data?.header
                    // A successful response without headers is still reported as an error,
                    // carrying the server message.
                    if (header == null) {
                        Resource.Error(IllegalStateException(response.getMessage()))
                    } else {
                        // Tag every header with its screen before caching it
                        for (i in header) {
                            // A screenId that is not an integer throws here. The catch turns that
                            // into Resource.Error, and nothing is saved.
                            i.setScreenId(screenId.toInt())
                        }
                        // The cache is written before observers hear of success. If saving throws,
                        // Error is posted instead of Success.
                        repository.headerDao().save(header)
                        Resource.Success(header)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error(e)
            }

            // viewModelScope runs on the main thread, so observers that are active now receive
            // this result synchronously. The null written next means an observer that attaches or
            // becomes active later sees null instead of an old result, so observers must accept
            // null.
            getHeaders().value = value

            // Always reset
            getHeaders().value = null
        }
    }

    fun getFuelConsumptionData(): MutableLiveData<Resource<ArrayList<FuelConsumptionItem>>> {
        return fuelConsumptions
    }

    /**
     * Loads the trip list for one vehicle over a range, using the same date pattern as the
     * summary.
     */
    fun getTripDetailData(
        vehicleId: Int,
        calFrom: Calendar,
        calTo: Calendar,
        action: String
    ) {
        viewModelScope.launch {
            val tripDetail = getTripList()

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

    /**
     * Loads detail rows for one digital port over a range. The label may be null and is passed
     * through unchanged.
     */
    fun getDigitalPortDetailItem(
        portNo: Int,
        label: String?,
        calFrom: Calendar,
        calTo: Calendar,
        action: String
    ) {
        viewModelScope.launch {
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
    fun getFuelFillDrainData():  MutableLiveData<Resource<ArrayList<FuelFillDrainSummaryItem>>> {
        return fuelFillDrainSummaries
    }
}
