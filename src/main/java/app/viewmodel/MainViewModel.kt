package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.map.BaseViewModel
import app.map.Resource
import app.map.ResourceMapper
import app.talmerio.TalmeRioItem
import app.talmerio.TalmeRioRepository
import app.vehicle.VehicleFilterItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.FilterItems
import welratec.trakzee.models.ProjectsItem
import welratec.trakzee.models.ShareLocationItem
import welratec.trakzee.models.VehicleData

/**
 * What the main screen and the screens it hosts share: the user's projects, the expiry state of
 * the user's objects, and live-location share links.
 */
class MainViewModel : BaseViewModel() {

    private val shareLink = MutableLiveData<Resource<ShareLocationItem>>()

    /** The projects (applications) the user may switch to, as stored at login. */
    val projects = MutableLiveData<ArrayList<ProjectsItem>>()

    /** The user's objects with their subscription expiry (object expiry summary). */
    val talmeRio = TalmeRioRepository()

    /** The user's objects as loadObjectExpiry got them (the stored list may still be a previous user's). */
    val userObjects = MutableLiveData<List<TalmeRioItem>>()

    fun shareResult(): MutableLiveData<Resource<ShareLocationItem>> = shareLink

    /**
     * Asks the server for a link that shows the vehicle's live position to the given mobile number
     * and e-mail for [validity] minutes ([type] 0 custom, 1 up to the next stop, 2 a preset).
     */
    fun requestShareLink(
        vehicleId: String,
        mobileNo: String,
        email: String,
        validity: Int,
        type: Int,
        startTime: String,
        endTime: String,
        validityCode: String
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.shareLiveLocation(
                    buildRequest(
                        "user_id" to session.userId,
                        "vehicle_id" to vehicleId,
                        "mobile_no" to mobileNo,
                        "email" to email,
                        "validity" to validity,
                        "validity_type" to type,
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "validity_code" to validityCode
                    )
                )
                shareLink.value = ResourceMapper.map(response)
            } catch (e: Exception) {
                e.printStackTrace()
                shareLink.value = Resource.Error(e)
            }
        }
    }

    fun loadProjects() {
        val json = session.projects
        projects.value = if (json.isEmpty()) arrayListOf()
        else Gson().fromJson(json, object : TypeToken<ArrayList<ProjectsItem>>() {}.type)
    }

    /**
     * Fetches the expiry of every object of the user; the live map and the object status list read
     * it by vehicle id (TripDataHolder.trackingModel).
     */
    fun loadObjectExpiry() {
        viewModelScope.launch {
            try {
                userObjects.value = talmeRio.refresh(apiService, session.userId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches the companies, branches and vehicles allocated to the user, which the filter dialogs
     * (the store's entry 0: all reports) and the reminder form offer.
     */
    fun loadFilterItems() {
        viewModelScope.launch {
            try {
                val vehicles = apiService.getUserVehicles2(buildRequest("user_id" to session.userId)).data ?: return@launch
                VTSApplication.instance.getVehicleFilterMap()[0] = vehicles.mapTo(ArrayList()) {
                    VehicleFilterItem(it.vehicleNo, it.vehicleId, it.companyId, it.branchId, it.vehicleStatus, it.companyName, it.branchName)
                }
                VTSApplication.instance.filterItems = vehicles.groupBy { it.companyId }.mapTo(ArrayList()) { (companyId, list) ->
                    FilterItems(list[0].companyName, companyId, isCompany = true,
                        vehicleData = list.mapTo(ArrayList()) { VehicleData(true, it.vehicleId, it.vehicleNo, it.vehicleStatus) })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
