/*
 * Shows a fuel consumption summary report: it requests data for the date range and the company,
 * branch and vehicle id strings, then fills a fixed table adapter and a secondary list adapter
 * with the same result list. loadReportData starts the first request and registers the observer.
 * Results arrive through the view model's observable on the view lifecycle and go to handleResult.
 * Applying the vehicle filter stores new ids and repeats the request.
 */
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

    /**
     * All three ids start as "0" and are sent as they are until onFiltersApplied replaces them.
     */
    private var companyIds = "0"
    private var branchIds = "0"
    private var vehicleIds = "0"

    override fun getReportId(): String = "2703"

    override fun getReportName(): String = "fuel_consumption_summary"

    override fun getScreenTitle(): String = requireActivity().getString(R.string.consumption_summary)

    fun getUpperTitle(): String = requireActivity().getString(R.string.CONSUMPTION_SUMMARY)

    override fun getReportKey(): String = "Overview"

    @JvmName("subtitleOf")
    fun getSubtitle(): String? = ""

    override fun getCornerText(): String = requireActivity().getString(R.string.master_object)

    /**
     * The request is issued before the observer is registered, so its result is delivered once
     * observation starts.
     */
    override fun loadReportData() {
        loadData()
        observeResults()
        // Every table cell text is drawn in the object status colour
        adapter?.setCellBinder { _: Int, textView: TextView, _: ImageView, _: Int ->
            textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.object_status_color1))
        }
    }

    /**
     * Both adapters are emptied and loading is shown while the request runs; handleResult hides
     * loading when any result arrives.
     */
    override fun loadData() {
        viewModel.loadFuelConsumptionSummary(fromCalendar, toCalendar, companyIds, branchIds, vehicleIds)
        showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    fun observeResults() {
        viewModel.fuelConsumptions.observe(viewLifecycleOwner) { handleResult(it) }
    }

    /**
     * Only Success and Error change the screen; any other Resource kind just hides loading. Both
     * casts require the data to be an ArrayList, and both adapters receive that same list.
     */
    private fun handleResult(result: Resource<*>) {
        hideLoading()
        when (result) {
            is Resource.Success<*> -> {
                session.searchQuery = ""
                adapter?.setData(result.data as ArrayList<FuelConsumptionItem>)
                secondaryAdapter?.replaceItems(result.data as ArrayList<FuelConsumptionItem>)
            }

            is Resource.Error -> {
                ErrorHandler.handle(result, requireActivity())
            }
        }
    }

    /**
     * Invalidating the options menu makes the activity rebuild its menu. The mode is set to
     * "Filter" before the reload, and the event is logged under the report name.
     */
    override fun onFiltersApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.companyIds = companyIds
        this.branchIds = branchIds
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        mode = "Filter"
        loadData()
        logEvent("report_filter", getReportName())
    }

    /**
     * The dialog is given this fragment as its listener, so the filters it applies reach
     * onFiltersApplied.
     */
    override fun createDialog(): BaseFilterDialog {
        return VehicleFilterDialog(requireActivity(), this)
    }

    override fun createTableAdapter(fixTableLayout: FixTableLayout,
        titleItems: ArrayList<TableTitleItem>,
        bottomTextItems: ArrayList<TableTitleItem>,
        cornerText: String): ReportTableAdapter<FuelConsumptionItem> {
        return ReportTableAdapter(fixTableLayout, titleItems, bottomTextItems, cornerText)

    }

    override fun createAdapter(): FuelConsumptionAdapter {
        return FuelConsumptionAdapter(requireActivity())
    }

    /**
     * Column titles are built from the headers by FuelConsumptionItem.getTitleItems.
     */
    override fun buildTitleItems(headers: List<Header>): ArrayList<TableTitleItem> {
        return FuelConsumptionItem.getTitleItems(requireActivity(), headers)
    }

    override fun onItemClick(item: FuelConsumptionItem) {

    }

    companion object

}
