package valmedor.summary

import welratec.trakzee.models.ValmeDorSummaryItem

/**
 * The eco-driving summary screen as its table and card adapters see it: a tap on a driver's
 * violations opens them.
 */
interface ReportScreen {
    fun openViolations(item: ValmeDorSummaryItem.ValmeDorSummary)
}
