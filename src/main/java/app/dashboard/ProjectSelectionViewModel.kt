package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import kotlinx.coroutines.launch
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.AboutUsItem

/**
 * Shared by the settings screens of the main activity: the about-us details of the current
 * project, and what must be dropped when the user switches project.
 */
class ProjectSelectionViewModel : BaseViewModel() {

    val aboutUs = MutableLiveData<Resource<AboutUsItem>?>()

    fun fetchAboutUs() {
        viewModelScope.launch {
            try {
                aboutUs.value = ResourceMapper.map(
                    apiService.getAboutUs(
                        buildRequest(
                            "user_id" to session.userId,
                            "project_id" to session.projectId
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                aboutUs.value = Resource.Error(e)
            }
        }
    }

    /** The about-us details belong to the project left behind. */
    fun reset() {
        aboutUs.value = null
    }

    /** The filter lists and labels held for the previous project. */
    fun clearCache() {
        VTSApplication.instance.cache.clear()
    }

    /** The dashboard's per-widget date filters and the objects' expiry state. */
    fun clearData() {
        TripDataHolder.dashboardDateFilters.clear()
        TripDataHolder.trackingModel.clear()
    }

    /** Loads the about-us details of the project now in use. */
    fun refresh() {
        fetchAboutUs()
    }
}
