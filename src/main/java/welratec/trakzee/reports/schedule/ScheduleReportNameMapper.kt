/*
 * Lets the schedule report list be filtered by report name: ScheduleReportDetailActivity registers
 * it with addFilters, and apply maps each item to its reportName.
 */
package welratec.trakzee.reports.schedule

import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.ScheduleReportDetailItem

class ScheduleReportNameMapper : BaseRecyclerAdapter.FilterMatcher<ScheduleReportDetailItem> {
    override fun apply(item: ScheduleReportDetailItem): String {
        return item.reportName
    }
}
