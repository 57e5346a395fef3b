package app.reports

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import app.base.BaseFilterDialog
import app.errors.ErrorHandler
import app.filter.FilterDialog2
import app.map.Resource
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import java.io.Serializable

/**
 * A summary report in the shape of QuasaVoFragment: it loads at once for all vehicles and again for the vehicles of
 * each applied filter (FilterDialog2 unless the report has its own, or none), shows the rows in the table and the
 * cards (if it has any), and a row opens [detail] (if the report has one) with the row under [detailExtra] and the
 * chosen range. Its one screen id ([getModuleId]) is also the form id of its columns.
 */
abstract class SummaryReportFragment<T>(
    private val detail: Class<out Activity>? = null,
    private val detailExtra: String = "",
) : BaseReportFragment<T>(), FilterDialog2.FilterListener where T : TableRowProvider, T : Serializable {
    /** Null until a filter is applied; passed unchanged to the fetch. */
    protected var vehicleIds: String? = null

    /** Where the loader posts the rows. */
    abstract val rows: LiveData<out Resource<ArrayList<T>>>

    /** Starts the report's loader for the chosen range, [vehicleIds] and [mode]. */
    abstract fun requestRows()

    /** The rows to show of those loaded: all of them, unless the filter narrows them further. */
    open fun shownRows(loaded: ArrayList<T>): ArrayList<T> = loaded

    override fun getCategoryName(): String = "Overview"
    override fun getFormId(): String = getModuleId()
    override fun getMenuTitle(): String = requireActivity().getString(R.string.master_object)
    /** FilterDialog2; a report with no filter, or a filter of another kind, has none. */
    override fun createDialog(): BaseFilterDialog? = FilterDialog2(requireActivity(), this)
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) = loadFiltered(vehicleIds)

    override fun onViewReady() {
        rows.observe(viewLifecycleOwner) {
            hideLoading()
            if (it is Resource.Success) {
                prefs.setReportData("")
                val shown = shownRows(it.data)
                adapter?.setData(shown)
                secondaryAdapter?.replaceItems(shown)
            } else if (it is Resource.Error) {
                ErrorHandler.handle(it, requireActivity())
            }
        }
        loadData()
    }

    override fun loadData() {
        requestRows()
        showLoading()
        adapter?.clearData()
        secondaryAdapter?.clearItems()
    }

    /** A filter's apply: the report again, for its vehicles (all when null); "Filter" mode from then on. */
    fun loadFiltered(vehicleIds: String? = null) {
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        mode = "Filter"
        loadData()
        logEvent("report_filter", getReportName())
    }

    override fun openDetail(item: T) {
        if (detail == null) return
        startActivity(
            Intent(activity, detail)
                .putExtra(detailExtra, item)
                .putExtra("from", calFrom.time.time)
                .putExtra("to", calTo.time.time)
                .putExtra("datePosition", datePosition)
        )
        prefs.setReportData("")
    }
}
