/*
 * Saves a user's dashboard widget configuration and holds the UI state for the widget editing
 * screen. saveDashboardWidgetRights launches a coroutine in viewModelScope, sends the mode and the
 * configuration JSON together with the user and project ids, and reports the outcome through
 * saveResult. The other LiveData fields are plain state holders that the screen sets and observes:
 * the widget order, whether saving is enabled and whether the loading indicator is shown.
 */
package app.dashboard

import app.api.isSuccess
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import kotlinx.coroutines.launch
import com.google.gson.JsonElement
import welratec.trakzee.models.WidgetArrangementItem

class DashboardWidgetEditViewModel : BaseViewModel() {

    val saveResult = MutableLiveData<Resource<String>>()
    val widgetArrangement = MutableLiveData<ArrayList<WidgetArrangementItem>>()
    val saveEnabled = MutableLiveData<Boolean>()
    val loadingVisible = MutableLiveData<Boolean>()

    /**
     * Both mode and configJson are passed to the request unchanged.
     */
    fun saveDashboardWidgetRights(mode: Int,
                                  configJson: JsonElement) {
        viewModelScope.launch {
            try {
                val response = apiService.addModifiedUserDashboardConfig(
                    createRequest(
                        "user_id" to userRights.userId,
                        "project_id" to userRights.projectId,
                        "mode" to mode,
                        "config_json" to configJson
                    )
                )
                saveResult.value = if (response.isSuccess) {
                    // A null server message becomes an empty string, so a Success result always
                    // carries a non-null String.
                    Resource.Success(response.message ?: "")
                } else {
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                saveResult.value = Resource.Error(e)
            }
        }
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingVisible.value = visible
    }

    /**
     * The caller's list instance is published as is, so later changes to that list reach observers
     * only when they next read the value.
     */
    fun setWidgetArrangement(widgetArrangementItems: ArrayList<WidgetArrangementItem>) {
        widgetArrangement.value = widgetArrangementItems
    }

}
