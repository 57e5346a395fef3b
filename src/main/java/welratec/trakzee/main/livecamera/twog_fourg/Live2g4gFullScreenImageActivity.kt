/*
 * Shows one camera image full screen: it reads an Image passed in the "imagedata" extra by
 * Live2g4gImagesActivity, puts its channel name in the toolbar, loads its URL into the large view
 * with a loading indicator and shows its caption underneath.
 */
package welratec.trakzee.main.livecamera.twog_fourg

import android.os.Bundle
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityLive2g4gFullScreenImageBinding
import welratec.trakzee.models.Image
import app.helper.ImageLoader

class Live2g4gFullScreenImageActivity :
    BaseActivity<ActivityLive2g4gFullScreenImageBinding>(ActivityLive2g4gFullScreenImageBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        utility.setStatusBarColor(this, R.color.colorLiveStreamBg)
        setNavigationIcon(R.drawable.ic_back_blue)
        // The cast throws if the extra is missing or is not an Image, so this screen must be
        // started with that key set.
        val data = intent.getSerializableExtra("imagedata") as Image
        setToolbarTitle(data.channelName)
        val picture = data.imageUrl
        ImageLoader.load(this, binding.ivFullScreen, binding.loadingImage, picture)

        binding.tvImageCaption.text = data.imageCaption
    }
}
