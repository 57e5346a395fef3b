/*
 * Shows a sortable, searchable table of expiring objects with status filtering and PDF or Excel
 * export. When the view is ready, setupTable builds the table and filter dialog, observes the
 * shared view model's expiredObjects list and starts a server refresh. Each emitted list goes
 * through filterObjects, which drops suspended items and sorts by sortingStatusCode before handing
 * rows to the table. The options menu binds the search view to the table, so setupTable must have
 * run before the menu is created. Choosing a status in the dialog rebuilds the rows from
 * Constants.objectExpiredHashMap.
 */
package app.expiry

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.dialogs.BaseFragment
import app.export.ExcelExporter
import app.export.PdfExporter
import app.filter.StatusFilterDialog
import app.talmerio.TalmeRioItem
import app.table.ReportTableAdapter
import app.utils.ViewUtils
import app.layout.binding.FragmentMasterReportMainBinding
import welratec.trakzee.extra.Constants
import welratec.trakzee.widget.MySearchView
import app.utils.AppUtils
import app.viewmodel.MainViewModel
import kotlinx.coroutines.launch
import java.util.Comparator

class TalmeRioFragment :
    BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    StatusFilterDialog.StatusSelectListener {

    /**
     * Stays null until setupTable runs, which is why the observer and exports use safe calls.
     */
    private var expiryTable: ReportTableAdapter<TalmeRioItem>? = null
    private var filterDialog: StatusFilterDialog? = null
    /**
     * Rows last given to the table. filterObjects replaces the list, while onStatusSelected clears
     * and refills it in place.
     */
    private var filteredItems: ArrayList<TalmeRioItem> = ArrayList()
    /**
     * Scoped to the activity, so this fragment shares the view model instance with anything else
     * that uses the same activity.
     */
    private val mainViewModel by lazy { ViewModelProvider(requireActivity())[MainViewModel::class.java] }

    /**
     * Passed to both exporters as the report name and used as the logged event's parameter.
     */
    fun getReportName() = "object_expiry_summary"

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        setToolbarTitle(requireActivity().getString(com.welratec.trakzeelocal.R.string.OBJECT_EXPIRY_SUMMARY))
        setupTable()
    }

    private fun setupTable() {
        // The date filter panel is hidden for this report.
        ViewUtils.setVisible(binding.panelDateFilter, false)
        binding.fixTableLayout.setVerticalHeaderTextColor(
            ContextCompat.getColor(requireActivity(), com.welratec.trakzeelocal.R.color.object_status_color1)
        )
        filterDialog = StatusFilterDialog(requireActivity(), this)

        expiryTable = ReportTableAdapter(
            binding.fixTableLayout,
            TalmeRioItem.buildColumnTitles(requireActivity()),
            ArrayList(),
            requireActivity().getString(com.welratec.trakzeelocal.R.string.master_object)
        )
        // The value is read but not used.
        binding.fixTableLayout.left
        expiryTable!!.setSelectionListener(object : ReportTableAdapter.SelectionListener<TalmeRioItem> {})
        // The clicked column index picks the key, so clicking column 1 sorts by expiryDate.
        expiryTable!!.setOnHeaderClickListener { col, _, _, _ ->
            expiryTable!!.sortColumn(col, SortComparator(col))
        }

        // Bound to the view lifecycle, so updates stop once the view is destroyed, and every new
        // list is filtered again.
        mainViewModel.talmeRio.expiredObjects.observe(viewLifecycleOwner) {
            filterObjects(it)
        }
        // The list is refreshed from the server each time the report opens.
        viewLifecycleOwner.lifecycleScope.launch {
            // The result arrives through the observer above, not through the return value. A
            // thrown error only shows its message.
            runCatching { mainViewModel.talmeRio.refresh(apiService, session.userId) }
                .onFailure { showMessage(it.message) }
        }
    }

    private fun filterObjects(objects: List<TalmeRioItem>) {
        // For example, 5 objects with 2 suspended leave 3 rows.
        filteredItems = ArrayList(objects.filter { !it.isVehicleSuspend })
        // Sorts ascending by sortingStatusCode. The sort is stable, so ties keep their incoming
        // order.
        if (filteredItems.size > 1) {
            filteredItems.sortWith { o1, o2 ->
                compareValues(
                    o1.sortingStatusCode,
                    o2.sortingStatusCode
                )
            }
        }
        expiryTable?.setData(filteredItems)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(com.welratec.trakzeelocal.R.menu.menu_search_and_filter, menu)
        (menu.findItem(com.welratec.trakzeelocal.R.id.menu_search)?.actionView as MySearchView).setAdapter(expiryTable)
        configureMenu(menu, "0000")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            com.welratec.trakzeelocal.R.id.menu_pdf -> PdfExporter(requireActivity()).export(
                requireActivity().getString(com.welratec.trakzeelocal.R.string.object_expiry), "", getReportName(),
                TalmeRioItem.buildColumnTitles(requireActivity()), expiryTable?.getSelectedItems()
            )
            com.welratec.trakzeelocal.R.id.menu_excel -> ExcelExporter(requireActivity()).export(
                requireActivity().getString(com.welratec.trakzeelocal.R.string.object_expiry), "", getReportName(),
                TalmeRioItem.buildColumnTitles(requireActivity()), expiryTable?.getSelectedItems()
            )
            com.welratec.trakzeelocal.R.id.menu_filter -> {
                // Closes any keyboard left open by the search view before the dialog appears.
                AppUtils.hideKeyboard(requireActivity(), binding.root)
                filterDialog?.show()
            }
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onStatusSelected(statusId: Int) {
        // Both the list and the table are emptied first, so nothing from the previous filter stays
        // behind.
        filteredItems.clear()
        expiryTable!!.clearData()

        // -1 selects every status and sorts the rows the same way filterObjects does.
        if (statusId == -1) { // ALL
            filteredItems.addAll(Constants.objectExpiredHashMap.values)
            if (filteredItems.size > 1) {
                filteredItems.sortWith(
                    Comparator { o1, o2 ->
                        compareValues(
                            o1.sortingStatusCode,
                            o2.sortingStatusCode
                        )
                    }
                )
            }
        } else {
            // For any other id, only items whose status matches are kept, in the map's iteration
            // order and without sorting.
            Constants.objectExpiredHashMap.values.forEach {
                if (it.status == statusId) {
                    filteredItems.add(it)
                }
            }

        }

        expiryTable!!.setData(filteredItems)
        logEvent("report_filter", getReportName())
    }


    /**
     * Columns 0 to 2 compare vehicle number, expiry date and status code. Any other column
     * compares equal, so its rows keep their current order.
     */
    class SortComparator(private val column: Int) : Comparator<TalmeRioItem> {
        override fun compare(o1: TalmeRioItem, o2: TalmeRioItem): Int {
            return when (column) {
                0 -> o1.vehicleNumber.compareTo(o2.vehicleNumber)
                1 -> o1.expiryDate.compareTo(o2.expiryDate)
                2 -> o1.sortingStatusCode.compareTo(o2.sortingStatusCode)
                else -> 0
            }
        }
    }
}
