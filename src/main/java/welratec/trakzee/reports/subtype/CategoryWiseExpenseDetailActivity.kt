/*
 * Loads and shows the expense lines behind one summary row. onCreate reads the row and the range
 * from the intent, labels the toolbar and date line, and builds an empty table. It subscribes to
 * the view model's result before asking it to load. The observer hides the loader, then fills the
 * table or hands the error to ErrorHandler.
 */
package welratec.trakzee.reports.subtype

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.dashboard.ExpenseViewModel
import app.dialogs.BaseActivity
import app.errors.ErrorHandler
import app.layout.binding.ActivityMasterReportDetailBinding
import app.map.Resource
import app.table.ReportTableAdapter
import app.utils.DateUtils
import com.welratec.trakzeelocal.R
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.ExpenseSubTypeSummaryDetail.ExpenseSubtypeSummaryDetailItem
import welratec.trakzee.models.ExpenseSubtypeSummaryItem

/**
 * The expenses behind one row of the category-wise expense summary ("serialObject"), for the
 * summary's range ("from", "to") and vehicles ("vehicle_id").
 */
class CategoryWiseExpenseDetailActivity :
    BaseActivity<ActivityMasterReportDetailBinding>(ActivityMasterReportDetailBinding::inflate) {

    private lateinit var viewModel: ExpenseViewModel
    private lateinit var adapter: ReportTableAdapter<ExpenseSubtypeSummaryDetailItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails if the extra is missing, so callers must always pass the summary row.
        val item = intent.getSerializableExtra("serialObject") as ExpenseSubtypeSummaryItem
        // A row with an empty sub type is titled by its expense type instead.
        setupToolbar(item.subType.ifEmpty { item.expenseType })
        setSubtitle(item.expenseCategory)
        // Missing range extras leave the calendars at their current times.
        fromCalendar.timeInMillis = intent.getLongExtra("from", fromCalendar.timeInMillis)
        toCalendar.timeInMillis = intent.getLongExtra("to", toCalendar.timeInMillis)
        binding.tvDate.text = "${DateUtils.formatDate("dd-MM-yyyy HH:mm", fromCalendar.time)} - " +
            DateUtils.formatDate("dd-MM-yyyy HH:mm", toCalendar.time)

        adapter = ReportTableAdapter(
            binding.fixTableLayout,
            ExpenseSubtypeSummaryDetailItem.getTitleItems(this),
            ArrayList(),
            getString(R.string.master_date)
        )
        viewModel = ViewModelProvider(this)[ExpenseViewModel::class.java]
        viewModel.subTypeDetailSummary.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> adapter.setData(result.data)
                is Resource.Error -> ErrorHandler.handle(result, this)
            }
        }
        // The category id comes from TripDataHolder rather than the row, and a missing vehicle
        // list is sent as "0".
        viewModel.loadExpenseSubTypeDetailSummary(
            item.companyId,
            item.branchId,
            item.expenseTypeId,
            item.subTypeId,
            TripDataHolder.selectedExpenseCategoryId,
            intent.getStringExtra("vehicle_id") ?: "0",
            fromCalendar.timeInMillis,
            toCalendar.timeInMillis
        )
        showLoading()
    }
}
