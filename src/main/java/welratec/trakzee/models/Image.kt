package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A camera snapshot of a vehicle; imageUrl is relative to the server URL.
 */
class Image : Serializable {
    @SerializedName("channel_name")
    var channelName: String = ""

    @SerializedName("image_caption")
    var imageCaption: String = ""

    @SerializedName("image_url")
    var imageUrl: String = ""
}
