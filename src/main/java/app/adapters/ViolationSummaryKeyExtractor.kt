/*
 * Gives the base adapter's filter each violation summary's vehicle name as its match text.
 */
package app.adapters

import app.dialogs.BaseRecyclerAdapter

import welratec.trakzee.models.ViolationSummaryItem

class ViolationSummaryKeyExtractor  : BaseRecyclerAdapter.FilterMatcher<ViolationSummaryItem> {
    override fun apply(item:ViolationSummaryItem): String {
        return item.vehicleName
    }
}
