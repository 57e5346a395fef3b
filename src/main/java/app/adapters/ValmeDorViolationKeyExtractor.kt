/*
 * Gives the base adapter's filter each violation entry's name as its match text.
 */
package app.adapters

import app.dialogs.BaseRecyclerAdapter

import welratec.trakzee.models.ValmeDorSummaryItem

class ValmeDorViolationKeyExtractor : BaseRecyclerAdapter.FilterMatcher<ValmeDorSummaryItem.ValmeDorSummary.Violations> {
    override fun apply(item: ValmeDorSummaryItem.ValmeDorSummary.Violations): String {
        return item.violationName
    }
}
