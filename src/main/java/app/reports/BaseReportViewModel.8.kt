package app.reports

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.utils.DateUtils
import kotlinx.coroutines.launch
import welratec.trakzee.models.AcMisusedDetailItem
import welratec.trakzee.models.AcMisusedSummaryItem
import welratec.trakzee.models.AdasDmsObjectDetailItem
import welratec.trakzee.models.AlertDetailCardItem
import welratec.trakzee.models.AlertSummaryCardItem
import welratec.trakzee.models.DashboardDetailItem
import welratec.trakzee.models.ExpenseDetailItem
import welratec.trakzee.models.ExpenseSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.models.IgnitionDetailItem
import welratec.trakzee.models.IxlaRelItem
import welratec.trakzee.models.RFIDDataItem
import welratec.trakzee.models.StoppageDetailItem
import welratec.trakzee.models.TravelAndStopSummaryItem
import welratec.trakzee.models.TripListItem
import welratec.trakzee.models.TripSummaryItem
import welratec.trakzee.models.VehicleItem
import welratec.trakzee.models.ViolationDetailItem
import java.util.Calendar

// Starts the report loads in the view model scope and posts their results
// (or the error) to the matching live data.
class BaseReportViewModel : BaseViewModel() {

    // ================== LiveData Fields ==================
    private val headers = MutableLiveData<Resource<ArrayList<Header>>>()
    /**
     * Each report posts to its own live data, so loading one report never replaces the result
     * another screen is observing.
     */
    val vehicles = MutableLiveData<Resource<ArrayList<VehicleItem>>>()
    private val booleanResult = MutableLiveData<Resource<Boolean>>()
    private val travelAndStopSummaries = MutableLiveData<Resource<ArrayList<TravelAndStopSummaryItem>>>()
    private val tripSummaries = MutableLiveData<Resource<ArrayList<TripSummaryItem>>>()
    private val tripList = MutableLiveData<Resource<ArrayList<TripListItem>>>()
    private val stoppageDetails = MutableLiveData<Resource<ArrayList<StoppageDetailItem>>>()
    private val acMisusedSummaries = MutableLiveData<Resource<ArrayList<AcMisusedSummaryItem>>>()
    private val rfidData = MutableLiveData<Resource<ArrayList<RFIDDataItem>>>()
    private val ignitionSummaries = MutableLiveData<Resource<ArrayList<IxlaRelItem>>>()
    private val ignitionDetails = MutableLiveData<Resource<ArrayList<IgnitionDetailItem>>>()
    private val acMisusedDetails = MutableLiveData<Resource<ArrayList<AcMisusedDetailItem>>>()
    private val dashboardDetails = MutableLiveData<Resource<ArrayList<DashboardDetailItem>>>()
    private val expenseSummaries = MutableLiveData<Resource<ArrayList<ExpenseSummaryItem>>>()
    private val expenseDetail = MutableLiveData<Resource<ExpenseDetailItem>>()
    private val violationDetails = MutableLiveData<Resource<ArrayList<ViolationDetailItem>>>()
    private val alertSummaryCards = MutableLiveData<Resource<ArrayList<AlertSummaryCardItem>>>()
    private val alertDetailCards = MutableLiveData<Resource<ArrayList<AlertDetailCardItem>>>()
    private val adasDmsObjectDetails = MutableLiveData<Resource<ArrayList<AdasDmsObjectDetailItem>>>()

    fun loadAlertSummary(
        calFrom: Calendar, calTo: Calendar, reportType: String?, action: String
    ) {
        // Each call starts a new coroutine and leaves any earlier one running. Two quick loads of
        // the same report both post, and observers keep whichever finishes last.
        viewModelScope.launch {
            val liveData = getAlertSummaryCards()
            try {
                val apiService = makeApi()
                // The company id and user token are read from getUserInfo() when the request is
                // built, not taken from the caller. Both ends of the range use day-month-year with
                // a 24-hour clock, so 2:05 pm becomes "14:05:00".
                val response = apiService.getCardViewAlertData(
                    getUserInfo().companyId,
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calFrom.time),
                    DateUtils.format("dd-MM-yyyy HH:mm:ss", calTo.time),
                    reportType,
                    action,
                    getUserInfo().userToken
                )
                // viewModelScope runs on the main dispatcher, which is why assigning value
                // directly is allowed here. Work moved to another dispatcher would need postValue
                // instead.
                liveData.value = ResourceMapper.toResource(response)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure in makeApi, in the request or in the mapping is posted as
                // Resource.Error rather than escaping the coroutine, and its stack trace is
                // printed.
                getAlertSummaryCards().value = Resource.Error(e)
            }
        }
    }

    fun loadVelraTroDetail(brandId: Int, action: String) {
        viewModelScope.launch {
            val liveData = getVelraTroDetail()
            try {
                val apiService = makeApi()
                // Unlike the other loads, this request sends only the brand id and action, with no
                // company id, token or date range.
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
            val liveData = getVelraTroSummary()
            try {
                val apiService = makeApi()
                // A null query is passed to the API unchanged. Only the user token is added from
                // getUserInfo().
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
     * These getters return the mutable live data itself, so callers can set values on it as well
     * as observe it.
     */
    fun getExpenseSummaries(): MutableLiveData<Resource<ArrayList<ExpenseSummaryItem>>> =
        expenseSummaries

    fun getExpenseDetail(): MutableLiveData<Resource<ExpenseDetailItem>> = expenseDetail

    fun loadAnalogDataDetail(
        vehicleId: Int, calFrom: Calendar, calTo: Calendar, analogNo: Int, action: String
    ) {
        viewModelScope.launch {
            val liveData = getAnalogDataDetail()
            try {
                val apiService = makeApi()
                // analogNo is passed through unchanged, between the formatted range and the
                // action.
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
            val liveData = getAnalogDataSummary()
            try {
                val apiService = makeApi()
                // reportType may be null and is forwarded as is, along with the same date format
                // and user details as the alert summary.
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
}
