package welratec.trakzee.main.livecamera.mdvr

import com.welratec.trakzeelocal.R
import welratec.trakzee.main.livecamera.CameraFeatureActivity

/** Live video of an MDVR camera. */
class LiveVideoPortraitActivity : CameraFeatureActivity() {
    override val titleRes = R.string.lbl_live_video
}
