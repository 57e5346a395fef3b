package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * The camera of a vehicle: its type name (MDVR, DASHCAM…), the feature ids as comma separated
 * text and the features themselves (4109/4112 live, 4110/4113 snapshot, 4111 playback).
 */
class VideoData : Serializable {
    @SerializedName("camera_type_name")
    var cameraTypeName: String = ""

    @SerializedName("camera_feature_ids")
    var cameraFeatureIds: String? = null

    @SerializedName("camera_feature")
    var cameraFeature: ArrayList<CameraFeature> = arrayListOf()

    class CameraFeature : Serializable {
        @SerializedName("feature_id")
        var featureId: Int = 0

        @SerializedName("feature_name")
        var featureName: String = ""
    }
}
