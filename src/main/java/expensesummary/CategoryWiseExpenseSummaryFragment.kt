/*
 * Shows a table of expense totals by category, type and subtype for a chosen date range and
 * filter, with export, scheduling, search and drill-down into a detail screen. Startup first loads
 * the report's column headers through CustomizedReportViewModel. Only when those arrive does
 * buildTable create the ReportTableAdapter; reloadSummary then asks ExpenseViewModel for rows and
 * showSummaryState appends them. Filter and date choices live in fields that every reload reads,
 * and both the filter dialog callback and the date activity result rebuild the menu and reload.
 * Each header load creates a new adapter, so the options menu is invalidated to hand that adapter
 * to the search view.
 */
package expensesummary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.dialogs.BaseFragment
import com.welratec.trakzeelocal.R
import app.filter.ExpenseFilterDialog
import app.errors.ErrorHandler
import app.export.ExcelExporter
import app.export.PdfExporter
import app.map.Resource
import app.table.ReportTableAdapter
import app.layout.binding.FragmentMasterReportMainBinding
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.models.ExpenseSubtypeSummaryItem
import welratec.trakzee.models.Header
import welratec.trakzee.reports.subtype.CategoryWiseExpenseDetailActivity
import welratec.trakzee.widget.MySearchView
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import app.utils.AppUtils
import app.utils.DateUtils
import app.dashboard.CustomizedReportViewModel
import app.dashboard.ExpenseViewModel
import java.util.Calendar

class CategoryWiseExpenseSummaryFragment :
    BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    ExpenseFilterDialog.OnFilterApplyListener {

    /**
     * Label sent with the filter and schedule analytics events.
     */
    private val reportKey = "category_wise_expense_summary"

    private lateinit var viewModel: ExpenseViewModel
    private lateinit var customizedReportViewModel: CustomizedReportViewModel
    /**
     * Null until buildTable runs after a successful header load; every use goes through ?., so
     * calls made before that do nothing.
     */
    private var adapter: ReportTableAdapter<ExpenseSubtypeSummaryItem>? = null
    private var filterDialog: ExpenseFilterDialog? = null
    private var searchView: MySearchView? = null

    /**
     * Filter values are kept as strings with "0" as the default. reloadSummary converts the three
     * expense ids with toInt, so they must hold integer text, while vehicleIds is passed on as
     * given.
     */
    private var vehicleIds = "0"
    private var expenseCategoryId = "0"
    private var expenseTypeId = "0"
    private var subTypeId = "0"

    /**
     * Date preset sent to the date dialog and to getHeaderText; a result that lacks the extra
     * resets it to 1.
     */
    private var datePosition = 1

    private val logTag = "CategoryWiseExpenseSummary"

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        val title = requireActivity().getString(R.string.category_wise_expense_summary)
        setToolbarTitle(title)

        // Scoped to the activity, so this ExpenseViewModel is shared with anything else in the
        // same activity, while the customized report model in setupView is scoped to this
        // fragment.
        viewModel = ViewModelProvider(requireActivity())[ExpenseViewModel::class.java]

        setupView()
    }

    override fun onApplyFilter(
        companyIds: String,
        branchIds: String,
        vehicleIds: String,
        expenseCategoryID: String,
        expenseTypeID: String,
        subTypeId: String
    ) {
        Log.e(logTag, "onFilterApply: expense category->$expenseCategoryID")
        Log.e(logTag, "onFilterApply: expense type->$expenseTypeID")
        Log.e(logTag, "onFilterApply: expense subtype->$subTypeId")

        // Only the vehicle and expense ids are stored; the company and branch ids passed in are
        // not kept.
        this.vehicleIds = vehicleIds
        this.expenseCategoryId = expenseCategoryID
        this.expenseTypeId = expenseTypeID
        this.subTypeId = subTypeId

        // Rebuilds the options menu before the new rows are requested.
        requireActivity().invalidateOptionsMenu()
        reloadSummary()
        logEvent("report_filter", reportKey)
    }

    private fun openDateFilter(v: View) {
        dateFilterLauncher.launch(
            Intent(requireActivity(), ReportDateDialogFilter::class.java)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("datePosition", datePosition)
        )
    }

    /**
     * Registered as a property initializer so registration happens while the fragment is
     * constructed, which AndroidX requires before the fragment is created. Only RESULT_OK with
     * non-null data changes state, and missing from/to extras fall back to the current time.
     */
    private val dateFilterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK) {
                activityResult.data?.let {
                    fromCalendar.timeInMillis = it.getLongExtra("from", Calendar.getInstance().timeInMillis)
                    toCalendar.timeInMillis = it.getLongExtra("to", Calendar.getInstance().timeInMillis)
                    datePosition = it.getIntExtra("datePosition", 1)

                    requireActivity().invalidateOptionsMenu()

                    binding.tvDateFilterTitle.text = getHeaderText(datePosition, fromCalendar, toCalendar)
                    reloadSummary()
                }
            }
        }

    /**
     * Without connectivity nothing is cleared or requested and only a dialog is shown. Otherwise
     * the old rows are removed first because showSummaryState appends, and the loading indicator
     * stays until subtypeSummary emits.
     */
    private fun reloadSummary() {
        if (isInternetAvailable()) {
            adapter?.clearData()
            viewModel.loadExpenseSubTypeSummary(
                vehicleIds,
                expenseCategoryId.toInt(),
                expenseTypeId.toInt(),
                subTypeId.toInt(),
                fromCalendar.timeInMillis,
                toCalendar.timeInMillis
            )
            showLoading()
        } else {
            showNoInternetDialog()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_and_filter, menu)

        // The same "3213" id is also passed to openSchedule and loadCustomizedReport.
        configureMenu(menu, "3213")

        // Runs again after each invalidateOptionsMenu call, which is how the search view picks up
        // the adapter that buildTable creates later.
        searchView = menu.findItem(R.id.menu_search)?.actionView as MySearchView
        searchView?.setAdapter(adapter)
    }

    override fun onDestroy() {
        // Releases the launcher that the dateFilterLauncher initializer registered.
        dateFilterLauncher.unregister()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val duration = requireActivity().getString(R.string.duration)
        val from = requireActivity().getString(R.string.from)
        // Header line shared by both exports: the duration label, the from label, the start date,
        // the to label and the end date, with both dates formatted as dd-MM-yyyy.
        val dateRange = "$duration: $from ${DateUtils.formatDate(
            "dd-MM-yyyy",
            fromCalendar.time
        )} ${requireActivity().getString(R.string.to)} ${DateUtils.formatDate("dd-MM-yyyy", toCalendar.time)}"

        when (item.itemId) {
            R.id.menu_excel -> {
                // Exports the rows the adapter holds right now, or null when no table has been
                // built yet.
                ExcelExporter(requireActivity()).export(
                    requireActivity().getString(R.string.category_wise_expense_summary),
                    dateRange,
                    "category_wise_expense_summary",
                    ExpenseSubtypeSummaryItem.alTitleItem,
                    adapter?.getAllData()
                )
            }

            R.id.menu_pdf -> {
                PdfExporter(requireActivity()).export(
                    requireActivity().getString(R.string.category_wise_expense_summary),
                    dateRange,
                    "category_wise_expense_summary",
                    ExpenseSubtypeSummaryItem.alTitleItem,
                    adapter?.getAllData()
                )
            }

            R.id.menu_schedule -> {
                openSchedule("3213")
                logEvent("report_schedule", reportKey)
            }

            R.id.menu_filter -> {
                AppUtils.hideKeyboard(requireActivity(), binding.root)
                // If no dialog exists, falls through to default handling without showing anything.
                if (filterDialog == null) return super.onOptionsItemSelected(item)
                filterDialog?.show()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupView() {
        binding.tvDateFilterTitle.text = getHeaderText(datePosition, fromCalendar, toCalendar)

        filterDialog = ExpenseFilterDialog(requireActivity(), this)

        customizedReportViewModel = ViewModelProvider(this)[CustomizedReportViewModel::class.java]
        // Starts the header request. Building the table and the first data load both wait for its
        // success in onCustomizedReportChanged.
        customizedReportViewModel.loadCustomizedReport("3213", "Overview")
        showLoading()

        // Bound to viewLifecycleOwner, so these observers stop when the view is destroyed.
        viewModel.subtypeSummary.observe(viewLifecycleOwner) {
            showSummaryState(it)
        }
        observeCustomizedReport()

        adapter?.setSelectionListener(object :
            ReportTableAdapter.SelectionListener<ExpenseSubtypeSummaryItem> {})

        // header click sorts by the clicked column
        adapter?.setOnHeaderClickListener { column, _, _, _ ->
            adapter?.sortColumn(column, ColumnComparator(column))
        }

        // row click
        adapter?.setOnItemClickListener { cId: Int, item: ExpenseSubtypeSummaryItem? ->
            TripDataHolder.selectedExpenseCategoryId = item?.expenseCategoryId!!

            startActivity(
                Intent(
                    activity, CategoryWiseExpenseDetailActivity::class.java
                ).putExtra("from", fromCalendar.time.time)
                    .putExtra("to", toCalendar.time.time)
                    .putExtra("vehicle_id", vehicleIds)
                    .putExtra("serialObject", item)
            )
        }

        binding.btnDateFilter.setOnClickListener {
            openDateFilter(it)
        }
    }

    private fun observeCustomizedReport() {
        customizedReportViewModel.reportData.observe(viewLifecycleOwner) {
            onCustomizedReportChanged(it)
        }
    }

    /**
     * On success the order matters: the adapter is built, rows are loaded into it, and then the
     * filter dialog opens so the user can narrow the first result. The cast expects the data to be
     * an ArrayList of Header. An error only hides loading and passes the resource to ErrorHandler.
     */
    private fun onCustomizedReportChanged(it: Resource<*>) {
        hideLoading()

        when (it) {
            is Resource.Success -> {
                buildTable((it.data as java.util.ArrayList<Header>))
                reloadSummary()
                filterDialog?.show()
            }

            is Resource.Error -> {
                ErrorHandler.handle(it, requireActivity())
            }
        }
    }

    private fun buildTable(list: java.util.ArrayList<Header>) {
        // Hidden columns are dropped and the rest are ordered by index, so showable headers with
        // indexes 3, 1, 2 become columns 1, 2, 3.
        val headers = list.filterTo(ArrayList()) { it.showable }
        val alHeaders = headers.sortedBy { it.index }

        // Starts with an empty row list; rows arrive later through addData in showSummaryState.
        adapter = ReportTableAdapter(
            binding.fixTableLayout,
            ExpenseSubtypeSummaryItem.getTitleItems(requireActivity(), alHeaders),
            ArrayList(),
            requireActivity().getString(R.string.company)
        )

        // Recreates the menu so the search view is bound to this new adapter.
        requireActivity().invalidateOptionsMenu()

        setEmptyRowSelectionListener()
        setColumnSortListener()
        setItemClickListener()
    }

    /**
     * Writes the clicked row's category id into the shared TripDataHolder, then starts the detail
     * screen with the date range, the vehicle ids and the row itself as serialObject.
     */
    private fun setItemClickListener() {
        adapter?.setOnItemClickListener { cId: Int, item: ExpenseSubtypeSummaryItem? ->
            TripDataHolder.selectedExpenseCategoryId = item?.expenseCategoryId!!

            startActivity(
                Intent(
                    activity, CategoryWiseExpenseDetailActivity::class.java
                ).putExtra("from", fromCalendar.time.time)
                    .putExtra("to", toCalendar.time.time)
                    .putExtra("vehicle_id", vehicleIds)
                    .putExtra("serialObject", item)
            )
        }
    }

    /**
     * Both branches hide loading first. Success appends rows to those already present, and an
     * error shows its message in a long toast.
     */
    private fun showSummaryState(it: Resource<out ArrayList<ExpenseSubtypeSummaryItem>>) {
        hideLoading()

        when (it) {
            is Resource.Success -> {
                adapter?.addData(it.data)
            }

            is Resource.Error -> {
                Toast.makeText(requireActivity(), "${it.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Chooses the field by column position. totalExpense is compared as case-insensitive text, so
     * "100" sorts before "20"; positions other than 0 to 3 compare as equal.
     */
    class ColumnComparator(private val column: Int) :
        Comparator<ExpenseSubtypeSummaryItem> {
        override fun compare(o1: ExpenseSubtypeSummaryItem, o2: ExpenseSubtypeSummaryItem): Int {
            return when (column) {
                0 -> o1.expenseCategory.compareTo(o2.expenseCategory)
                1 -> o1.expenseType.compareTo(o2.expenseType)
                2 -> o1.subType.compareTo(o2.subType)
                3 -> o1.totalExpense.compareTo(o2.totalExpense, true)
                else -> 0
            }
        }
    }

    /**
     * Chooses the field by the header's key string, as passed by setColumnSortListener; an unknown
     * key compares as equal.
     */
    class SortKeyComparator(private val key: String) :
        Comparator<ExpenseSubtypeSummaryItem> {
        override fun compare(o1: ExpenseSubtypeSummaryItem, o2: ExpenseSubtypeSummaryItem): Int {
            return when (key) {
                "sub_type" -> o1.subType.compareTo(o2.subType)
                "expense_category" -> o1.expenseCategory.compareTo(o2.expenseCategory)
                "branch" -> o1.branch.compareTo(o2.branch)
                "company" -> o1.company.compareTo(o2.company)
                "total_expense" -> {
                    val t1 = o1.totalExpense.toString()
                    val t2 = o2.totalExpense.toString()
                    // If both values parse, they are compared as numbers, so "20" sorts before
                    // "100". If either fails to parse, such as "N/A", both are compared as text,
                    // ignoring case.
                    val n1 = t1.toDoubleOrNull()
                    val n2 = t2.toDoubleOrNull()
                    if (n1 != null && n2 != null) n1.compareTo(n2) else t1.compareTo(t2, true)
                }

                "expense_type" -> o1.expenseType.compareTo(o2.expenseType)

                else -> 0
            }
        }
    }

    /**
     * The header's key picks the field to compare, and the position tells the adapter which column
     * is sorted.
     */
    private fun setColumnSortListener() {
        adapter?.setOnHeaderClickListener { pos, _, keyItem, _ ->
            adapter?.sortColumn(pos, SortKeyComparator(keyItem))
        }
    }

    private fun setEmptyRowSelectionListener() {
        // Installs an empty listener that relies only on the interface's default methods.
        adapter?.setSelectionListener(object :
            ReportTableAdapter.SelectionListener<ExpenseSubtypeSummaryItem> {})
    }
}
