/*
 * Loads TPMS tab data for one vehicle. getTpmsTabData sends vehicle_id through apiService inside a
 * viewModelScope coroutine and posts the result to tpmsData.
 */
package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import kotlinx.coroutines.launch
import welratec.trakzee.models.TPMSItem

class TPMSViewModel : BaseViewModel() {
    val tpmsData = MutableLiveData<Resource<TPMSItem>>()

    fun getTpmsTabData(vehicleId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.getTpmsTabData(
                    buildRequest(
                        "vehicle_id" to vehicleId
                    )
                )
                if (response.isSuccess()) {
                    // A success response without data, a failed response and a thrown exception
                    // all end as Resource.Error. tpmsData is never reset, so new observers receive
                    // the last outcome again.
                    response.data?.let {
                        tpmsData.value = Resource.Success(it)
                    } ?: run {
                        tpmsData.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    tpmsData.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                tpmsData.value = Resource.Error(e)
            }
        }
    }
}
