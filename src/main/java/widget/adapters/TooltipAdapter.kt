/*
 * Shows WidgetTooltipData categories as rows with a category icon, a label tinted by category and,
 * for three categories, a counter taken from one of the entry's widgets. A tap passes the bound
 * entry to the TooltipClickListener supplied at construction. setItems replaces the list and
 * redraws it, and bind reads the entry at the holder's position.
 */
package widget.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.TooltipItemBinding
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import welratec.trakzee.models.WidgetTooltipData

class TooltipAdapter(
    private val context: Context,
    private val listener: TooltipClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = ArrayList<WidgetTooltipData>()

    /**
     * Declared as a fun interface so callers can pass a lambda; the parameter is nullable, but
     * this adapter always passes the bound entry.
     */
    fun interface TooltipClickListener {
        fun onTooltipSelected(widgetData: WidgetTooltipData?)
    }

    fun setItems(alWidgetData: ArrayList<WidgetTooltipData>) {
        items = alWidgetData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = TooltipItemBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return TooltipViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TooltipViewHolder).bind()
    }

    inner class TooltipViewHolder(val binding: TooltipItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val item = items[bindingAdapterPosition]

            // Handle special counters (alert, ADAS, DMS)
            if (item.categoryId == 67) {
                // The counter shows only if some widget has the matching key. A null widgets list
                // makes the check null rather than true, so the counter stays hidden.
                binding.tvCount.visibility = if (item.widgets?.any { it.keyItem == "alert_total" } == true) View.VISIBLE else View.GONE
                // If several widgets share the key, the last one's value and colour remain,
                // because each match overwrites the text. valueColor must be a string
                // Color.parseColor accepts.
                item.widgets?.forEach { widgetData ->
                    if (widgetData.keyItem == "alert_total") {
                        binding.tvCount.text = widgetData.value
                        binding.tvCount.setTextColor(Color.parseColor(widgetData.valueColor))
                    }
                }
            } else if (item.categoryId == 96) {
                binding.tvCount.visibility = if (item.widgets?.any { it.keyItem == "adas_total" } == true) View.VISIBLE else View.GONE
                item.widgets?.forEach { widgetData ->
                    if (widgetData.keyItem == "adas_total") {
                        binding.tvCount.text = widgetData.value
                        binding.tvCount.setTextColor(Color.parseColor(widgetData.valueColor))
                    }
                }
            } else if (item.categoryId == 97) {
                binding.tvCount.visibility = if (item.widgets?.any { it.keyItem == "dms_total" } == true) View.VISIBLE else View.GONE
                item.widgets?.forEach { widgetData ->
                    if (widgetData.keyItem == "dms_total") {
                        binding.tvCount.text = widgetData.value
                        binding.tvCount.setTextColor(Color.parseColor(widgetData.valueColor))
                    }
                }
            } else {
                // Other categories hide the counter, which a recycled view may still show from a
                // category 67, 96 or 97 row.
                binding.tvCount.visibility = View.GONE
            }

            binding.ivCategory.setImageResource(AppUtils.getCategoryIcon(item.categoryId))
            binding.tvLabel.text = item.label
            binding.tvLabel.setTextColor(
                ContextCompat.getColor(
                    context,
                    colorForCategory(item.categoryId)
                )
            )

            // The entry captured at bind time is handed to the listener unchanged.
            binding.root.setOnClickListener { view ->
                listener.onTooltipSelected(
                    item
                )
            }
        }

        /**
         * Returns a colour resource id, which bind turns into a colour through ContextCompat. For
         * example, 71 gives colorTooltipGpsDeviceParameter, while -1 and any unlisted id, such as
         * 0, give colorTooltipDrivingBehaviour.
         */
        private fun colorForCategory(categoryId: Int): Int = when (categoryId) {
            -1 -> R.color.colorTooltipDrivingBehaviour
            67 -> R.color.colorTooltipAlert
            66 -> R.color.colorTooltipObjectInformation
            72 -> R.color.colorTooltipNetworkParameter
            71 -> R.color.colorTooltipGpsDeviceParameter
            89 -> R.color.colorTooltipGpsInformation
            69 -> R.color.colorTooltipJobInformation
            96 -> R.color.colorAdasEvent
            97 -> R.color.colorDmsEvent
            else -> R.color.colorTooltipDrivingBehaviour // default fallback
        }
    }
}
