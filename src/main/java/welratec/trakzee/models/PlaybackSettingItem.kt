package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The user's playback settings. stoppage and idle are thresholds in minutes, speed in the
 * speed unit; speedType 1 shows speeds at or above speed, 0 below it. A data class, so the
 * settings dialog can copy it and tell whether anything changed.
 */
data class PlaybackSettingItem(
    @SerializedName("show_stoppage")
    var showStoppage: Boolean = false,

    @SerializedName("stoppage")
    var stoppage: Int = 0,

    @SerializedName("apply_speed")
    var applySpeed: Boolean = false,

    @SerializedName("speed")
    var speed: Int = 0,

    @SerializedName("speed_type")
    var speedType: Int = 0,

    @SerializedName("show_alert")
    var showAlert: Boolean = false,

    @SerializedName("show_idle")
    var showIdle: Boolean = false,

    @SerializedName("idle")
    var idle: Int = 0,

    @SerializedName("show_inactive")
    var showInactive: Boolean = false,

    @SerializedName("show_route")
    var showRoute: Boolean = false,

    @SerializedName("show_datapoints")
    var showdatapoints: Boolean = false,

    @SerializedName("show_toll")
    var showToll: Boolean = false
)
