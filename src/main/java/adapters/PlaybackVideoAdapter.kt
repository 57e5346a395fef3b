/*
 * Lists dashcam playback clips with their duration and time range, and passes the clicked clip to
 * OnVideoClickListener. setUrls swaps in a new list and redraws all rows.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.DashCamSnapshotBinding
import welratec.trakzee.models.PlaybackVideoListItem

class PlaybackVideoAdapter(
    context: Context,
    private val onVideoClickListener: OnVideoClickListener
) : RecyclerView.Adapter<PlaybackVideoAdapter.PlaybackViewHolder>() {

    private var urls: ArrayList<PlaybackVideoListItem> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun setUrls(urlList: ArrayList<PlaybackVideoListItem>) {
        urls = urlList
        // Every row is rebound, which also recomputes which row hides its divider.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaybackViewHolder {
        return PlaybackViewHolder(DashCamSnapshotBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(viewHolder: PlaybackViewHolder, position: Int) {
        // The divider is hidden only below the last entry
        if (position == urls.size - 1) viewHolder.binding.viewDivider.visibility = View.GONE
        else viewHolder.binding.viewDivider.visibility = View.VISIBLE
        viewHolder.binding.tvDuration.text = urls[position].duration
        // Shown as "from - to", using the two strings as they come in the item.
        viewHolder.binding.tvDateTime.text = "${urls[position].fromDateTime} - ${urls[position].toDateTime}"
        // The position is captured at bind time; onItemClicked reads urls at that index, so the
        // list must not change without a refresh.
        viewHolder.binding.layoutItem.setOnClickListener { onItemClicked(position, it) }
    }

    override fun getItemCount(): Int = urls.size

    private fun onItemClicked(position: Int, view: View) {
        onVideoClickListener.onVideoClick(urls[position])
    }

    class PlaybackViewHolder(val binding: DashCamSnapshotBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnVideoClickListener {
        fun onVideoClick(item: PlaybackVideoListItem)
    }
}
