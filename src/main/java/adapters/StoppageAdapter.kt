/*
 * Shows the given minute values as rows and marks the one at selectedPosition. A tap stores the
 * new position, redraws all rows, and then tells the listener the index.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.SpeedItemBinding
import com.welratec.trakzeelocal.R

/** The minute thresholds of the stoppage and idle pickers; the selected row is marked. */
class StoppageAdapter(
    private val context: Context,
    private val values: Array<String>,
    private val listener: Listener
) : RecyclerView.Adapter<StoppageAdapter.ViewHolder>() {

    interface Listener {
        fun onStoppageClick(position: Int)
    }

    /**
     * -1 matches no row, so nothing is marked until a position is set.
     */
    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        // Does not redraw, so call it before the list is shown or notify afterwards.
        selectedPosition = position
    }

    override fun getItemCount(): Int = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(SpeedItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // E.g. a value of "15" with R.string.min reading "min" shows "15 min".
        holder.binding.tvSpeed.text = "${values[position]} ${context.getString(R.string.min)}"
        // The enabled state of the marker icon shows whether this row is selected.
        holder.binding.ivSelectedSpeed.isEnabled = position == selectedPosition
        holder.binding.layoutSpeed.setOnClickListener {
            // The position is read when the row is tapped, and NO_POSITION (a row being removed)
            // is ignored.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedPosition = index
            notifyDataSetChanged()
            listener.onStoppageClick(index)
        }
    }

    class ViewHolder(val binding: SpeedItemBinding) : RecyclerView.ViewHolder(binding.root)
}
