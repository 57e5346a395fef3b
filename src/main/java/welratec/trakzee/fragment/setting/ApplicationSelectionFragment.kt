/*
 * Shows the user's projects from the JSON list stored in the session and switches the active
 * project when a different row is picked. A pick sends a startup-screen change request through the
 * activity-scoped SettingViewModel. When that succeeds, the fragment resets the API client, stores
 * the new project id and logs in again with the saved credentials. A successful login then
 * notifies the current activity, wipes the parking and geofence tables and resets the shared
 * ProjectSelectionViewModel. Widget rights returned by the login view model are saved as they
 * arrive.
 */
package welratec.trakzee.fragment.setting

import adapters.ProjectSelectionAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.api.ApiClientProvider
import app.dialogs.BaseFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.errors.ErrorHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.map.Resource
import app.layout.binding.LayAppSelectionBinding
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.ProjectsItem
import welratec.trakzee.models.WidgetRightsItem
import app.utils.WidgetRightsHelper
import app.utils.AppUtils
import app.dashboard.LoginViewModel
import app.dashboard.ProjectSelectionViewModel
import app.dashboard.SettingViewModel

class ApplicationSelectionFragment : BaseFragment<LayAppSelectionBinding>(
    LayAppSelectionBinding::inflate), ProjectSelectionAdapter.Listener {

    private lateinit var projectSelectionAdapter: ProjectSelectionAdapter
    private val projectViewModel by activityViewModels<ProjectSelectionViewModel>()
    private val applicationViewModel by viewModels<LoginViewModel>()
    private val widgetRightsViewModel by activityViewModels<SettingViewModel>()

    override fun getScreenName(): String {
        return ApplicationSelectionFragment::class.java.name
    }

    private val helper get() = session
    private val appDatabase get() = database

    /**
     * Stays empty when the stored JSON is blank or fails to parse, so the adapter then gets an
     * empty list.
     */
    private var projects: ArrayList<ProjectsItem> = arrayListOf()
    /**
     * Holds the row the user picked until the screen change succeeds, when it is copied into the
     * session's projectId.
     */
    private var selectedAppId: Int = TripDataHolder.defaultProjectId

    override fun onViewReady(
        rootView: View,
        savedInstanceState: Bundle?
    ) {
        projectSelectionAdapter = ProjectSelectionAdapter(requireContext(),this)
        binding.rvProjects.adapter = projectSelectionAdapter

        // The stored project list is only read for flavors other than "vor"
        if("trakzee" != "vor") {
            try {
                if (helper.projects.isNotEmpty()) {
                    val listType = object : TypeToken<ArrayList<ProjectsItem>>() {}.type
                    val project: Any =
                        Gson().fromJson(helper.projects, listType)
                    // Unchecked cast: Gson builds the list from listType, so the elements are
                    // ProjectsItem.
                    projects = project as ArrayList<ProjectsItem>
                }
            } catch (e: Exception) {
                // A malformed stored list is only logged, and the screen shows whatever projects
                // held before parsing.
                e.printStackTrace()
            }
        }

        projectSelectionAdapter.addData(
            projects
        )

        projectSelectionAdapter.notifyDataSetChanged()

        widgetRightsViewModel.screenChangeResult.observe(viewLifecycleOwner){
            when(it){
                is Resource.Success -> {
                    hideLoading()
                    ApiClientProvider.clearRetrofit()
                    // The project id is stored before the login call, so the new login runs
                    // against the newly picked project.
                    helper.projectId = selectedAppId
                    applicationViewModel.doLogin(helper.userName, helper.password, false, AppUtils)
                    showLoading()
                    // The view model is activity-scoped and its LiveData keeps the last value, so
                    // clearing it stops a recreated view from replaying this success and logging
                    // in again.
                    widgetRightsViewModel.screenChangeResult.value = null
                }
                is Resource.Error -> {
                    hideLoading()
                    ErrorHandler.handle(it,requireActivity())
                }
                else ->{

                }
            }
        }
        observeViewModels()
    }


    private fun observeViewModels() {
        applicationViewModel.loginResult.observe(viewLifecycleOwner) { handleProjectsResult(it) }
        applicationViewModel.widgetRights.observe(viewLifecycleOwner) { handleRightsResult(it) }
    }


    private fun handleProjectsResult(result: Resource<*>?) {
        hideLoading()
        when (result) {
            is Resource.Success -> {
                // Success data must be a Pair; only a second element equal to "SUCCESS" starts the
                // project switch, and any other value only hides loading and redraws the list.
                if ((result.data as Pair<*, *>).second == "SUCCESS") {
                    VTSApplication.instance.currentActivity?.onProjectChanged()
                    // Runs on its own IO scope, so the reset and refresh below do not wait for the
                    // tables to be cleared.
                    clearParkingAndGeoFenceData()
                    projectViewModel.reset()
                    projectViewModel.clearCache()
                    projectViewModel.clearData()
                    projectViewModel.refresh()
                }
            }
            is Resource.Error -> {
                ErrorHandler.handle(result, requireActivity())
            }
            else -> {

            }
        }
        // Runs after every login result, success, error or null, so the rows are redrawn each
        // time.
        projectSelectionAdapter.notifyDataSetChanged()
    }

    private fun handleRightsResult(result: Resource<*>?) {
        hideLoading()
        when (result) {
            is Resource.Success -> {
                WidgetRightsHelper.saveRights(
                    requireContext(),
                    result.data as WidgetRightsItem
                )
            }
            else -> {

            }
        }
    }

    override fun onApplicationSelected(appId: Int, appName: String) {
        // Tapping the project that is already active does nothing: no request, no loading and no
        // analytics event.
        if(helper.projectId != appId) {
            if (isInternetAvailable()) {
                showLoading()
                selectedAppId = appId
                // A startup screen value that is not numeric, for example "abc", parses to null,
                // so 2323 is sent in its place.
                widgetRightsViewModel.changeScreenProject(helper.getStartUpScreen().toIntOrNull() ?: 2323, selectedAppId)
                showLoading()

                // Analytics value for the selected application
                val appscreenName = when (appId) {
                    48 -> "settings_trakzee_lite"
                    49 -> "settings_trakzee_standard"
                    37 -> "settings_trakzee_premium"
                    else -> {
                        "settings_trakzee_premium"
                    }
                }
                this.logEvent("settings_select_app", appscreenName)
            } else {
                // When offline, selectedAppId and the stored project id stay unchanged and only
                // the rows are redrawn before the dialog opens.
                projectSelectionAdapter.notifyDataSetChanged()
                showNoInternetDialog()
            }
        }
    }

    /**
     * The coroutine scope is not tied to the fragment's lifecycle, so both clears finish even if
     * the view is gone.
     */
    private fun clearParkingAndGeoFenceData(){
        CoroutineScope(Dispatchers.IO).launch {
            appDatabase.parkingDao().clearAll()
            appDatabase.geoFenceDao().clearAll()
        }
    }
}
