package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * The menu options of one vehicle with its camera and command configuration. Sent on to the
 * playback screen as "toolTipModel".
 */
class SingleVehicleOptionItem(
    @SerializedName("options")
    var options: ArrayList<OptionMenuItem> = arrayListOf(),

    @SerializedName("video_data")
    var videoData: VideoData? = null,

    @SerializedName("config_data")
    var configData: ConfigData = ConfigData(),
) : Serializable {
    @SerializedName("immobilize_type")
    var immobilizeType: String = ""
}
