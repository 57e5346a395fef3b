/*
 * Shows SensorData entries in two row layouts: an icon-only row, and a row with an icon and text
 * whose text colour follows the sensor value. getItemViewType picks the layout from the label,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder casts to the holder for
 * that type, so these three methods must stay in step. Icons come from MarkerIconFactory, using
 * the entry's image and value.
 */
package widget.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.SensorImageItemBinding
import app.layout.binding.SensorValueItemBinding
import com.welratec.trakzeelocal.R
import app.utils.MarkerIconFactory
import welratec.trakzee.models.SensorData

class SensorAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: ArrayList<SensorData> = ArrayList()

    fun setItems(alSensorData: ArrayList<SensorData>) {
        items = alSensorData
        notifyDataSetChanged()
    }

    /**
     * Hands out the same list object that setItems stored and that the holders bind from.
     */
    fun getItems(): ArrayList<SensorData> {
        return items
    }

    fun getContext(): Context {
        return context
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Type 1 (the text row) applies only to labels that exactly match "health_monitor" or
     * "Internal_Battery_2", with case counted. Every other label gives type 0, the icon-only row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].label == "health_monitor" || items[position].label == "Internal_Battery_2") 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val binding = SensorImageItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
            holder = SensorImageViewHolder(binding)
        } else {
            val binding = SensorValueItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
            holder = SensorValueViewHolder(binding)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the type the holder was created with, matching the branch taken in
        // onCreateViewHolder.
        if (holder.itemViewType == 0) {
            (holder as SensorImageViewHolder).bind()
        } else {
            (holder as SensorValueViewHolder).bind()
        }
    }

    inner class SensorImageViewHolder(private val binding: SensorImageItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val item = items[bindingAdapterPosition]
            binding.ivSensor.setImageDrawable(
                MarkerIconFactory(
                    itemView.context
                ).getSensorIcon(item.image, item.value)
            )
        }
    }

    inner class SensorValueViewHolder(private val binding: SensorValueItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val item = items[bindingAdapterPosition]
            binding.ivSensor.setImageDrawable(
                MarkerIconFactory(
                    itemView.context
                ).getSensorIcon(item.image, item.value)
            )
            binding.tvValue.text = item.valueText
            binding.tvValue.setTextColor(
                colorFor(
                    getContext(),
                    item.value
                )
            )
        }
    }

    /**
     * Maps a sensor value to a text colour: 0 gives stop, 1 gives running, and any other number,
     * such as -1 or 2, gives nodata.
     */
    private fun colorFor(context: Context, value: Int): Int {
        return when (value) {
            0 -> ContextCompat.getColor(context, R.color.stop)
            1 -> ContextCompat.getColor(context, R.color.running)
            else -> ContextCompat.getColor(context, R.color.nodata)
        }
    }
}
