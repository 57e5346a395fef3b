package app.reports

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
 * A summary report (drawer screen [formId], titled [titleId]) of the user's vehicles over the chosen range, narrowed
 * by the vehicles of FilterDialog2: [load] asks for its rows, each result of [rows] fills its table, and a row opens
 * the report detail [detail] with the row under [detailKey] and the range.
 */
abstract class SummaryReportFragment<T>(
    private val formId: String,
    private val titleId: Int,
    private val detail: Class<*>,
    private val detailKey: String,
) : BaseReportFragment<T>(), FilterDialog2.FilterListener where T : TableRowProvider, T : Serializable {
    /** Null until a filter is applied: all vehicles. */
    var vehicleIds: String? = null

    abstract val rows: LiveData<Resource<ArrayList<T>>>

    abstract fun load()

    override fun getFormId(): String = formId

    override fun getTitle(): String = getString(titleId)

    override fun getMenuTitle(): String = getString(R.string.master_object)

    override fun createDialog(): BaseFilterDialog? = FilterDialog2(requireActivity(), this)

    override fun onViewReady() {
        loadData()
        rows.observe(viewLifecycleOwner) {
            hideLoading()
            if (it is Resource.Success) adapter?.setData(it.data)
            ErrorHandler.handle(it, requireActivity())
        }
    }

    override fun loadData() {
        showLoading()
        load()
    }

    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.vehicleIds = vehicleIds
        reload()
    }

    /** Loads again for a newly applied filter; this and later loads send "Filter". */
    fun reload() {
        mode = "Filter"
        loadData()
    }

    override fun openDetail(item: T) = startActivity(
        Intent(requireActivity(), detail).putExtra(detailKey, item).putExtra("from", calFrom.timeInMillis)
            .putExtra("to", calTo.timeInMillis).putExtra("datePosition", datePosition)
    )
}
