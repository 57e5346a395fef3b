package welratec.trakzee.models

import android.graphics.Bitmap

import com.google.gson.annotations.SerializedName

/**
 * A dash-cam clip: its url, when it was stored, and the preview frame once loaded.
 */
class DashCamSnapshotItem {
    @SerializedName("snap_shot_url")
    var snapShotUrl: String = ""

    @SerializedName("inserted_time")
    var insertedTime: String = ""

    @Transient
    var bitmap: Bitmap? = null
}
