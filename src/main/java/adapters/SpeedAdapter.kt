/*
 * Shows speed values with a unit suffix and marks one as selected. Tapping a row disables the
 * previous marker, enables the tapped one and reports its position through
 * OnSpeedSelectedListener. setSelectedPosition sets the choice from outside and rebinds every row.
 * selectedView and selectedPosition are the state shared between binding and tapping.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.SpeedItemBinding

class SpeedAdapter(
    private val context: Context,
    private val speeds: Array<String>,
    speedUnit: String,
    private val listener: OnSpeedSelectedListener
) : RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder>() {
    /**
     * Marker of the row last known as selected, kept so that a tap can switch it off without a
     * full rebind.
     */
    private var selectedView: AppCompatImageView? = null
    /**
     * -1 means nothing is selected, since it matches no row.
     */
    private var selectedPosition = -1
    private var speedUnit = ""

    init {
        this.speedUnit = speedUnit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
        val binding = SpeedItemBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return SpeedViewHolder(binding)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    private fun selectSpeed(view: AppCompatImageView, position: Int) {
        // On the first tap with no marker yet, the tapped view becomes selectedView, so it is
        // disabled and then re-enabled in the next steps.
        if (selectedView == null) {
            selectedView = view
        }
        if (selectedView != null) {
            selectedView!!.isEnabled = false
        }
        view.isEnabled = true
        selectedView = view
        selectedPosition = position
        listener.onSpeedSelected(position)
    }

    override fun onBindViewHolder(viewHolder: SpeedViewHolder, @SuppressLint("RecyclerView") position: Int) {
        viewHolder.binding.tvSpeed.text = speeds[position] + speedUnit
        // The tag holds the position this holder was bound for, and the click handler reads it
        // back.
        viewHolder.binding.ivSelectedSpeed.tag = position
        viewHolder.binding.ivSelectedSpeed.isEnabled = false
        if (selectedPosition == position) {
            viewHolder.binding.ivSelectedSpeed.isEnabled = true
            selectedView = viewHolder.binding.ivSelectedSpeed
            selectedPosition = position
        }
        viewHolder.binding.layoutSpeed.setOnClickListener {
            selectSpeed(
                viewHolder.binding.ivSelectedSpeed, viewHolder.binding.ivSelectedSpeed.tag as Int
            )
        }
    }

    override fun getItemCount(): Int {
        return speeds.size
    }

    interface OnSpeedSelectedListener {
        fun onSpeedSelected(position: Int)
    }

    inner class SpeedViewHolder(val binding: SpeedItemBinding) : RecyclerView.ViewHolder(binding.root)
}
