/*
 * Fills tire event cards from TireEventsModel rows and lets the list be filtered by tire brand
 * through the selector added in init.
 */
package app.adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.TireEventsCardBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.TireEventsModel

class TireEventsAdapter(context: Context) : BaseRecyclerAdapter<TireEventsModel, TireEventsCardBinding>(TireEventsCardBinding::inflate) {
    init {
        addFilters(TireEventsKeySelector())
    }

    class TireEventsKeySelector : FilterMatcher<TireEventsModel> {
        override fun apply(item: TireEventsModel): String {
            return item.tireBrand
        }
    }

    override fun bindItem(binding: TireEventsCardBinding, item: TireEventsModel, position: Int) {
        binding.apply {
            // Builds the label from the axel string, the axle number, a dash, the tier string and
            // the tire position; axle 2 and position 3 show as the axel text, 2, a dash, the tier
            // text and 3.
            tvAxleTire.text = "${getContext().getString(R.string.axel)} ${item.axleNumber} - ${
                getContext().getString(
                    R.string.tier
                )
            } ${item.tirePosition}"
            // Numeric fields are turned into text through string templates.
            tvTotalVelraTro.text = "${item.totalVelraTro}"
            tvTireBrand.text = item.tireBrand
            tvTireSerialNo.text = item.tireSerialNo
            tvTireCondition.text = item.tireCondition
            tvMileage.text = "${item.mileage}"
            // A description that is empty or only whitespace shows as "--".
            tvDescription.text = if (item.description.isBlank()) "--" else item.description

        }
    }
}
