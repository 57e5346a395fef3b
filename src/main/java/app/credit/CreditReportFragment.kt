/*
 * Shows a credit report table for a chosen date range and reloads it whenever the date range or
 * the filter dialog changes. `setupTable` builds the table adapter and wires the date panel to the
 * date filter screen. It then either loads at once or opens the filter dialog, whose
 * `onFilterApplied` does the first load. Results from the date screen come back through
 * `filterLauncher`, which updates `calFrom`, `calTo` and `datePosition` before reloading.
 * `loadCredits` clears the table, runs the request on an IO thread and appends rows on the main
 * thread. The search view from the options menu is given the same adapter, and `onFilterApplied`
 * needs that menu to exist already.
 */
package app.credit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.api.ApiResponse
import app.table.ReportTableAdapter
import app.dialogs.BaseFragment
import app.layout.binding.FragmentMasterReportMainBinding
import com.welratec.trakzeelocal.R
import androidx.activity.result.contract.ActivityResultContracts
import io.reactivex.rxjava3.schedulers.Schedulers
import app.utils.AppUtils
import app.utils.DateUtils
import app.filter.FilterDialog2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import welratec.trakzee.models.CreditItem
import welratec.trakzee.widget.MySearchView
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import app.map.BaseObserver
import java.util.Calendar

class CreditReportFragment :
    BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    FilterDialog2.FilterListener {


    /**
     * Created in `setupTable`; `loadCredits` dereferences its item count with `!!`, so it must not
     * load before `setupTable` has run.
     */
    private var creditAdapter: ReportTableAdapter<CreditItem>? = null
    private var vehicleIds: String? = null
    private var searchView: MySearchView? = null
    /**
     * Filter dialog with this fragment as listener; it is shown when no default filter exists and
     * from the filter menu item.
     */
    private var progressDialog: FilterDialog2? = null
    /**
     * Sent to the date screen and read back from its result; 1 is also the fallback when the
     * result lacks the extra.
     */
    private var datePosition = 1
    /**
     * Sent with every request: "Open" until the first date or filter change, then "Filter" for the
     * rest of the fragment's life.
     */
    private var action = "Open"

    // Applies the date range chosen in the date filter screen and reloads the report
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let {
                // A missing extra falls back to the current time, so a result without "from" or
                // "to" sets that end of the range to now.
                calFrom.timeInMillis = it.getLongExtra("from", Calendar.getInstance().timeInMillis)
                calTo.timeInMillis = it.getLongExtra("to", Calendar.getInstance().timeInMillis)
                datePosition = it.getIntExtra("datePosition", 1)
                // Rebuilding the menu runs `onCreateOptionsMenu` again, which reassigns
                // `searchView` and binds it to the adapter again.
                requireActivity().invalidateOptionsMenu()
                binding.tvDateFilterTitle.text = getHeaderText(datePosition, calFrom, calTo)
                action = "Filter"
                loadCredits(vehicleIds)
            }
        }
    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        setToolbarTitle(requireActivity().getString(R.string.CREDIT_REPORT))
        setupTable()
    }

    override fun getScreenName() = "credit_report"

    private fun setupTable() {
        binding.tvDateFilterTitle.text = getHeaderText(datePosition, calFrom, calTo)
        progressDialog = FilterDialog2(requireActivity(), this)
        //init Adapter
        creditAdapter = ReportTableAdapter<CreditItem>(
            binding.fixTableLayout,
            CreditItem.getTitleItems(requireActivity()),
            ArrayList(), requireActivity().getString(R.string.master_credit_date)
        ).apply {
            // Header taps sort the clicked column using `compareCredits`.
            setOnHeaderClickListener { column, _, _, _ ->
                creditAdapter?.sortColumn(column, Comparator { a, b -> compareCredits(column, a, b) })
            }
        }
        //init Listener
        binding.panelDateFilter.setOnClickListener {
            // The current range and position are passed so the date screen opens on them; its
            // answer arrives in `filterLauncher`.
            filterLauncher.launch(
                Intent(requireActivity(), ReportDateDialogFilter::class.java)
                    .putExtra("from", calFrom.time.time)
                    .putExtra("to", calTo.time.time)
                    .putExtra("datePosition", datePosition)
            )
        }
        if (AppUtils.hasDefaultFilter()) {
            loadCredits(vehicleIds)
        } else {
            progressDialog?.show()
        }
    }

    /**
     * Text columns compare ignoring case and numeric amounts compare by value. The two date
     * columns are compared as strings, so their order follows the characters of the text.
     */
    private fun compareCredits(column: Int, a: CreditItem, b: CreditItem) = when (column) {
        0 -> a.creditDate.compareTo(b.creditDate, true)
        1 -> a.creditedAmount.compareTo(b.creditedAmount)
        2 -> a.walletAmount.compareTo(b.walletAmount)
        3 -> a.taxDeducted.compareTo(b.taxDeducted)
        4 -> a.name.compareTo(b.name, true)
        5 -> a.email.compareTo(b.email, true)
        6 -> a.phoneNumber.compareTo(b.phoneNumber, true)
        7 -> a.paymentMode.compareTo(b.paymentMode, true)
        8 -> a.paymentType.compareTo(b.paymentType, true)
        9 -> a.extendedDate.compareTo(b.extendedDate, true)
        else -> -1
    }

    private fun loadCredits(vehicleIds: String?) {
        // Going offline returns before clearing, so rows already shown stay in the table.
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        if (creditAdapter?.itemCount!! > 0) {
            creditAdapter?.clearData()
        }
        // Both ends of the range are sent as day-month-year text with 24-hour time. The request
        // runs on the IO scheduler and the observer runs on the main thread, so the adapter is
        // only changed on the UI thread.
        apiService.getCreditReport(
            session.userId,
            DateUtils.formatDate(
                "dd-MM-yyyy HH:mm:ss",
                calFrom.time
            ),
            DateUtils.formatDate(
                "dd-MM-yyyy HH:mm:ss",
                calTo.time
            ),
            action,
            session.languageCode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                    BaseObserver<ApiResponse<ArrayList<CreditItem>>>(
                        this
                    ) {
                    // Clears the stored search query and appends the rows; a null `data` leaves
                    // the table as cleared above.
                    override fun onSuccess(response: ApiResponse<ArrayList<CreditItem>>) {
                        session.searchQuery = ""
                        response.data?.let {
                            creditAdapter?.addData(it)
                        }
                    }
                })
    }

    override fun onFilterApplied(
        companyIds: String,
        branchIds: String,
        vehicleIds: String
    ) {
        // `searchView` is set only in `onCreateOptionsMenu`, so the menu must have been created
        // before a filter is applied.
        searchView!!.setQuery("", false)
        searchView!!.clearFocus()
        // Collapses an expanded search view, so the reloaded table is not shown under an old
        // query.
        searchView!!.run {
            if (!this.isIconified)
                this.isIconified = true
        }
        this.vehicleIds = vehicleIds
        requireActivity().invalidateOptionsMenu()
        action = "Filter"
        loadCredits(this.vehicleIds)
        logEvent("report_filter", getScreenName())

    }

    /**
     * Hands the table adapter to the search view from the inflated menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_and_filter, menu)
        val actionView =
            menu.findItem(R.id.menu_search).actionView as MySearchView
        searchView = actionView
        searchView?.setAdapter(creditAdapter)
    }

    override fun onDestroy() {
        // Unregisters the result launcher before the base class tears the fragment down.
        filterLauncher.unregister()
        super.onDestroy()
    }

    /**
     * Only the filter item is handled here: it hides the keyboard and then shows the dialog. Every
     * item still goes to the base class, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_filter -> {
                AppUtils.hideKeyboard(requireActivity(), searchView)
                progressDialog!!.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
