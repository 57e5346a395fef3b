/*
 * Shows one ADAS event's image or video full-screen, picked by the "imageVideoType" intent extra
 * that init reads during onCreate. For an image, loadImage hands the URL to ImageLoader with a
 * Glide listener that manages the progress bar. For a video, playVideo builds a NodePlayer through
 * AppUtils and registers a delegate whose event codes switch the loading view and play/pause
 * button. The nullable player field is the shared state: togglePlayback, onPause and onResume
 * branch on it, and stopPlayback nulls it so the next tap builds a fresh player. item is lateinit
 * and is only assigned in init, so any playback call before that throws.
 */
package welratec.trakzee.reports.adas

import app.report.*
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import cn.nodemedia.NodePlayer
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityAdasimageVideoBinding
import app.dialogs.BaseActivity
import app.helper.ImageLoader
import welratec.trakzee.models.ADASDetailModel
import app.utils.AppUtils

class ADASImageVideoActivity :
    BaseActivity<ActivityAdasimageVideoBinding>(ActivityAdasimageVideoBinding::inflate) {

    private lateinit var item: ADASDetailModel.AdasEventDetail
    /**
     * Null before playVideo runs and again after stopPlayback; togglePlayback treats null as
     * "build a new player" and non-null as "pause or resume".
     */
    private var player: NodePlayer? = null
    private var driverName: String = ""
    /**
     * Milliseconds the play/pause button stays visible after toggleControls or onResume shows it.
     */
    private val autoHideDelayMs = 3000L

    /**
     * The view passed in is the play/pause button, since the click listener in init passes itself.
     * The icon switches to pause as soon as a new player is requested, before any player event
     * arrives.
     */
    private fun togglePlayback(view: View) {
        // Toggle play/pause if already loaded
        player?.let {
            if (it.isPlaying) {
                updatePlayIcon(false)
                it.pause()
                // Keeps the button on screen while paused so the user can tap it to resume.
                view.visibility = View.VISIBLE
            } else {
                it.start()
                updatePlayIcon(true)
            }
        } ?: run {
            // Start video if player is not initialized
            binding.layVideo.loadingView.visibility = View.VISIBLE
            playVideo(item.videoPath)
            updatePlayIcon(true)
        }
    }

    /**
     * Taps on the player surface do nothing unless the loading view is GONE, so the button never
     * appears over the loading state.
     */
    private fun toggleControls(view: View) {
        if (binding.layVideo.loadingView.visibility != View.GONE) {
            return
        }
        if (binding.layVideo.playPauseButton.visibility == View.VISIBLE) {
            binding.layVideo.playPauseButton.visibility = View.GONE
        } else {
            binding.layVideo.playPauseButton.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                hideControls()
            }, autoHideDelayMs)
        }
    }

    private fun hideControls() {
        binding.layVideo.playPauseButton.visibility = View.GONE
    }

    private fun loadImage(imageUrl: String?) {
        // If isReady() returns false, no progress bar is shown, no load starts, and
        // showInvalidState() runs instead.
        if (isReady()) {
            binding.layImage.progressBar.visibility = View.VISIBLE
            ImageLoader.load(
                binding.layImage.ivAdasImage,
                imageUrl,
                (object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.layImage.progressBar.visibility = View.GONE
                        showMessage(getString(R.string.fail_to_load_image))
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target after the message is shown.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.layImage.progressBar.visibility = View.GONE
                        // Returning false lets Glide set the bitmap on the image view as usual.
                        return false
                    }
                })
            )
        } else {
            showInvalidState()
        }
    }

    /**
     * Replaces the player field with a new player for this URL. Each delegate branch posts its
     * view changes through nodePlayerView.post, so they run on the UI thread.
     */
    private fun playVideo(videoUrl: String?) {
        if (isReady()) {
            binding.layVideo.playPauseButton.visibility = View.GONE
            player = AppUtils.initNodePlayer(
                this,
                binding.layVideo.nodePlayerView,
                videoUrl,
                true
            )
            // NodePlayer event codes
            player?.setNodePlayerDelegate { _, event, _ ->
                when (event) {
                    // Event 1101 hides the button and shows the loading view, which also makes
                    // toggleControls ignore taps.
                    1101 -> {
                        binding.layVideo.nodePlayerView.post {
                            binding.layVideo.playPauseButton.visibility = View.GONE
                            binding.layVideo.loadingView.visibility = View.VISIBLE
                        }
                    }

                    // Event 1102 hides the loading view, which lets taps reach toggleControls
                    // again.
                    1102 -> {
                        binding.layVideo.nodePlayerView.post {
                            binding.layVideo.loadingView.visibility = View.GONE
                        }
                    }

                    // Event 1103 tears the player down only if it still reports playing. That
                    // check runs on the delegate's thread, before the post.
                    1103 -> {
                        if (player?.isPlaying == true) {
                            binding.layVideo.nodePlayerView.post {
                                stopPlayback()
                            }
                        }
                    }
                }
            }
        } else {
            showInvalidState()
        }
    }

    /**
     * Releasing and nulling the player sends the next button tap through togglePlayback's null
     * branch, which rebuilds the player from item.videoPath. Until then the button stays visible
     * with the play icon.
     */
    private fun stopPlayback() {
        player?.stop()
        player?.release()
        player = null
        binding.layVideo.playPauseButton.visibility = View.VISIBLE
        updatePlayIcon(false)
    }

    /**
     * Run by the delayed callback from onResume; it has the same effect as hideControls.
     */
    private fun hideControlsDelayed() {
        binding.layVideo.playPauseButton.visibility = View.GONE
    }

    private fun updatePlayIcon(isPlaying: Boolean) {
        binding.layVideo.playPauseButton.setImageResource(
            if (isPlaying) R.drawable.ic_adas_video_pause_blue
            else R.drawable.ic_adas_video_play_blue
        )
    }

    /**
     * A missing or wrongly typed "adasDetailData" extra makes the cast throw. Any "imageVideoType"
     * value other than "image", including a missing one, takes the video branch and starts
     * playback at once. The click listeners are set whether or not the intent is present.
     */
    private fun init() {
        setupToolbar()
        if (intent != null) {
            item = intent.getSerializableExtra("adasDetailData") as ADASDetailModel.AdasEventDetail
            driverName = intent.getStringExtra("driverName").orEmpty()
            val type = intent.getStringExtra("imageVideoType") ?: ""
            if (type == "image") {
                binding.layImage.root.visibility = View.VISIBLE
                binding.layVideo.root.visibility = View.GONE
                loadImage(item.imagePath)
            } else { // video
                binding.layImage.root.visibility = View.GONE
                binding.layVideo.root.visibility = View.VISIBLE
                playVideo(item.videoPath)
            }
            setVehicleTitle(item.vehicleNumber)
            setDriverTitle(driverName)
            statusBarHelper().setStatusBarColor(this, R.color.colorLiveStreamBg)
            setBackIcon(R.drawable.ic_back_blue)
            setToolbarColor(Color.parseColor("#4986F7"))
        }
        binding.layVideo.playPauseButton.setOnClickListener {
            togglePlayback(it)
        }
        binding.layVideo.nodePlayerView.setOnClickListener {
            toggleControls(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Releases any live player when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    /**
     * Pauses an existing player and shows the play icon. The button is shown only when the loading
     * view is not visible, so it never covers the loading state.
     */
    override fun onPause() {
        super.onPause()
        player?.let {
            updatePlayIcon(false)
            it.pause()
            if (binding.layVideo.loadingView.visibility != View.VISIBLE) {
                binding.layVideo.playPauseButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Restarts an existing player that is not playing. If loading is not visible, the button shows
     * for autoHideDelayMs (3000 ms) and is then hidden.
     */
    override fun onResume() {
        super.onResume()
        // Resume playback if already loaded
        player?.let {
            if (!it.isPlaying) {
                updatePlayIcon(true)
                it.start()
                if (binding.layVideo.loadingView.visibility != View.VISIBLE) {
                    binding.layVideo.playPauseButton.visibility = View.VISIBLE
                    Handler(Looper.getMainLooper()).postDelayed({
                        hideControlsDelayed()
                    }, autoHideDelayMs)
                }
            }
        }
    }

}
