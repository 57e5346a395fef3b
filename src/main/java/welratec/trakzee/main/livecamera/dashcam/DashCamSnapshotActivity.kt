/*
 * Sets only the title; CameraFeatureActivity builds the rest of the screen from the intent.
 */
package welratec.trakzee.main.livecamera.dashcam

import com.welratec.trakzeelocal.R
import welratec.trakzee.main.livecamera.CameraFeatureActivity

/** Snapshots of a dash camera. */
class DashCamSnapshotActivity : CameraFeatureActivity() {
    override val titleRes = R.string.lbl_snapshot
}
