/*
 * Loads per-vehicle data for a tooltip view and sends e-lock commands, each call launching a
 * coroutine that posts a Resource to its own LiveData. Every request is built from the session's
 * user and project ids plus the vehicle id. Three of the four calls judge success inline, needing
 * both a success flag and a non-null payload, while the options call leaves that to
 * ResourceMapper. Any exception is printed and posted as an Error rather than propagated.
 */
package tooltip

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiResponse
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import kotlinx.coroutines.launch
import com.google.gson.JsonObject
import welratec.trakzee.models.ConfigData
import welratec.trakzee.models.JobDetailBean
import welratec.trakzee.models.SingleVehicleOptionItem
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.VideoData

class TooltipViewModel : BaseViewModel() {
    private val _tooltipLiveData = MutableLiveData<Resource<TooltipBean>>()
    val tooltipLiveData: MutableLiveData<Resource<TooltipBean>> get() = _tooltipLiveData

    private val _vehicleOptionsLiveData = MutableLiveData<Resource<SingleVehicleOptionItem>>()
    val vehicleOptionsLiveData: MutableLiveData<Resource<SingleVehicleOptionItem>> get() = _vehicleOptionsLiveData
    var vehicleOptionItem = SingleVehicleOptionItem(ArrayList(), VideoData(), ConfigData())

    private val _jobDetailLiveData = MutableLiveData<Resource<JobDetailBean>>()
    val jobDetailLiveData: MutableLiveData<Resource<JobDetailBean>> get() = _jobDetailLiveData

    private val _commandResultLiveData = MutableLiveData<Resource<ApiResponse<JsonObject>>>()
    val commandResultLiveData: MutableLiveData<Resource<ApiResponse<JsonObject>>> get() = _commandResultLiveData

    fun applyElockUnlockCommand(vehicleId: Int, imeiNo: String, command: String) {
        // viewModelScope runs on the main thread, which setting LiveData.value requires, and
        // cancels the launch when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                val response =
                    apiService.sendElockCommand(buildRequest("user_id" to session.userId, "vehicle_id" to vehicleId, "project_id" to session.projectId, "imei_no" to imeiNo, "command" to command))
                // The whole ApiResponse is posted rather than just its data, so observers get the
                // envelope too.
                if (response.isSuccess() && response.data != null) _commandResultLiveData.value = Resource.Success(response)
                else _commandResultLiveData.value = Resource.Error(IllegalStateException(response.message))

            } catch (e : Exception) {
                e.printStackTrace()
                _commandResultLiveData.value = Resource.Error(e)
            }
        }
    }

    fun getJobDetailData(vehicleId: Int) {
        viewModelScope.launch {
            try {
                val response =
                    apiService.getJobTabData(buildRequest("user_id" to session.userId, "project_id" to session.projectId, "vehicle_id" to vehicleId))
                // A successful response with null data still lands in the Error branch, carrying
                // the server's message.
                val data = if (response.isSuccess()) response.data else null
                if (data != null) _jobDetailLiveData.value = Resource.Success(data)
                else _jobDetailLiveData.value = Resource.Error(IllegalStateException(response.message))

            } catch (e : Exception) {
                e.printStackTrace()
                _jobDetailLiveData.value = Resource.Error(e)
            }
        }
    }

    fun getVehicleMoreOptions(vehicleId: Int) {
        viewModelScope.launch {
            try {
                // ResourceMapper picks success or error here; only exceptions thrown by the call
                // or the mapper reach the catch.
                vehicleOptionsLiveData.value =
                    ResourceMapper.map(apiService.getTooltipOptions(buildRequest("user_id" to session.userId, "project_id" to session.projectId, "vehicle_id" to vehicleId)))
            } catch (e : Exception) {
                e.printStackTrace()
                vehicleOptionsLiveData.value = Resource.Error(e)
            }
        }
    }

    fun getVehicleToolTipDataForMobile(vehicleId: Int, categoryId: String?, vehicleData: JsonObject?) {
        viewModelScope.launch {
            try {
                // A null categoryId is sent as an empty string, but a null vehicleData becomes the
                // text "null" because Kotlin's toString on a nullable receiver returns that.
                val request = buildRequest(
                    "user_id" to session.userId, "project_id" to session.projectId, "vehicle_id" to vehicleId,
                    "category_id" to (categoryId ?: ""), "vehicle_data" to vehicleData.toString()
                )
                val response = apiService.getTrackingWidgets(request)
                val data = if (response.isSuccess()) response.data else null
                // Even a successful response is posted as an error when vehicleInfo is missing, so
                // observers never receive a tooltip without it.
                if(data != null && data.vehicleInfo != null) tooltipLiveData.value = Resource.Success(data)
                else tooltipLiveData.value = Resource.Error(IllegalStateException(response.message))

            } catch (e : Exception) {
                e.printStackTrace()
                tooltipLiveData.value = Resource.Error(e)
            }
        }
    }
}
