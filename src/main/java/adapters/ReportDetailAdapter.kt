/*
 * Binds schedule report detail items into rows that show only the report name, passing the
 * binding's inflate function to BaseRecyclerAdapter; setItems hands the list to replaceItems.
 */
package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayScheduleReportDetailItemBinding
import welratec.trakzee.models.ScheduleReportDetailItem

class ReportDetailAdapter : BaseRecyclerAdapter<ScheduleReportDetailItem, LayScheduleReportDetailItemBinding>(
    LayScheduleReportDetailItemBinding::inflate
) {

    fun setItems(alData: ArrayList<ScheduleReportDetailItem>) {
        replaceItems(alData)
    }

    override fun bindItem(binding: LayScheduleReportDetailItemBinding, item: ScheduleReportDetailItem, position: Int) {
        binding.tvReportName.text = item.reportName
    }

}
