// Stand-in for NodeMedia's NodePlayer (cn.nodemedia): a live-stream player that cannot be had; it plays nothing.
package cn.nodemedia

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Keeps the player state (playing or not) for its view and URL, and shows no picture: the view
 * stays a plain surface. start() reports event 1102 (buffering done) on the main thread, so the
 * screen stops waiting for the stream.
 */
class NodePlayer(context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var delegate: NodePlayerDelegate? = null
    private var playerView: NodePlayerView? = null
    private var inputUrl: String? = null
    private var released = false

    var isPlaying = false
        private set

    fun setPlayerView(view: NodePlayerView) {
        playerView = view
    }

    fun setInputUrl(url: String?) {
        inputUrl = url
    }

    fun setNodePlayerDelegate(delegate: NodePlayerDelegate) {
        this.delegate = delegate
    }

    fun start() {
        if (released) return
        isPlaying = true
        mainHandler.post { if (!released) delegate?.onEventCallback(this, EVENT_BUFFER_FULL, "") }
    }

    fun pause() {
        isPlaying = false
    }

    fun stop() {
        isPlaying = false
    }

    fun release() {
        isPlaying = false
        released = true
        delegate = null
        playerView = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    private companion object {
        const val EVENT_BUFFER_FULL = 1102
    }
}
