package welratec.trakzee.main.livecamera.dashcam

import com.welratec.trakzeelocal.R
import welratec.trakzee.main.livecamera.CameraFeatureActivity

/** Recorded videos of a dash camera. */
class DashCamRecordActivity : CameraFeatureActivity() {
    override val titleRes = R.string.lbl_recording
}
