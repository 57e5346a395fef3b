/*
 * Gives a fuel trip summary item's vehicle number as its filter-matching string for
 * BaseRecyclerAdapter.
 */
package app.adapters

import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.FuelTripSummaryItem

class FuelTripSummaryLabeler: BaseRecyclerAdapter.FilterMatcher<FuelTripSummaryItem> {
    override fun apply(data: FuelTripSummaryItem): String {
        return data.vehicleNo
    }
}
