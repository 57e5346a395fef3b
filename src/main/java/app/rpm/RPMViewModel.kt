/*
 * Requests three RPM reports through apiService and publishes each outcome in its own LiveData,
 * wrapped in a Resource. Each method launches a coroutine, builds the parameter map with
 * buildRequest, waits for the response, then posts Success or Error. The methods are independent
 * of one another. If a method is called again before its earlier call finishes, observers keep
 * whichever response arrives last. No loading state is posted, so observers see nothing until a
 * response arrives.
 */
package app.rpm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.isSuccess
import app.map.BaseViewModel
import app.map.Resource
import kotlinx.coroutines.launch
import welratec.trakzee.models.RPMDetailSummaryItem
import welratec.trakzee.models.RPMStatusItem
import welratec.trakzee.models.RPMSummaryItem

class RPMViewModel : BaseViewModel() {

    private val _summaries = MutableLiveData<Resource<ArrayList<RPMSummaryItem>>>()
    val summaries: MutableLiveData<Resource<ArrayList<RPMSummaryItem>>>
        get() = _summaries

    private val _summaryDetails = MutableLiveData<Resource<ArrayList<RPMDetailSummaryItem>>>()
    val summaryDetails: MutableLiveData<Resource<ArrayList<RPMDetailSummaryItem>>>
        get() = _summaryDetails

    private val _statuses = MutableLiveData<Resource<ArrayList<RPMStatusItem>>>()
    val statuses: MutableLiveData<Resource<ArrayList<RPMStatusItem>>>
        get() = _statuses

    fun getRPMStatus(vehicleIDs: String) {
        // viewModelScope runs on the main dispatcher, so assigning value directly is allowed. The
        // scope is cancelled when the ViewModel is cleared, so a pending request then posts
        // nothing.
        viewModelScope.launch {
            val map = buildRequest(
                "vehicle_id" to vehicleIDs,
            )
            val result = apiService.getRpmStatusReport(map)
            if (result.isSuccess) {
                // A success with null data posts an empty list, so observers always get a result.
                _statuses.value = Resource.Success(result.data ?: ArrayList())
            } else {
                _statuses.value = Resource.Error(IllegalStateException(result.message))
            }
        }
    }
    fun getRPMSummary(vehicleIDs: String,fromDate:Long,toDate:Long) {
        viewModelScope.launch {
            val map = buildRequest(
                "vehicle_id" to vehicleIDs,
                "from_date" to fromDate,
                "to_date" to toDate
            )
            val result = apiService.getRpmSummaryReport(map)
            if (result.isSuccess) {
                _summaries.value = Resource.Success(result.data ?: ArrayList())
            } else {
                _summaries.value = Resource.Error(IllegalStateException(result.message))
            }
        }
    }
    fun getRPMSummaryDetail(vehicleID: String, fromDate:Long, toDate:Long) {
        viewModelScope.launch {
            val map = buildRequest(
                "vehicle_id" to vehicleID,
                "from_date" to fromDate,
                "to_date" to toDate
            )
            val result = apiService.getRpmDetailSummaryReport(map)
            // These logs run only after the response has arrived, and they record the inputs, not
            // the result.
            Log.e("TAG", "getRPMSummaryDetail: from = $fromDate")
            Log.e("TAG", "getRPMSummaryDetail: vehicleId = $vehicleID")
            if (result.isSuccess) {
                _summaryDetails.value = Resource.Success(result.data ?: ArrayList())
            } else {
                _summaryDetails.value = Resource.Error(IllegalStateException(result.message))
            }
        }
    }
}
