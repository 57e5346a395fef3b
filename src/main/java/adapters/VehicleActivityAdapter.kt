/*
 * Shows vehicles for one activity mode with name, duration and a progress bar styled by that mode,
 * longest first. updateItems sorts and stores the full list, and VehicleFilter narrows the shown
 * items by case-insensitive name match while allItems keeps the full set for later filters.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.VehicleItemBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.VehicleTodayActivityItem.ObjectDuration
import java.util.Locale
import kotlin.math.roundToInt

class VehicleActivityAdapter(
    private val context: Context,
    private val mode: Int
) : RecyclerView.Adapter<VehicleActivityAdapter.VehicleViewHolder>(), Filterable {

    private var items = ArrayList<ObjectDuration>()
    private var allItems = ArrayList<ObjectDuration>()
    private var currentFilter: String? = null

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(alVehicleActivity: ArrayList<ObjectDuration>) {
        // Sorts the caller's list in place by millis descending, so 5000 comes before 3000.
        alVehicleActivity.sortWith { o1, o2 -> o2.millis.compareTo(o1.millis) }
        items = alVehicleActivity
        // Both fields refer to the same list; filtering builds new lists, so allItems keeps every
        // vehicle.
        allItems = items
        notifyDataSetChanged()
    }

    // Mode 0..3 maps to running, idle, stop and inactive progress styles
    private fun getProgressDrawable(): Drawable {
        val resId = when (mode) {
            0 -> R.drawable.progress_running
            1 -> R.drawable.progress_idle
            2 -> R.drawable.progress_stop
            3 -> R.drawable.progress_inactive
            else -> null
        }
        // mode must be 0 to 3; any other value leaves resId null and the !! throws.
        return ContextCompat.getDrawable(context, resId!!)!!
    }

    override fun getFilter(): Filter {
        return VehicleFilter()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        holder.binding.run {
            tvVehicleName.text = items[position].vehicleName
            tvDuration.text = items[position].duration
            progressBar.progressDrawable = getProgressDrawable()
            // The percentage is rounded to the nearest whole number, so 42.6 sets progress 43.
            progressBar.progress = items[position].percentage.roundToInt()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val binding = VehicleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VehicleViewHolder(binding)
    }

    class VehicleViewHolder(val binding: VehicleItemBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class VehicleFilter : Filter() {
        @SuppressLint("DefaultLocale")
        override fun performFiltering(s: CharSequence): FilterResults {
            currentFilter = s.toString().lowercase(Locale.getDefault())
            val results = FilterResults()

            // Starts from a copy of all items, so an empty constraint shows every vehicle.
            val filtered = ArrayList<ObjectDuration>(allItems)
            if (s.isNotEmpty()) {
                filtered.clear()
                // Both sides are lowercased with the default locale, so "ab" matches "Cab 12".
                val filterString = s.toString().lowercase(Locale.getDefault())
                for (v in allItems) {
                    if (v.vehicleName.lowercase(Locale.getDefault()).contains(filterString)) {
                        filtered.add(v)
                    }
                }
            }

            results.count = filtered.size
            results.values = filtered
            return results
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(s: CharSequence, filterResults: FilterResults) {
            // The shown list becomes the filtered copy, while allItems stays unchanged.
            items = filterResults.values as ArrayList<ObjectDuration>
            notifyDataSetChanged()
        }
    }
}
