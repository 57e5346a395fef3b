/*
 * Fetches fuel-level chart data for one vehicle over a time range and publishes the outcome
 * through graphData as a Resource. Each call starts its own coroutine in viewModelScope. The
 * result is set on the LiveData only after the request returns, so overlapping calls overwrite one
 * another in the order they finish.
 */
package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.utils.DateUtils
import kotlinx.coroutines.launch
import welratec.trakzee.models.FuelDrainGraphModel
import java.util.Calendar

class FuelDrainGraphViewModel : BaseViewModel() {

    val graphData = MutableLiveData<Resource<FuelDrainGraphModel>>()

    var isLoading = false
    var showError = false
    var fuelThreshold: Int = 0
    var drainCount: Int = 0
    var isExpanded = false
    var showChart = true
    var selectedDate: String = ""

    // Has no effect.
    fun skipFuelSlot(value: Int) {

    }

    /**
     * Both Calendar bounds are formatted with DateUtils.formatDateTime and sent along with
     * deviceId, which goes under the vehicle_id key.
     */
    fun loadFuelDrainGraph(deviceId: Int, calFrom: Calendar, calTo: Calendar) {
        viewModelScope.launch {
            try {
                val response = apiService.getFuelLevelChartData(
                    buildRequest(
                        "vehicle_id" to deviceId,
                        "from_date_time" to DateUtils.formatDateTime(calFrom),
                        "to_date_time" to DateUtils.formatDateTime(calTo)
                    )
                )
                if (response.isSuccess()) {
                    response.data?.let {
                        graphData.value = Resource.Success(it)
                    } ?: run {
                        // A response marked successful but carrying no data is still reported as
                        // an error, with the server message.
                        graphData.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    graphData.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                // Exceptions from the request or its handling are logged and turned into
                // Resource.Error, so the observer still receives a result.
                e.printStackTrace()
                graphData.value = Resource.Error(e)
            }
        }
    }
}
