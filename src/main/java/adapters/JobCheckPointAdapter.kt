/*
 * Lists job checkpoints with their location, an arrival time, a halt duration and a status icon.
 * updateItems swaps in a new list, chooses whether rows show estimated or actual arrival, and
 * redraws every row. The view holder reads its item from the adapter's current list at bind time.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.JobCheckPointItemBinding
import com.welratec.trakzeelocal.R
import java.util.ArrayList
import welratec.trakzee.models.JobCheckPointData

class JobCheckPointAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var useEstimatedArrival = false
    private var items = ArrayList<JobCheckPointData>()
    /**
     * The passed list is held by reference, so later changes the caller makes to it show up on the
     * next bind.
     */
    fun updateItems(estimatedArrival: Boolean, alData: java.util.ArrayList<JobCheckPointData>) {
        useEstimatedArrival = estimatedArrival
        items = alData
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as JobCheckPointViewHolder).bind()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            JobCheckPointItemBinding.inflate(inflater, parent, false)
        return JobCheckPointViewHolder(binding)
    }


    inner class JobCheckPointViewHolder(private val binding: JobCheckPointItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // bindingAdapterPosition is used instead of a passed position; during onBindViewHolder
            // it equals the position being bound.
            val item: JobCheckPointData = items[bindingAdapterPosition]
            binding.tvLocation.text = item.pointLocation

            binding.tvEta.text =
                itemView.context.getString(R.string.eta) + (if (useEstimatedArrival) item.pointEstimatedArrivalDateTime else item.pointActualArrivalDateTime)
            binding.tvHalt.text =
                itemView.context.getString(R.string.halt) + item.pointEstimatedHaltDuration
            // Status 1 gets the visited icon, 2 and 3 share the upcoming icon, and any other id
            // falls back to the default icon.
            when (item.pointStatusId) {
                1 -> {
                    binding.ivStatus.setImageResource(R.drawable.ic_tooltip_job_visited)
                }
                2, 3 -> {
                    binding.ivStatus.setImageResource(R.drawable.ic_tooltip_job_upcoming)
                }
                else -> {
                    binding.ivStatus.setImageResource(R.drawable.ic_icon_default)
                }
            }
        }


    }
}
