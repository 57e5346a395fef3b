package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class ADASDetailModel {

    /**
     * One ADAS event's media, handed to the image/video screen under "adasDetailData".
     */
    class AdasEventDetail : Serializable {
        @SerializedName("vehicle_number")
        var vehicleNumber: String = ""

        @SerializedName("image_path")
        var imagePath: String? = null

        @SerializedName("video_path")
        var videoPath: String? = null
    }
}
