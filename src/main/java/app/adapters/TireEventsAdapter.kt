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

    /**
     * Filtering matches against the tire brand.
     */
    class TireEventsKeySelector : FilterMatcher<TireEventsModel> {
        override fun apply(item: TireEventsModel): String {
            return item.tireBrand
        }
    }

    override fun bindItem(binding: TireEventsCardBinding, item: TireEventsModel, position: Int) {
        binding.apply {
            // Builds the axle and tire label, for example the axle word, 2, " - ", the tier word,
            // then 4.
            b.text = "${getContext().getString(R.string.axel)} ${item.axleNumber} - ${
                getContext().getString(
                    R.string.tier
                )
            } ${item.tirePosition}"
            c.text = "${item.totalVelraTro}"
            d.text = item.tireBrand
            h.text = item.tireSerialNo
            e.text = item.tireCondition
            g.text = "${item.mileage}"
            // A description that is empty or only whitespace shows "--".
            f.text = if (item.description.isBlank()) "--" else item.description

        }
    }
}
