/*
 * Binds per-date efficiency rows, appending the localized hours string to each time value, and
 * registers a text extractor in init so the base adapter's filter matches on the date.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayObjectEfficiencyDetailCardItemBinding
import welratec.trakzee.models.ObjectEfficiencyDetailItem
import com.welratec.trakzeelocal.R

class ObjectEfficiencyDetailAdapter(private val context: Context) :
    BaseRecyclerAdapter<ObjectEfficiencyDetailItem, LayObjectEfficiencyDetailCardItemBinding>(LayObjectEfficiencyDetailCardItemBinding::inflate) {

    init {
        addFilters(ObjectEfficiencyDetailDateExtractor())
    }

    /**
     * Supplies the date as the text the base adapter's filter compares against.
     */
    class ObjectEfficiencyDetailDateExtractor : BaseRecyclerAdapter.TextExtractor<ObjectEfficiencyDetailItem> {
        override fun apply(model: ObjectEfficiencyDetailItem): String {
            return model.date
        }
    }

    override fun bindItem(holder: LayObjectEfficiencyDetailCardItemBinding, item: ObjectEfficiencyDetailItem, position: Int) {

        holder.tvDate.text = item.date
        // A workingTime of 5.5 shows as 5.5 followed by a space and the R.string.hrs text;
        // efficiency gets no unit.
        holder.tvWorkingTime.text = "${item.workingTime} ${context.getString(R.string.hrs)}"
        holder.tvEfficiency.text = item.efficiency
        holder.tvTravelTime.text = "${item.travelTime} ${context.getString(R.string.hrs)}"
        holder.tvIdleTime.text = "${item.idleTime} ${context.getString(R.string.hrs)}"
        holder.tvStopTime.text = "${item.stopTime} ${context.getString(R.string.hrs)}"
    }
}
