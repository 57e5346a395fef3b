package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.ItemPlaybackAlertBinding
import welratec.trakzee.models.TripWisePlaybackItem

/** The alerts of one playback trip or idle period; a tap hands the alert to the listener. */
class AlertAdapter(private val listener: OnAlertClickListener) :
    BaseRecyclerAdapter<TripWisePlaybackItem.Trip.Alert, ItemPlaybackAlertBinding>(ItemPlaybackAlertBinding::inflate) {

    interface OnAlertClickListener {
        fun onAlertClick(item: TripWisePlaybackItem.Trip.Alert, position: Int)
    }

    override fun bindItem(binding: ItemPlaybackAlertBinding, item: TripWisePlaybackItem.Trip.Alert, position: Int) {
        binding.tvAlertName.text = item.alertName
        binding.tvAlertTime.text = item.alertTime
        binding.tvAlertLocation.text = item.location
        binding.root.setOnClickListener { listener.onAlertClick(item, position) }
    }
}
