package welratec.trakzee.main.livecamera.dashcam

import com.welratec.trakzeelocal.R
import welratec.trakzee.main.livecamera.CameraFeatureActivity

/** Live video of a dash camera. */
class DashCamVideoActivity : CameraFeatureActivity() {
    override val titleRes = R.string.lbl_live_video
}
