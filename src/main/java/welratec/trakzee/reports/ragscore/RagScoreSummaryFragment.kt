package welratec.trakzee.reports.ragscore

import app.adapters.RagScoreAdapter
import app.base.BaseFilterDialog
import app.filter.RagScoreFilterDialog
import app.reports.SummaryReportFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import welratec.trakzee.models.RagScoreItem

/**
 * RAG score summary report, one row per driver with the score's band colour; a row opens the score's figures
 * (RagScoreDetailActivity). Its filter (RagScoreFilterDialog) picks the company, branch and score bands. The code
 * names no screen id for it; 2813 is inferred (README).
 */
class RagScoreSummaryFragment :
    SummaryReportFragment<RagScoreItem>(RagScoreDetailActivity::class.java, "ragSummaryData"),
    RagScoreFilterDialog.OnRagFilterApplyListener {
    /** Empty (all) until a filter is applied. */
    private var companyId = ""
    private var branchId = ""
    private var ragScoreId = ""

    override fun getReportName(): String = "rag_score_summary"
    override fun getModuleId(): String = "2813"
    override fun getTitle(): String = requireActivity().getString(R.string.RAG_SCORE)
    override fun getMenuTitle(): String = requireActivity().getString(R.string.master_driver)
    override fun buildTitleItems(headers: List<Header>) = RagScoreItem.getTitleItems(requireActivity(), headers)
    override fun createExporter() = RagScoreAdapter(requireActivity())
    override fun createDialog(): BaseFilterDialog = RagScoreFilterDialog(requireActivity(), this)
    override val rows get() = viewModel.ragScore
    override fun requestRows() = viewModel.loadRagScoreSummary(calFrom, calTo, ragScoreId, companyId, branchId, mode)

    override fun onFiltersApplied(selectedCompanyId: String, selectedBranchId: String, selectedRagScoreId: String) {
        companyId = selectedCompanyId
        branchId = selectedBranchId
        ragScoreId = selectedRagScoreId
        loadFiltered()
    }
}
