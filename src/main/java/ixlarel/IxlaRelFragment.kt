/*
 * Shows the ignition summary report on top of BaseReportFragment, which gets its report ids,
 * tables, exporter and filter dialog from the overrides here. onReadyToLoad either loads at once
 * or opens the filter dialog, then subscribes to the view model result. loadData starts the fetch
 * and clears both tables, and observeData later fills both tables on success or shows the error.
 * applyFilter stores the chosen vehicle ids and reloads.
 */
package ixlarel

import android.content.Intent
import app.adapters.IxlaRelAdapter
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.base.BaseFilterDialog
import errors.showError
import app.filter.FilterDialog2
import app.reports.BaseReportFragment
import app.map.Resource
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.Header
import welratec.trakzee.models.IxlaRelItem
import welratec.trakzee.reports.ignition.IgnitionDetailActivity
import app.utils.AppUtils
import app.report.setItems

class IxlaRelFragment : BaseReportFragment<IxlaRelItem>(), FilterDialog2.FilterListener {

    /**
     * Vehicle ids from the last applyFilter call. It stays null until a filter is applied and is
     * passed unchanged to the fetch.
     */
    private var vehicleFilter: String? = null
    override fun getSummaryId(): String = "1428"
    override fun getReportId(): String = "1427"
    override fun getReportKey(): String = "ignition_summary"
    override fun getReportTitle(): String = requireActivity().getString(R.string.ignition_summary)
    override fun getScreenTitle(): String = requireActivity().getString(R.string.IGNITION_SUMMARY)
    override fun getTabName(): String = "Overview"
    override fun getMasterObjectLabel(): String = requireActivity().getString(R.string.master_object)
    override fun shouldLoadOnStart() = true

    override fun createDialog(): BaseFilterDialog {
        // Parses the same id that getReportId returns, so the dialog is built for report 1427.
        return FilterDialog2(requireActivity(), this, "1427".toInt())
    }

    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return IxlaRelItem.getTitleItems(requireActivity(), headers)
    }

    override fun createSummaryTable(
        fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String
    ): ReportTableAdapter<IxlaRelItem> {
        return ReportTableAdapter<IxlaRelItem>(
            fixTableLayout, titleItems, bottomTextItems, cornerText
        )
    }

    override fun createExporter() = IxlaRelAdapter(requireActivity())

    override fun loadData() {
        viewModel.fetchIxlaRel(
            fromDate = getFromDate(),
            toDate = getToDate(),
            vehicleIds = vehicleFilter,
            listType = mode,
        )
        // The tables are cleared after the fetch has been requested. Rows come back only through
        // the observer in observeData, which also hides the loading state.
        showLoading()
        adapter?.clearItems()
        secondaryAdapter?.clearItems()
    }

    override fun onReadyToLoad() {
        if (AppUtils.canLoadWithoutFilter()) {
            loadData()
        } else {
            filterDialog?.show()
        }
        // observeData runs on both branches, so results from a later applyFilter also reach the
        // tables. Because it is tied to viewLifecycleOwner, the observer stops when the view is
        // destroyed.
        observeData()
    }

    fun observeData() {
        viewModel.getIxlaRelResult().observe(viewLifecycleOwner) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    // Report params are reset to an empty string after each successful load, as
                    // openDetail does after it starts the detail screen.
                    preferenceManager.setReportParams("")
                    adapter?.setItems(result.data)
                    secondaryAdapter?.setItems(result.data)
                }
                is Resource.Error -> result.showError(requireActivity())
            }
        }
    }

    override fun openDetail(item: IxlaRelItem) {
        // The keys "ixlaRelData", "from", "to" and "datePosition" must match what
        // IgnitionDetailActivity reads.
        startActivity(
            Intent(activity, IgnitionDetailActivity::class.java)
                .putExtra("ixlaRelData", item)
                .putExtra("from", getFromDate().getTime().time)
                .putExtra("to", getToDate().getTime().time)
                .putExtra("datePosition", getDatePosition())
        )
        preferenceManager.setReportParams("")
    }

    override fun applyFilter(companyIds: String, branchIds: String, vehicleIds: String) {
        vehicleFilter = vehicleIds
        // The activity is asked to rebuild its options menu after the filter changes.
        requireActivity().invalidateOptionsMenu()
        loadData()
        // Only vehicleIds is kept; companyIds and branchIds are not used here. The preset is saved
        // under "report_filter" with the report key.
        savePresetIfNeeded("report_filter", getReportKey())
    }
}
