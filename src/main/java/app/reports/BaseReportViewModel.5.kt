package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.DateUtils
import kotlinx.coroutines.launch
import java.util.Calendar
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AdasDmsObjectSummaryItem
import welratec.trakzee.models.DigitalPortDetailItem
import welratec.trakzee.models.DigitalPortSummaryItem
import welratec.trakzee.models.DormeRaDetailModel
import welratec.trakzee.models.DormeRaSummaryModel
import welratec.trakzee.models.CyviLixItem
import welratec.trakzee.models.FuelTripListItem
import welratec.trakzee.models.FuelTripSummaryItem
import welratec.trakzee.models.GeofenceMapDetailItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.LockUnlockDetailItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.RagScoreItem
import welratec.trakzee.models.StopSummaryItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem

// Report view model. It starts report loads that fetch several kinds of
// report data and post the results into live data.
class BaseReportViewModel : BaseViewModel() {

    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    private val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val booleanResult = MutableLiveData<Resource<Boolean>>()

    private val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val fuelTripSummaries = MutableLiveData<Resource<ArrayList<FuelTripSummaryItem>>>()
    private val fuelTripList = MutableLiveData<Resource<ArrayList<FuelTripListItem>>>()
    private val stopSummaries = MutableLiveData<Resource<ArrayList<StopSummaryItem>>>()
    private val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    private val dormeRaSummaries = MutableLiveData<Resource<ArrayList<DormeRaSummaryModel>>>()
    private val dormeRaDetails = MutableLiveData<Resource<ArrayList<DormeRaDetailModel>>>()
    private val digitalPortSummary = MutableLiveData<Resource<ArrayList<DigitalPortSummaryItem>>>()
    private val digitalPortDetail = MutableLiveData<Resource<ArrayList<DigitalPortDetailItem>>>()

    private val ragScore = MutableLiveData<Resource<ArrayList<RagScoreItem>>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()

    private val lockUnlockDetail = MutableLiveData<Resource<ArrayList<LockUnlockDetailItem>>>()
    private val cyviLix = MutableLiveData<Resource<ArrayList<CyviLixItem>>>()
    private val geofenceMapDetail = MutableLiveData<Resource<GeofenceMapDetailItem>>()
    private val adasDmsObjectSummaries = MutableLiveData<Resource<ArrayList<AdasDmsObjectSummaryItem>>>()
    private val adasDmsObjectDetails = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    fun loadAcMisusedDetail(type: Int, calFrom: Calendar, calTo: Calendar, action: String) {
        // Loads the AC misuse detail report for a time window. type and action are sent as given.
        // This request carries the user id but not the user key.
        viewModelScope.launch {
            getAcMisusedDetail().apply {
                // viewModelScope runs on the main dispatcher, so value can be set directly here.
                // Each call starts a new coroutine, so if two loads overlap, both write and the
                // one that finishes last is what observers see.
                this.value = try {
                    // Any exception from the request or the mapping becomes Resource.Error, so
                    // observers always get a result instead of the coroutine failing.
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
                    // The trace is only printed. The error itself reaches observers through
                    // Resource.Error.
                    e.printStackTrace()
                    Resource.Error(e)
                }
            }
        }
    }

    /**
     * This returns the mutable live data itself, so callers can also set its value.
     */
    fun getDigitalPortSummary(): MutableLiveData<Resource<ArrayList<DigitalPortSummaryItem>>> =
        digitalPortSummary

    /**
     * A null vehicle is passed on to the request as null.
     */
    fun loadRfidData(calFrom: Calendar, calTo: Calendar, vehicle: String?, action: String) {
        viewModelScope.launch {
            getRfidData().apply {
                this.value = try {
                    // Both bounds use the pattern "dd-MM-yyyy HH:mm:ss", with two-digit day and
                    // month and a 24-hour clock, so 2:05:09 pm is sent as 14:05:09. The other
                    // loads use the same pattern, so any change has to be made in all of them.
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

    fun getDormeRaSummary(): MutableLiveData<Resource<ArrayList<DormeRaSummaryModel>>> =
        dormeRaSummaries

    /**
     * sRagScore, companyId and branchId are sent to the request unchanged.
     */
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
                    // The request takes company and branch before the score, which differs from
                    // this method's parameter order. Keep that mapping when changing either
                    // signature.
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

    /**
     * Uses the same window, vehicle and action as the AC misuse summary, but sends them through a
     * different request.
     */
    fun loadAcSummary(calFrom: Calendar, calTo: Calendar, vehicle: String?, action: String) {
        viewModelScope.launch {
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

    fun getDormeRaDetail(): MutableLiveData<Resource<ArrayList<DormeRaDetailModel>>> =
        dormeRaDetails

}
