package welratec.trakzee.reports.alert

import app.adapters.AlertSummaryAdapter
import app.base.BaseFilterDialog
import app.filter.FilterDialog
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AlertSummaryCardItem
import welratec.trakzee.models.AlertTypeBean
import welratec.trakzee.models.Header

/**
 * Alert summary report: per vehicle and alert type, the alerts' count and duration; a row opens those alerts
 * (AlertDetailActivity). Its filter (FilterDialog) picks the vehicles and the alert types, which it lists from the
 * types of the rows loaded before any filter.
 */
class AlertSummaryFragment :
    SummaryReportFragment<AlertSummaryCardItem>(AlertDetailActivity::class.java, "alertData"), FilterDialog.Listener {
    /** Null until a filter is applied: every type is shown. */
    private var alertTypeIds: List<String>? = null

    override fun getReportName(): String = "alert_summary"
    override fun getModuleId(): String = "2326"
    override fun getTitle(): String = requireActivity().getString(R.string.drawer_2326)
    override fun buildTitleItems(headers: List<Header>) = AlertSummaryCardItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = AlertSummaryAdapter(requireActivity())
    override fun createDialog(): BaseFilterDialog = FilterDialog(requireActivity(), this)
    override val rows get() = viewModel.alertSummaryCards
    override fun requestRows() = viewModel.loadAlertSummary(calFrom, calTo, vehicleIds, mode)

    override fun onFilterChanged(companyIds: String, branchIds: String, objectIds: String, alertTypeIds: String) {
        this.alertTypeIds = alertTypeIds.split(",")
        loadFiltered(objectIds)
    }

    override fun shownRows(loaded: ArrayList<AlertSummaryCardItem>): ArrayList<AlertSummaryCardItem> {
        val types = alertTypeIds
        if (types == null) {
            (filterDialog as? FilterDialog)?.setAlertTypes(
                loaded.distinctBy { it.alertTypeId }.mapTo(ArrayList()) { AlertTypeBean(it.alertTypeId, it.getAlertType(), true) },
            )
            return loaded
        }
        return loaded.filterTo(ArrayList()) { "${it.alertTypeId}" in types }
    }
}
