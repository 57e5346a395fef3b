/*
 * Shows a list of dash-cam snapshot rows, each with its inserted time, a thumbnail loaded from the
 * snapshot URL and a media length read on a background thread. Callers replace the whole list
 * through updateList, which rebinds every row. Each bind starts its own thread and posts the
 * result back to the row, using the view tag to drop results for an item the row no longer shows.
 * Taps on the video area send the item at the row's current position to OnVideoClickListener, and
 * loaded thumbnails are stored on that item.
 */
package adapters

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welratec.trakzeelocal.R
import app.helper.ImageLoader
import app.utils.AppPreferences
import app.layout.binding.DashCamSnapshotBinding
import welratec.trakzee.models.DashCamSnapshotItem
import java.util.Locale
import java.util.concurrent.TimeUnit

class DashCamSnapshotAdapter(
    val context: Context,
    private val onVideoClickListener: OnVideoClickListener,
    helper: AppPreferences,
) : RecyclerView.Adapter<DashCamSnapshotAdapter.ViewHolder>() {

    /**
     * Holds the caller's list instance itself, so later changes the caller makes to it reach the
     * adapter without another updateList call.
     */
    private var urlList: ArrayList<DashCamSnapshotItem> = arrayListOf()

    fun updateList(urlList: ArrayList<DashCamSnapshotItem>) {
        this.urlList = urlList
        notifyDataSetChanged()
    }

    // Reads the media length and formats it as mm:ss
    private fun readDuration(s: String): String {
        val uri: Uri = Uri.parse(s)
        val mp = MediaPlayer()
        val duration: Long = try {
            mp.setDataSource(context, uri)
            // prepare() is synchronous and can block while the source is opened, which is why bind
            // calls this off the main thread.
            mp.prepare()
            mp.duration.toLong()
        } catch (e: Exception) {
            // Any failure yields an empty label, and the finally block still releases the player.
            return ""
        } finally {
            mp.release()
        }
        // Example: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05"; minutes are
        // not capped, so 3725000 ms gives "62:05".
        return java.lang.String.format(
            Locale.ENGLISH,
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(duration),
            TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(duration)
            )
        )
    }

    override fun getItemCount(): Int = urlList.size

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) = viewHolder.bind()

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val binding = DashCamSnapshotBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(val binding: DashCamSnapshotBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // The last row has no divider below it.
            if (bindingAdapterPosition == urlList.size - 1) {
                binding.viewDivider.visibility = View.GONE
            } else {
                binding.viewDivider.visibility = View.VISIBLE
            }
            val item = urlList[bindingAdapterPosition]
            binding.tvInsertedTime.text = item.insertedTime
            // Clearing the text stops a recycled row from showing the previous item's length, and
            // the tag records which item the row now shows.
            binding.tvVideoDuration.text = ""
            binding.tvVideoDuration.tag = item
            Thread {
                val duration = readDuration(item.snapShotUrl)
                binding.tvVideoDuration.post {
                    // Identity check: if the row was rebound before the thread finished, the tag
                    // holds another item and this result is discarded.
                    if (binding.tvVideoDuration.tag === item) binding.tvVideoDuration.text = duration
                }
            }.start()
            binding.layoutVideo.setOnClickListener {
                // Looks up the position at click time rather than capturing the item, so the click
                // follows the row's current binding.
                onVideoClickListener.onVideoClick(urlList[bindingAdapterPosition])
            }
            val url = urlList[bindingAdapterPosition].snapShotUrl
            ImageLoader.load(binding.ivPlaybackVideo, url, object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false leaves the failure unhandled, so the loader's own failure
                    // handling still runs after the placeholder is set.
                    binding.ivPlaybackVideo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kyc_placeholder))
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    binding.ivPlaybackVideo.setImageBitmap(resource)
                    // Stores the bitmap on the item, so the click callback receives the item with
                    // its thumbnail attached.
                    item.bitmap = resource
                    return false
                }

            })

        }

    }

    interface OnVideoClickListener {
        fun onVideoClick(item: DashCamSnapshotItem)
    }
}
