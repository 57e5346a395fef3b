/*
 * Lists the timeline of one selected trip as trip, stop and idle rows, each built from a
 * PlayBackMarkerDetail whose type string picks the layout. setTripData supplies the list and the
 * trip that click callbacks report, and clearTrip empties both. The three inner holders read the
 * adapter's timelineData, context and unit directly and bind from bindingAdapterPosition. They
 * forward play and alert taps to the PlaybackTripClickListener. Expand state lives on the data
 * objects, so a recycled row shows the same open or closed alert list as before.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.utils.AppPreferences
import app.utils.DateUtils
import com.welratec.trakzeelocal.R
import app.layout.binding.IdleItemBinding
import app.layout.binding.StoppageItemBinding
import app.layout.binding.TripItemBinding
import welratec.trakzee.models.PlayBackMarkerDetail
import welratec.trakzee.models.TripWisePlaybackItem

class TripPlaybackAdapter(
    mContext: Context,
    private val playbackTripClickListener: PlaybackTripClickListener,
    val unit:String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * After setTripData, this is the caller's list itself, not a copy, so changes the caller makes
     * show up here.
     */
    private var timelineData = ArrayList<PlayBackMarkerDetail<*>>()

    private val context: Context = mContext

    private var selectedTrip: TripWisePlaybackItem? = null

    /**
     * "typeTrip" and any unknown string give 0. Null falls to the base method, which returns 0, so
     * it is also shown as a trip.
     */
    override fun getItemViewType(position: Int): Int {
        return when (timelineData[position].type) {
            "typeTrip" -> 0
            "typeStop" -> 1
            "typeIdle" -> 2
            null -> super.getItemViewType(position)
            else -> 0
        }
    }

    fun setTripData(
        item: TripWisePlaybackItem,
        alTripTimelineData: ArrayList<PlayBackMarkerDetail<*>>
    ) {
        this.selectedTrip = item
        timelineData = alTripTimelineData
        notifyDataSetChanged()
    }

    fun clearTrip(){
        selectedTrip = null
        // Empties in place the same list the caller passed to setTripData.
        timelineData.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return timelineData.size
    }

    inner class TripViewHolder(val binding: TripItemBinding) :
        RecyclerView.ViewHolder(binding.root), AlertAdapter.OnAlertClickListener {

        fun bind() {
            val data = timelineData[bindingAdapterPosition].trip
            binding.tvTime.text = "${data.startTime} - ${data.endTime}"
            binding.tvDuration.text = "${data.totalDuration} hrs"
            binding.tvStartLocation.text = data.startLocation
            binding.tvEndLocation.text = data.endLocation
            // For a unit like "km/h", distance shows the part before the slash ("12 km"), while
            // speed on the next line keeps the full unit. A unit without a slash is used whole.
            binding.tvDistance.text = "${data.totalDistance} ${unit.split("/")[0]}"
            binding.tvAvgSpeed.text = "${data.avgSpeed} $unit"
            binding.tvAlertCount.text =
                "${data.noOfAlert} ${context.getString(R.string.alert)}"
            binding.tvDriverInfo.text = data.driverInfo
            // A new AlertAdapter is made on every bind, with this holder as its listener, so alert
            // taps reach onAlertClick below.
            val alertAdapter = AlertAdapter(this)
            binding.rvMoreAlert.adapter = alertAdapter
            alertAdapter.replaceItems(data.alerts)
            binding.ivPlay.setOnClickListener { onTripClick(data, it) }
            binding.layMoreAlert.setOnClickListener { onExpandClick(data, it) }
            // The alert group is gone whenever the entry's isShowAlert is false.
            binding.groupTripAlerts.isGone = !timelineData[bindingAdapterPosition].isShowAlert
            // The nested alert list and arrow follow the row's expanded flag on every bind.
            binding.rvMoreAlert.isVisible = data.isExpandable
            binding.ivArrow.rotation = if (data.isExpandable) 180F else 0F

        }
        override fun onAlertClick(item: TripWisePlaybackItem.Trip.Alert,position: Int) {
            // Only the alert's own index is passed on; the position within the nested list is
            // ignored.
            playbackTripClickListener.onAlertClick(item.index)
        }

        private fun onTripClick(data: TripWisePlaybackItem.Trip,view: View){
            // Does nothing until setTripData has given a selected trip. Otherwise it reports that
            // trip together with this row's Trip.
            selectedTrip?.let { playbackTripClickListener.onTripClick(it,data) }
        }

        private fun onExpandClick(data: TripWisePlaybackItem.Trip, view: View) {
            // Reads the flag before flipping it. With isExpandable false, the list is shown and
            // the arrow turns to 180; the flag then becomes true, matching what bind restores
            // later.
            binding.rvMoreAlert.isVisible = !data.isExpandable
            binding.ivArrow.rotation = if (data.isExpandable) 0F else 180F
            data.isExpandable = !data.isExpandable
        }

    }

    inner class IdleViewHolder(val binding: IdleItemBinding) :
        RecyclerView.ViewHolder(binding.root), AlertAdapter.OnAlertClickListener {

        fun bind() {
            val item = timelineData[bindingAdapterPosition].idleItem
            binding.tvTime.text = "${item.startTime} - ${item.endTime}"
            binding.tvDuration.text = "${item.duration} hrs"
            binding.tvLocation.text = item.location
            binding.tvAlertCount.text = "${item.totalAlerts} ${context.getString(R.string.alert_s)}"
            binding.tvDriverInfo.text = item.driverInfo

            binding.ivPlay.setOnClickListener { onItemClick(it) }

            val alertAdapter = AlertAdapter(this)
            binding.rvMoreAlert.adapter = alertAdapter
            alertAdapter.replaceItems(item.alerts)

            binding.layMoreAlert.setOnClickListener { onExpandClick(item, it) }

            // Has the same effect as the trip row's isGone form: the group shows only when
            // isShowAlert is true.
            binding.groupIdleAlerts.isVisible = timelineData[bindingAdapterPosition].isShowAlert
            binding.rvMoreAlert.isVisible = item.isExpandable
            binding.ivArrow.rotation = if (item.isExpandable) 180F else 0F

        }

        override fun onAlertClick(item: TripWisePlaybackItem.Trip.Alert,position: Int) {
            playbackTripClickListener.onAlertClick(item.index)
        }

        private fun onItemClick(it: View) {
            // Idle and stop rows pass the whole timeline entry, whereas trip rows pass the
            // selected trip and its Trip.
            playbackTripClickListener.onTimelineClick(timelineData[bindingAdapterPosition])
        }

        private fun onExpandClick(item: TripWisePlaybackItem.Trip.Idle, view:View) {
            binding.rvMoreAlert.isVisible = !item.isExpandable
            binding.ivArrow.rotation = if (item.isExpandable) 0F else 180F
            item.isExpandable = !item.isExpandable
        }

    }

    inner class StoppageViewHolder(private val binding: StoppageItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            val item = timelineData[bindingAdapterPosition].stopItem
            binding.tvTime.text = "${item.arrivalTime} - ${item.departureTime}"
            binding.tvHalt.text = "${item.halt} hrs"
            binding.tvLocation.text = item.location
            binding.ivPlay.setOnClickListener { onItemClick(it) }
        }

        private fun onItemClick(it: View){
            playbackTripClickListener.onTimelineClick(timelineData[bindingAdapterPosition])
        }
    }

    interface PlaybackTripClickListener {
        fun onTimelineClick(item: PlayBackMarkerDetail<*>)
        fun onTripClick(item: TripWisePlaybackItem, trip: TripWisePlaybackItem.Trip)
        fun onAlertClick(alertId: Int)
    }

    /**
     * Returns an empty string for an empty timeline. Otherwise, position must be a valid index,
     * and that entry's date is formatted with the date format from AppPreferences.
     */
    fun formatDate(position: Int): String {
        if (timelineData.size > 0) {
            return DateUtils.formatDate(AppPreferences.getInstance(context).dateFormat, timelineData[position].date)
        }
        return ""
    }

    fun getItemAt(position: Int): PlayBackMarkerDetail<*> {
        // Throws for an index outside the list, as the ArrayList does.
        return timelineData[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any view type other than 0 or 1 is bound as an idle row, matching onCreateViewHolder, so
        // the casts hold.
        when (holder.itemViewType) {
            0 -> (holder as TripViewHolder).bind()
            1 -> (holder as StoppageViewHolder).bind()
            else -> (holder as IdleViewHolder).bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding = TripItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                TripViewHolder(binding)
            }
            1 -> {
                val binding = StoppageItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                StoppageViewHolder(binding)
            }
            2 -> {
                val binding = IdleItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                IdleViewHolder(binding)
            }
            else -> {
                val binding = IdleItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                IdleViewHolder(binding)
            }
        }
    }

}
