package fuelconsumption

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.adapters.FuelConsumptionAdapter
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.VehicleFilterDialog
import app.map.Resource
import app.reports.BaseReportFragment
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.FuelConsumptionItem
import welratec.trakzee.models.Header

class FuelConsumptionSummaryFragment :
    BaseReportFragment<FuelConsumptionItem>(),
    VehicleFilterDialog.OnFilterApplyListener {

    private var companyIds = "0"
    private var branchIds = "0"
    private var vehicleIds = "0"

    override fun getScreenId(): String = "2703"

    override fun getReportName(): String = "fuel_consumption_summary"

    override fun getToolbarTitle(): String = requireActivity().getString(R.string.consumption_summary)

    override fun getUpperTitle(): String = requireActivity().getString(R.string.CONSUMPTION_SUMMARY)

    override fun getTabTitle(): String? = "Overview"

    override fun getSubtitle(): String? = ""

    override fun getObjectLabel(): String = requireActivity().getString(R.string.master_object)

    override fun setupViews() {
        // The fetch starts before the observer is attached; LiveData still hands a new observer
        // its latest value, so the result is not lost.
        refreshData()
        observeResults()
        // Every table cell text is drawn in the object status colour
        getAdapter()?.setColorizer { _: Int, textView: TextView, _: ImageView, _: View ->
            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.object_status_color1))
        }
    }

    override fun refreshData() {
        // The ids start as "0" and are only replaced by onFiltersApplied.
        viewModel.fetchSummary(fromDate, toDate, companyIds, branchIds, vehicleIds)
        loadData()
        // Both tables are emptied while the new fetch is pending, so earlier rows are not shown
        // next to a new result.
        getAdapter()?.clearRows()
        secondaryAdapter?.clearItems()
    }

    fun observeResults() {
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // not added twice on recreation.
        viewModel.results.observe(viewLifecycleOwner) { handleResult(it) }
    }

    private fun handleResult(result: Resource<*>) {
        // Loading is hidden for both success and error.
        hideLoading()
        when (result) {
            is Resource.Success<*> -> {
                // Clears search text so it does not carry over to the new rows.
                this.searchManager.setSearchText("")
                getAdapter()?.updateRows(result.data as ArrayList<FuelConsumptionItem?>)
                getSecondaryAdapter()?.replaceItems(result.data as ArrayList<FuelConsumptionItem?>)
            }

            is Resource.Error<*> -> {
                ErrorHandler.show(result, requireActivity())
            }
        }
    }

    override fun onFiltersApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        // The ids are stored before refreshData so the new fetch uses them.
        this.companyIds = companyIds
        this.branchIds = branchIds
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        setMode("Filter")
        refreshData()
        logEvent("report_filter", getReportName())
    }

    override fun createDialog(): BaseFilterDialog {
        return VehicleFilterDialog(requireActivity(), this)
    }

    override fun createTable(fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String): ReportTableAdapter<FuelConsumptionItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    }

    override fun createSecondaryAdapter(): FuelConsumptionAdapter {
        return FuelConsumptionAdapter(requireActivity())
    }

    override fun getTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return FuelConsumptionItem.getTitleItems(requireActivity(), headers)
    }

    override fun onItemClick(item: FuelConsumptionItem) {

    }

    companion object

}
