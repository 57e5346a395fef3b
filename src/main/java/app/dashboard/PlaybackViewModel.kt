/*
 * Loads the playback customization from the server into playbackResult and sends edited settings
 * back. Saving depends on two fields set elsewhere: settingsJson must hold the customization JSON,
 * and playbackSettings must hold the edited item. buildSettingsJson only overwrites keys already
 * present in settingsJson. Loading fills neither field itself, so whoever observes playbackResult
 * must populate them before a save. Save outcomes go to saveResult, separate from the load result.
 */
package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import app.map.BaseViewModel
import app.map.Resource
import kotlinx.coroutines.launch
import org.json.JSONObject
import welratec.trakzee.models.PlaybackSettingItem

/**
 * Loads and saves the user's playback customization settings
 * (stoppage, speed, alerts, idle, inactive, route, data points, toll).
 */
class PlaybackViewModel : BaseViewModel() {

    // JSON of the playback customization; the current settings are merged into it before saving
    var settingsJson: String = ""

    /**
     * Read by buildSettingsJson when saving; while it is null, the save sends an empty
     * customization_details string.
     */
    val playbackSettings = MutableLiveData<PlaybackSettingItem>()

    /**
     * Carries the raw JsonObject of the playback customization on success, or an error built from
     * the server message.
     */
    val playbackResult = MutableLiveData<Resource<JsonObject>>()

    fun loadUserPlaybackSettings() {
        viewModelScope.launch {
            try {
                val response = apiService.getUserCustomization(
                    buildRequest("customization_for" to "playback")
                )
                if (response.isSuccess()) {
                    response.data?.let {
                        playbackResult.value = Resource.Success(it)
                    } ?: run {
                        playbackResult.value = Resource.Error(IllegalStateException(response.message))
                    }
                } else {
                    playbackResult.value = Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                playbackResult.value = Resource.Error(e)
            }
        }
    }

    // ── Settings serialisation ────────────────────────

    /**
     * Injects the current [playbackSettings] values back into [settingsJson]
     * and returns the resulting JSON string (sent when saving the customization).
     */
    private fun buildSettingsJson(): String {
        val s = playbackSettings.value ?: return ""
        // JSONObject throws if settingsJson is not valid JSON; because saving calls this inside
        // its try, that failure reaches saveResult as an error.
        val json = JSONObject(settingsJson)
        // Each value is written only when its key already exists, so no new keys are ever added.
        // Dependent values such as stoppage, speed, speed_type and idle are updated only inside
        // their parent flag's check. For example, JSON holding stoppage but not show_stoppage
        // keeps its old stoppage value.
        if (json.has("show_stoppage")) {
            json.put("show_stoppage", s.showStoppage)
            if (json.has("stoppage")) json.put("stoppage", s.stoppage)
        }
        if (json.has("apply_speed")) {
            json.put("apply_speed", s.applySpeed)
            if (json.has("speed")) json.put("speed", s.speed)
            if (json.has("speed_type")) json.put("speed_type", s.speedType)
        }
        if (json.has("show_alert")) json.put("show_alert", s.showAlert)
        if (json.has("show_idle")) {
            json.put("show_idle", s.showIdle)
            if (json.has("idle")) json.put("idle", s.idle)
        }
        if (json.has("show_inactive")) json.put("show_inactive", s.showInactive)
        if (json.has("show_route")) json.put("show_route", s.showRoute)
        if (json.has("show_datapoints")) json.put("show_datapoints", s.showdatapoints)
        if (json.has("show_toll")) json.put("show_toll", s.showToll)
        return json.toString()
    }

    // ── Save Playback Settings ────────────────────────────

    val saveResult = MutableLiveData<Resource<Any>>()

    fun saveUserPlaybackSettings() {
        viewModelScope.launch {
            try {
                // The settings JSON is built inside the try block, so serialisation errors are
                // reported the same way as network errors.
                val response = apiService.saveUserCustomization(
                    buildRequest(
                        "customization_details" to buildSettingsJson(),
                        "customization_for" to "playback"
                    )
                )
                // On success the whole response object, not only its data, is wrapped in
                // Resource.Success.
                saveResult.value = if (response.isSuccess()) {
                    Resource.Success(response)
                } else {
                    Resource.Error(IllegalStateException(response.message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                saveResult.value = Resource.Error(e)
            }
        }
    }

}
