/*
 * Maps a fuel fill/drain summary item to its vehicle number, the string BaseRecyclerAdapter's
 * filter matcher uses.
 */
package app.adapters

import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.FuelFillDrainSummaryItem

class FuelFillDrainLabeler: BaseRecyclerAdapter.FilterMatcher<FuelFillDrainSummaryItem> {
    override fun apply(data: FuelFillDrainSummaryItem): String {
        return data.vehicleNumber
    }
}
