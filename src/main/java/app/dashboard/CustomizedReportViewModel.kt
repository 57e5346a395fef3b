/*
 * Fetches a screen's report customization headers from the API and publishes the outcome through
 * reportData as a Success or Error resource. loadCustomizedReport launches a coroutine in
 * viewModelScope and builds the request from the shared userRights fields plus the given screen id
 * and type. Every path sets reportData once: Success only when the call succeeds and the header
 * list is present, Error for anything else, including thrown exceptions.
 */
package app.dashboard

import app.api.isSuccess
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.ApiClient
import app.map.BaseViewModel
import app.map.Resource
import java.util.Locale
import kotlinx.coroutines.launch
import welratec.trakzee.models.Header

class CustomizedReportViewModel : BaseViewModel() {

    val reportData = MutableLiveData<Resource<ArrayList<Header>>>()

    fun loadCustomizedReport(
        screenId: String,
        screenType: String
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.getReportCustomization(
                    ApiClient.createRequest(
                        "user_id" to userRights.userId,
                        "project_id" to userRights.projectId,
                        "language_code" to userRights.languageCode,
                        "screen_id" to screenId,
                        "type" to screenType.lowercase(Locale.ENGLISH)
                    )
                )
                if (response.isSuccess) {
                    val reportCustomizationResponse = response.data?.header
                    // A successful response with no body or no header list is still reported as an
                    // error, carrying the server's message.
                    if (response.data != null && reportCustomizationResponse != null) {
                        // viewModelScope runs on the main thread, which is why value can be
                        // assigned directly here instead of using postValue.
                        reportData.value = Resource.Success(reportCustomizationResponse)
                    } else {
                        reportData.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    reportData.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reportData.value = Resource.Error(e)
            }
        }
    }

}
