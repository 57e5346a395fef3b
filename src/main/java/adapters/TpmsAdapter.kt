/*
 * Shows each Wheels entry as a numbered tyre with its pressure. The pressure is colored as faulty
 * when any alarm flag is set. A tap reports the tyre's current position and data to WheelListener.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.ItemTpmsWheelBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Wheels

/** The tyres of a vehicle; a faulty tyre is marked, and a tap selects the tyre for its readings. */
class TpmsAdapter(private val context: Context, private val listener: WheelListener) :
    RecyclerView.Adapter<TpmsAdapter.ViewHolder>() {

    interface WheelListener {
        fun onWheelSelected(position: Int, wheelData: Wheels)
    }

    private var wheels: List<Wheels> = emptyList()

    fun submitList(list: List<Wheels>) {
        // The list is kept by reference and every row is redrawn.
        wheels = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = wheels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemTpmsWheelBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wheel = wheels[position]
        // A single set flag out of the four is enough to mark the tyre.
        val faulty = wheel.isLowPressure || wheel.isHighPressure || wheel.isHighTemperature || wheel.isLowBattery
        // Tyre numbers start at 1, so the first row formats the string with 1.
        holder.binding.tvWheel.text = context.getString(R.string.lbl_tyre_number, position + 1)
        // Pressure and unit are joined by a space, e.g. "32 psi".
        holder.binding.tvWheelPressure.text = "${wheel.pressure} ${wheel.pressureUnit}"
        holder.binding.tvWheelPressure.setTextColor(
            ContextCompat.getColor(context, if (faulty) R.color.colorFaultyDevice else R.color.colorBlack)
        )
        holder.binding.root.setOnClickListener {
            // The index is read when the row is tapped, and NO_POSITION (a row being removed) is
            // ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) listener.onWheelSelected(index, wheels[index])
        }
    }

    class ViewHolder(val binding: ItemTpmsWheelBinding) : RecyclerView.ViewHolder(binding.root)
}
