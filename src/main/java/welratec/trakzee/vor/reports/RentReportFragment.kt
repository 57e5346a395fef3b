package welratec.trakzee.vor.reports

import android.app.Activity
import android.view.MenuItem
import app.base.BaseFilterDialog
import app.dialogs.FilterDialog3
import app.reports.SummaryReportFragment
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import java.io.Serializable

/**
 * A rent report over the chosen range, narrowed by FilterDialog3's companies, branches and rent status (its position
 * in R.array.rent_status: 0 all, 1 on rent, 2 available), which the filter menu opens.
 */
abstract class RentReportFragment<T>(detail: Class<out Activity>, detailExtra: String) :
    SummaryReportFragment<T>(detail, detailExtra), FilterDialog3.FilterIntegration
    where T : TableRowProvider, T : Serializable {
    var companyIds = ""
    var branchIds = ""
    var rentStatus = 0

    /** Made on first use, when the main screen has loaded the companies it offers. */
    val rentFilter by lazy { FilterDialog3(requireActivity(), R.style.ReportFilterDialog).apply { setIntegration(this@RentReportFragment) } }

    override fun getMenuTitle(): String = requireActivity().getString(R.string.vehicle)

    /** FilterDialog3 is no BaseFilterDialog; the filter menu shows it instead. */
    override fun createDialog(): BaseFilterDialog? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_filter) rentFilter.show()
        return super.onOptionsItemSelected(item)
    }

    override fun onFilterApplied(companyId: String, branchId: String, rentalType: Int) {
        companyIds = companyId
        branchIds = branchId
        rentStatus = rentalType
        loadFiltered()
    }
}
