/*
 * Shows one RecyclerView row per status string, each with a tinted dot, a localized label and a
 * vehicle count taken from the latest LiveTrackingItems. addAll appends names and updateCounts
 * swaps the counts object; each of them redraws every row. A tap reports the row's current
 * position and its status string to the listener set by setOnItemClickListener.
 */
package adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.ItemVehicleStatusBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.LiveTrackingItems

/**
 * The live map's status choices (ObjectStatus names such as "RUNNING" or "ALL"), each with its
 * colour, label and the number of vehicles in that status.
 */
class VehicleStatusFilterAdapter(private val context: Context) :
    RecyclerView.Adapter<VehicleStatusFilterAdapter.ViewHolder>() {

    private val statuses = ArrayList<String>()
    private var liveTrackingItems: LiveTrackingItems? = null
    private var itemClickListener: ((Int, String) -> Unit)? = null

    /**
     * It appends rather than replaces, so call clear first to load a new set; null entries are
     * dropped.
     */
    fun addAll(list: List<String?>) {
        statuses.addAll(list.filterNotNull())
        notifyDataSetChanged()
    }

    fun clear() {
        statuses.clear()
        notifyDataSetChanged()
    }

    fun updateCounts(items: LiveTrackingItems?) {
        liveTrackingItems = items
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, String) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Case is ignored, so "running" matches too; "ALL" and any unlisted status get the nodata
     * colour.
     */
    fun getStatusColor(status: String): Int = when (status.uppercase()) {
        "RUNNING" -> R.color.running
        "IDLE" -> R.color.idle
        "STOP" -> R.color.stop
        "INACTIVE" -> R.color.inactive
        "ALL" -> R.color.nodata
        else -> R.color.nodata
    }

    fun getStatusLabel(status: String): String = context.getString(
        when (status.uppercase()) {
            "RUNNING" -> R.string.running
            "IDLE" -> R.string.idle
            "STOP" -> R.string.stop
            "INACTIVE" -> R.string.inactive
            else -> R.string.all
        }
    )

    override fun getItemCount(): Int = statuses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemVehicleStatusBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status = statuses[position]
        // mutate gives this row its own drawable state, so the MULTIPLY filter set below does not
        // spread to other views built from the same resource.
        val dot = ContextCompat.getDrawable(context, R.drawable.bg_circle_stroke)!!.mutate()
        dot.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, getStatusColor(status)), PorterDuff.Mode.MULTIPLY)
        holder.binding.viewStatusColor.background = dot
        holder.binding.tvStatusName.text = getStatusLabel(status)
        // The count stays empty until updateCounts has supplied a LiveTrackingItems object.
        holder.binding.tvVehicleCount.text = liveTrackingItems?.getVehicleCountByStatus(status) ?: ""
        holder.binding.root.setOnClickListener {
            // The position is read when the tap happens rather than at bind time, so a row that
            // has moved reports its current index; NO_POSITION, for a row being removed, is
            // ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) itemClickListener?.invoke(index, statuses[index])
        }
    }

    class ViewHolder(val binding: ItemVehicleStatusBinding) : RecyclerView.ViewHolder(binding.root)
}
