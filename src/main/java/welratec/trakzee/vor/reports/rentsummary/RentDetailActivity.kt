/*
 * Lists the rent detail rows for one rent summary entry in a sortable table, with a changeable
 * date range and export. init reads the RentSummaryItem and the date range from the launching
 * intent, builds the table and calls loadData. loadData fetches rows from the API on an IO thread
 * and fills the table on the main thread. Choosing a new range in ReportDateDialogFilter comes
 * back through dateFilterLauncher, which updates the calendars and datePosition, sets filterStatus
 * to "Filter" and reloads. The export menu writes the table's current items to Excel or PDF under
 * a title built from the summary item and the range.
 */
package welratec.trakzee.vor.reports.rentsummary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.api.ApiResponse
import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.BaseActivity
import app.export.ExcelExporter
import app.export.PdfExporter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.map.BaseObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import app.table.ReportTableAdapter
import app.utils.DateUtils
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityMasterReportDetailBinding
import welratec.trakzee.vor.model.RentDetailItem
import welratec.trakzee.vor.model.RentSummaryItem
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import java.util.Calendar

class RentDetailActivity : BaseActivity<ActivityMasterReportDetailBinding>(
    ActivityMasterReportDetailBinding::inflate
) {
    private var table: ReportTableAdapter<RentDetailItem>? = null
    /**
     * summaryId and count are copied from the RentSummaryItem in init and sent unchanged with
     * every getRentDetail request.
     */
    private var summaryId: Int = 0
    private var count: Int = 0
    private lateinit var rentSummaryItem: RentSummaryItem
    private var vehicleName = ""
    /**
     * Selected range preset. It is passed to the date filter dialog and to getHeaderText, and
     * defaults to 1 when no extra is given.
     */
    private var datePosition = 1
    /**
     * Sent as the status argument of getRentDetail. It is "Open" for the first load and becomes
     * "Filter" once a date range has been picked, and it never switches back.
     */
    private var filterStatus = "Open"

    private fun loadData() {
        if (isNetworkAvailable()) {
            // The table is cleared before the request, so a response with null data leaves it
            // empty rather than showing the previous rows.
            table?.clear()
            // Both bounds are sent as "yyyy-MM-dd HH:mm:ss" strings taken from the shared
            // calendars. For example, a from time of midnight on the first day of a month is sent
            // as "...-01 00:00:00".
            val serFromDate = DateUtils.formatDate(
                "yyyy-MM-dd HH:mm:ss",
                fromCalendar.time
            )
            val toFromDate = DateUtils.formatDate(
                "yyyy-MM-dd HH:mm:ss",
                toCalendar.time
            )
            showProgress()
            getApiService().getRentDetail(
                session.getCompanyId(),
                summaryId,
                count,
                serFromDate,
                toFromDate,
                filterStatus,
                session.getTimeZone()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<RentDetailItem>>(this@RentDetailActivity) {
                    override fun onSuccess(response: ApiResponse<RentDetailItem>) {
                        val data = response.getData()
                        if (data != null) {
                            table?.setRows(data.getRowValues())
                        }
                    }
                })
        } else {
            showNetworkError()
        }
    }

    private fun init() {
        setupToolbar()
        setupViews()
        // A missing "from" or "to" extra leaves that calendar at 0 milliseconds, which is the
        // epoch.
        intent?.let {
            rentSummaryItem = intent.getSerializableExtra("rentSummaryData") as RentSummaryItem
            summaryId = rentSummaryItem.getSummaryId()
            count = rentSummaryItem.getCount()
            vehicleName = rentSummaryItem.getVehicleName()
            fromCalendar.timeInMillis = it.getLongExtra("from", 0)
            toCalendar.timeInMillis = it.getLongExtra("to", 0)
            datePosition = intent.getIntExtra("datePosition", 1)
        }
        binding.tvDateFilterTitle.text =
            getHeaderText(datePosition, fromCalendar, toCalendar)
        setToolbarTitle(vehicleName)
        // The table must exist before loadData runs, because the response callback writes rows
        // into it through table.
        table =
            ReportTableAdapter(
                binding.fixTableLayout,
                RentDetailItem.getHeaders(this),
                ArrayList(),
                getString(R.string.invoice_no)
            )
        loadData()
        binding.layoutDateFilter.setOnClickListener {
            onDateFilterClick(it)
        }
        table?.setSelectionListener(ItemListener())
        // Only the column index i is used. The comparison itself comes from compareRows.
        table?.setSortListener { i, _, _ ->
            table?.sortByColumn(
                i
            ) { d1: RentDetailItem, d2: RentDetailItem ->
                compareRows(i, d1, d2)
            }
        }
    }

    private fun onDateFilterClick(view: View) {
        dateFilterLauncher.launch(
            Intent(
                this@RentDetailActivity,
                ReportDateDialogFilter::class.java
            )
                .putExtra("from", fromCalendar.time.time)
                .putExtra(
                    "to",
                    toCalendar.time.time
                )
                .putExtra("datePosition", datePosition)
        )
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is being
     * constructed, before it starts, as the Activity Result API requires.
     */
    private val dateFilterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    // If the dialog's result omits a bound, that bound defaults to the current
                    // time instead of keeping its previous value.
                    fromCalendar.timeInMillis = it.getLongExtra(
                        "from",
                        Calendar.getInstance().timeInMillis
                    )
                    toCalendar.timeInMillis = it.getLongExtra(
                        "to",
                        Calendar.getInstance().timeInMillis
                    )
                    datePosition = it.getIntExtra("datePosition", 1)
                    // Causes onCreateOptionsMenu to run again, which rebuilds the export menu.
                    invalidateOptionsMenu()
                    binding.tvDateFilterTitle.text =
                        getHeaderText(datePosition, fromCalendar, toCalendar)
                    filterStatus = "Filter"
                    loadData()
                }
            }
        }

    /**
     * Maps a table column index to a comparator. Text columns compare with ignoreCase = true.
     * Serial number and amount use their natural order, and quantity is compared after toInt().
     * Any index outside 0 to 7 returns 0, so sorting on that column keeps rows as they tie.
     */
    private fun compareRows(column: Int, d1: RentDetailItem, d2: RentDetailItem): Int {
        return when (column) {
            0 -> d1.getSerialNo().compareTo(d2.getSerialNo())
            1 -> d1.getInvoiceNo().compareTo(d2.getInvoiceNo(), true)
            2 -> d1.getInvoiceDate().compareTo(d2.getInvoiceDate(), true)
            3 -> d1.getCustomerName().compareTo(d2.getCustomerName(), true)
            4 -> d1.getAmount().compareTo(d2.getAmount())
            5 -> d1.getStatus().compareTo(d2.getStatus(), true)
            6 -> d1.getRemark().compareTo(d2.getRemark(), true)
            7 -> d1.getQuantity().toInt().compareTo(d2.getQuantity().toInt())
            else -> 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_export, menu)
        menu?.let {
            setupExportMenu(it)
        }
        return true
    }

    override fun onDestroy() {
        // Unregisters the result callback before the base class tears down, so a late result
        // cannot reach the destroyed activity.
        dateFilterLauncher.unregister()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The title is rebuilt on each menu tap from rentSummaryItem and the current calendars, so
        // it always reflects the latest chosen range. rentSummaryItem is lateinit and is assigned
        // in init.
        val exportTitle =
            "${rentSummaryItem.getCustomerName()} - ${rentSummaryItem.getDriverName()} -- ${rentSummaryItem.getRegistrationNumber()} - $vehicleName - ${getString(
                R.string.from
            )} ${DateUtils.formatDate(
                "dd-MM-yyyy",
                fromCalendar.time
            )} ${getString(R.string.to)} ${DateUtils.formatDate(
                "dd-MM-yyyy",
                toCalendar.time
            )}"

        when (item.itemId) {
            // Excel and PDF receive the same sheet name, title, file base name "rent_detail",
            // headers and current table items; only the exporter class differs.
            R.id.menu_excel -> {
                ExcelExporter(this).export(
                    getString(R.string.rent_detail),
                    exportTitle,
                    "rent_detail",
                    RentDetailItem.getHeaders(this),
                    table?.getItems()
                )
            }
            R.id.menu_pdf -> {
                PdfExporter(this).export(
                    getString(R.string.rent_detail),
                    exportTitle,
                    "rent_detail",
                    RentDetailItem.getHeaders(this),
                    table?.getItems()
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Set as the table's selection listener in init; it declares no members of its own.
     */
    class ItemListener : ReportTableAdapter.SelectionListener<RentDetailItem>
}
