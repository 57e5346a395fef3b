/*
 * Gives a speed-versus-distance item's vehicle number as its filter-matching string for
 * BaseRecyclerAdapter.
 */
package app.adapters

import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.SpeedVsDistanceItem

class SpeedDistanceLabeler: BaseRecyclerAdapter.FilterMatcher<SpeedVsDistanceItem> {
    override fun apply(data: SpeedVsDistanceItem): String {
        return data.vehicleNumber
    }
}
