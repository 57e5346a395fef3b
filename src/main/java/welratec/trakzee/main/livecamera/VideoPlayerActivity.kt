/*
 * Plays the video at the "videoUrl" intent extra in a VideoView with standard media controls,
 * showing a progress bar while it buffers. The playback position survives a pause: onPause records
 * it in savedPosition, and onResume seeks back to it before restarting.
 */
package welratec.trakzee.main.livecamera

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import app.dialogs.BaseActivity
import app.layout.binding.ActivityVideoPlayerBinding

class VideoPlayerActivity : BaseActivity<ActivityVideoPlayerBinding>(ActivityVideoPlayerBinding::inflate) {

    /**
     * Milliseconds taken from VideoView.currentPosition. It is 0 on first launch, so the first
     * onResume seeks to the start.
     */
    private var savedPosition = 0
    private var videoUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.extras != null) {
            // A missing extra leaves an empty path.
            videoUrl = intent.getStringExtra("videoUrl") ?: ""

            val mediaController = MediaController(this)
            mediaController.setAnchorView(binding.videoView)

            binding.videoView.setMediaController(mediaController)
            binding.videoView.setVideoPath(videoUrl)
            binding.videoView.requestFocus()

            // Show the loading indicator only while the video is buffering
            binding.videoView.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                // Returning true marks the info event as handled. Any other code returns false and
                // leaves the progress bar as it is.
                override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                    when (what) {
                        MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                            binding.progressBar.visibility = View.GONE
                            return true
                        }

                        MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                            binding.progressBar.visibility = View.VISIBLE
                            return true
                        }

                        MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                            binding.progressBar.visibility = View.GONE
                            return true
                        }

                        else -> {
                            return false
                        }
                    }
                }
            })

            binding.videoView.start()
        }

        binding.ivBack.setOnClickListener {
            onBackPressed()
        }

    }

    override fun onPause() {
        super.onPause()
        savedPosition = binding.videoView.currentPosition
        binding.videoView.pause()

    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate. On first launch, seekTo(0) is applied and
        // start() is called a second time.
        binding.videoView.seekTo(savedPosition)
        binding.videoView.start()
    }
}
