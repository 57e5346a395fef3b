/*
 * Shows a rent overview table for a date range and an optional company filter, loading rows from
 * mobileApi on an IO thread and filling a TableLayoutAdapter on the main thread. Two paths trigger
 * a reload: the date filter activity and the filter dialog. Both set action to "Filter" and call
 * fetchData, which always uses the shared calFrom/calTo range and companyIds. Document and
 * attachment downloads run in DownloadService; a broadcast receiver registered on the activity in
 * setupViews and unregistered in onDestroy hides the loading indicator when the download finishes.
 * Options menu items export the current rows to PDF or Excel, reopen the filter dialog or open
 * scheduling.
 */
package app.brinolin

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import app.api.ApiResponse
import app.common.AppFolderWrapper
import app.dialogs.BaseFragment
import app.export.ExcelExporter
import app.export.PdfExporter
import app.filter.FilterDialog2
import app.map.BaseObserver
import app.rent.adapter.TableLayoutAdapter
import app.rent.model.VehicleBrinoLinReport
import app.table.ReportTableAdapter
import app.utils.AppUtils
import app.utils.DateUtils
import com.welratec.trakzeelocal.R
import java.util.Calendar
import app.layout.binding.FragmentMasterReportMainBinding
import welratec.trakzee.util.DownloadService
import welratec.trakzee.widget.MySearchView
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class BrinoLinFragment :
    BaseFragment<FragmentMasterReportMainBinding>(FragmentMasterReportMainBinding::inflate),
    FilterDialog2.FilterListener, TableLayoutAdapter.Listener {

    /**
     * Stays null until onFilterApplied runs, so a first load through the default-filter path sends
     * null company ids to the API.
     */
    private var companyIds: String? = null
    /**
     * Sent to the server with every request; it starts as "Open" and switches to "Filter" after
     * the first date or filter change, and nothing resets it.
     */
    private var action = "Open"
    private var loadingDialog: FilterDialog2? = null
    private var tableAdapter: TableLayoutAdapter? = null
    /**
     * Passed to and read back from the date filter activity, and used by getHeaderText to label
     * the chosen range; it falls back to 1 when the result has no value.
     */
    private var datePosition = 1

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only the download-finished broadcast is handled; it closes the loading shown by
            // downloadFile or downloadAttachment.
            if (intent != null && intent.action == "com.welratec.trakzeelocal.downloadAttachments") {
                hideLoading()
                // A missing downloadStatus extra counts as a failure and also shows the error
                // toast.
                if (!intent.getBooleanExtra("downloadStatus", false)) {
                    showToast(this@BrinoLinFragment.context!!.getString(R.string.oops_something_wrong_server))
                }
            }
        }
    }

    /**
     * Registered in a property initializer because AndroidX requires result launchers to be
     * created while the fragment is being initialized, not later in its lifecycle.
     */
    private val dateFilterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // If the result has no from or to extra, that bound falls back to the current
                // time.
                calFrom.timeInMillis = result.data!!.getLongExtra(
                    "from",
                    Calendar.getInstance().timeInMillis
                )
                calTo.timeInMillis =
                    result.data!!.getLongExtra("to", Calendar.getInstance().timeInMillis)
                datePosition = result.data!!.getIntExtra("datePosition", 1)
                // Rebuilds the options menu so onCreateOptionsMenu runs again after the range
                // changes.
                requireActivity().invalidateOptionsMenu()
                binding.tvDateFilterTitle.text =
                    getHeaderText(datePosition, calFrom, calTo)
                action = "Filter"
                fetchData(companyIds)
            }

        }

    companion object {
        private const val FORM_ID = "2737"
    }

    override fun getScreenName(): String = getReportName()

    fun getReportName(): String = "rent_overview"

    override fun initView(rootView: View, bundle: Bundle?) {
        setToolbarTitle(requireActivity().getString(R.string.RENT_OVERVIEW))
        setupViews()
    }

    private fun setupViews() {
        binding.tvDateFilterTitle.text =
            getHeaderText(datePosition, calFrom, calTo)
        // This fragment is passed as the listener, so applying the dialog's filter calls
        // onFilterApplied.
        loadingDialog = FilterDialog2(requireActivity(), this)
        loadingDialog?.initialize()
        // The table starts with an empty list; fetchData clears it and fills it after each
        // response.
        tableAdapter = TableLayoutAdapter(
            binding.fixTableLayout,
            VehicleBrinoLinReport.getTitleItems(
                requireActivity()
            ),
            ArrayList(),
            requireActivity().getString(R.string.company),
            this
        )
        tableAdapter?.setSelectionListener(object : ReportTableAdapter.SelectionListener<VehicleBrinoLinReport> {
        })
        // The clicked column index selects the field to compare. For example, index 1 compares
        // rentDays as numbers, and index 2 compares customer names ignoring case. Any index
        // outside 0 to 9 treats every pair of rows as equal.
        tableAdapter?.setOnColumnClickListener { titleId, rotate, orderBy ->
            tableAdapter?.sortBy(titleId, Comparator<VehicleBrinoLinReport> { o1, o2 ->
                when (titleId) {
                    0 -> o1.vehicleName.compareTo(o2.vehicleName, ignoreCase = true)
                    1 -> compareValues(o1.rentDays, o2.rentDays)
                    2 -> o1.customerName.compareTo(o2.customerName, ignoreCase = true)
                    3 -> o1.driverName.compareTo(o2.driverName, ignoreCase = true)
                    4 -> o1.rentType.compareTo(o2.rentType, ignoreCase = true)
                    5 -> o1.rentAmount.compareTo(o2.rentAmount)
                    6 -> o1.depositAmount.compareTo(o2.depositAmount)
                    7 -> o1.startDate.compareTo(o2.startDate, ignoreCase = true)
                    8 -> o1.endDate.compareTo(o2.endDate, ignoreCase = true)
                    9 -> o1.status.compareTo(o2.status, ignoreCase = true)
                    else -> 0
                }
            })
        }
        // The current range and datePosition are sent so the date dialog opens on the active
        // selection; its result comes back through dateFilterLauncher.
        binding.layoutDateFilter.setOnClickListener {
            dateFilterLauncher.launch(
                Intent(
                    requireActivity(),
                    ReportDateDialogFilter::class.java
                ).putExtra("from", calFrom.time.time)
                    .putExtra("to", calTo.time.time)
                    .putExtra("datePosition", datePosition)
            )
        }
        // Registered on the activity rather than the fragment context, which is why onDestroy must
        // unregister it.
        requireActivity().registerReceiver(
            downloadReceiver, IntentFilter("com.welratec.trakzeelocal.downloadAttachments")
        )
        // With a default filter the report loads at once, with companyIds still null; otherwise
        // nothing loads until the user applies the dialog.
        if (AppUtils.helper.hasDefaultFilter()) {
            fetchData(companyIds)
        } else {
            loadingDialog?.show()
        }
    }

    /**
     * Only companyIds is kept; this report does not use the branch and vehicle selections.
     */
    override fun onFilterApplied(companyIds: String, branchIds: String, vehicleIds: String) {
        this.companyIds = companyIds
        requireActivity().invalidateOptionsMenu()
        action = "Filter"
        fetchData(this.companyIds)
        logEvent("report_filter", getReportName())
    }

    /**
     * Without a network connection no request is made, and the table keeps its current rows.
     */
    private fun fetchData(companyIds: String?) {
        if (hasInternet()) {
            showLoading()
            // The table is cleared before the request, so a failed or empty response leaves it
            // empty rather than showing rows from the previous range.
            tableAdapter?.clearData()
            // Both bounds are sent as yyyy-MM-dd HH:mm:ss strings built from the shared calendars.
            mobileApi.getBrinoLin(
                prefs.userId,
                DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", calFrom.time),
                DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", calTo.time),
                companyIds,
                action
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<VehicleBrinoLinReport>>(this) {
                    override fun onSuccess(response: ApiResponse<VehicleBrinoLinReport>) {
                        // Stored report data is cleared on each successful load; when the response
                        // carries no data, the table stays empty.
                        prefs.setReportData("")
                        response.data?.let {
                            tableAdapter?.setData(it.rentList)
                        }
                    }
                })
        } else {
            showNoNetwork()
        }
    }

    /**
     * Shows loading, makes sure the app folder exists, then starts DownloadService for the
     * document URL; the receiver hides the loading when the service broadcasts its result.
     */
    override fun downloadFile(item: VehicleBrinoLinReport) {
        showLoading()
        AppFolderWrapper.starter.createAppFolder(context)
        requireContext().startService(
            DownloadService.createIntent(
                requireContext(),
                item.documentUrl,
                "${getString(R.string.app_name)}/"
            )
        )
    }

    /**
     * Same flow as downloadFile, but downloads the row's attachmentUrl.
     */
    override fun downloadAttachment(item: VehicleBrinoLinReport) {
        showLoading()
        AppFolderWrapper.starter.createAppFolder(context)
        requireContext().startService(
            DownloadService.createIntent(
                requireContext(),
                item.attachmentUrl,
                "${getString(R.string.app_name)}/"
            )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search_and_filter, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        // The search view receives the table adapter, so it works on the rows held by that
        // adapter.
        val searchView = searchItem?.actionView as MySearchView
        searchView.setAdapter(tableAdapter)
        configureMenu(menu, FORM_ID)
    }

    override fun onDestroy() {
        super.onDestroy()
        dateFilterLauncher.unregister()
        // the receiver is registered on the activity and would outlive this fragment
        try {
            activity?.unregisterReceiver(downloadReceiver)
        } catch (e: IllegalArgumentException) {
            // not registered when the views were never set up
        }
    }

    /**
     * The duration subtitle is built for every menu item, but only the PDF and Excel exports use
     * it; both dates are formatted as dd-MM-yyyy.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val aligningName =
            "${requireActivity().getString(R.string.duration)}: ${requireActivity().getString(R.string.from)} ${
                DateUtils.formatDate(
                    "dd-MM-yyyy",
                    calFrom.time
                )
            } ${requireActivity().getString(R.string.to)} ${
                DateUtils.formatDate(
                    "dd-MM-yyyy",
                    calTo.time
                )
            }"
        when (item.itemId) {
            R.id.menu_pdf -> {
                // Exports the adapter's current dataList, using the same title items the table was
                // built with.
                PdfExporter(requireActivity()).export(
                    requireActivity().getString(R.string.rent_overview),
                    aligningName,
                    "rent_overview",
                    VehicleBrinoLinReport.getTitleItems(
                        requireActivity()
                    ), tableAdapter?.dataList
                )
            }
            R.id.menu_excel -> {
                ExcelExporter(requireActivity()).export(
                    requireActivity().getString(R.string.rent_overview),
                    aligningName,
                    "rent_overview",
                    VehicleBrinoLinReport.getTitleItems(
                        requireActivity()
                    ), tableAdapter?.dataList
                )
            }
            R.id.menu_filter -> {
                // The keyboard is hidden first so it does not stay over the filter dialog.
                AppUtils.helper.hideKeyboard(
                    requireActivity(),
                    binding.root
                )
                loadingDialog?.show()
            }
            R.id.menu_schedule -> {
                openSchedule("2738", "2739")
                logEvent("report_schedule", getReportName())
            }
        }
        // The result from super is returned even when this method has handled the item.
        return super.onOptionsItemSelected(item)
    }
}
