/*
 * Gives the base adapter's filter each summary item's driver name as its match text.
 */
package app.adapters

import app.dialogs.BaseRecyclerAdapter

import welratec.trakzee.models.DormeRaSummaryModel

class DormeRaSummaryKeyExtractor  : BaseRecyclerAdapter.FilterMatcher<DormeRaSummaryModel> {
    override fun apply(item: DormeRaSummaryModel): String {
        return item.driver
    }
}
