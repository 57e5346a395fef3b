package welratec.trakzee.main.livecamera

import android.os.Bundle
import app.dialogs.BaseActivity
import app.layout.binding.ActivityCameraFeatureBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.SingleVehicleOptionItem

/**
 * A camera action of a vehicle (extras toolTipModel, vehicleId, imeiNo): the screen names the
 * action and shows the vehicle's camera and the camera features it offers.
 */
abstract class CameraFeatureActivity :
    BaseActivity<ActivityCameraFeatureBinding>(ActivityCameraFeatureBinding::inflate) {

    abstract val titleRes: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(titleRes))
        setSubtitle(intent.extras?.get("imeiNo")?.toString())
        val videoData = (intent.getSerializableExtra("toolTipModel") as? SingleVehicleOptionItem)?.videoData
        binding.tvCameraType.text = getString(R.string.lbl_camera_type, videoData?.cameraTypeName.orEmpty())
        binding.tvFeatures.text = getString(R.string.lbl_camera_features,
            videoData?.cameraFeature.orEmpty().joinToString(", ") { it.featureName })
    }
}
