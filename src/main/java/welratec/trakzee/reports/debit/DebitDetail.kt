/*
 * Shows a sortable table of debit details for a date range that the launching screen supplies.
 * onCreate reads the range and the preset position from the intent, sets the header text and
 * builds the table adapter with a per-column comparator, then calls loadData. loadData clears any
 * rows already shown and requests the details for the current range. The date-filter launcher
 * writes a new range into the same calendars, refreshes the header and calls loadData again. The
 * from and to getters read the base class's calendars, so every step works on the same two
 * Calendar objects.
 */
package welratec.trakzee.reports.debit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.map.BaseObserver
import app.table.ReportTableAdapter
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.utils.DateUtils
import app.layout.binding.ActivityMasterReportDetailBinding
import welratec.trakzee.models.DebitDetailItem
import welratec.trakzee.models.DebitSummaryItem
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import java.util.Calendar

class DebitDetail : BaseActivity<ActivityMasterReportDetailBinding>(ActivityMasterReportDetailBinding::inflate) {
    /** The report range (BaseFragment/BaseActivity's fromCalendar / toCalendar). */
    private val from get() = fromCalendar
    private val to get() = toCalendar


    private var adapter: ReportTableAdapter<DebitDetailItem>? = null
    /**
     * Preset index of the date filter; it starts at 1 and is passed to both the header text and
     * the filter screen.
     */
    private var datePosition = 1

    private fun loadData() {
        if(isInternetAvailable()) {
            // This relies on the adapter being set before the first call, which onCreate does
            // before it calls loadData.
            if(adapter?.itemCount!! > 0){
                adapter?.clearData()
            }
            showLoading()
            // Both ends of the range are sent as text in the dd-MM-yyyy HH:mm:ss pattern, built
            // from the calendars' current times.
            apiService.getDebitDetail(
                session.userId,
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", from.time),
                DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", to.time)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<ArrayList<DebitDetailItem>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<DebitDetailItem>>) {
                        // An exception thrown while adding the rows is caught and printed, so it
                        // does not reach the observer and the table simply keeps whatever was
                        // added.
                        try {
                            response.data?.let {
                                adapter?.addData(it)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }else{
            showNoInternetDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()

        intent?.apply {
            val item = getSerializableExtra("DebitSummaryData") as DebitSummaryItem
            // A missing from or to extra falls back to 0 milliseconds, which is the epoch.
            from.timeInMillis = getLongExtra("from", 0L)
            to.timeInMillis = getLongExtra("to", 0L)
            datePosition = getIntExtra("datePosition", datePosition)
        }

        binding.tvDateFilterTitle.text = getHeaderText(datePosition, from, to)

        val columns = DebitDetailItem.getTitleItems(this)
        val items = arrayListOf<DebitDetailItem>()
        val master = getString(R.string.master_application)

        // The table starts with no rows; loadData fills it once the response arrives.
        adapter = ReportTableAdapter<DebitDetailItem>(binding.fixTableLayout, columns, arrayListOf(), master).apply {
            // sorts the rows by the tapped column
            setOnHeaderClickListener { position, _, view, _ ->
                adapter?.sortColumn(position) { item1: DebitDetailItem, item2: DebitDetailItem ->
                    return@sortColumn when (position) {
                        0 -> {
                            item1.applicationName.compareTo(
                                item2.applicationName,
                                true
                            )
                        }
                        1 -> {
                            item1.entityType.compareTo(item2.entityType, true)
                        }
                        2 -> {
                            item1.activeEntityCount.compareTo(item2.activeEntityCount)
                        }
                        3 -> {
                            item1.cost.compareTo(item2.cost)
                        }
                        4 -> {
                            item1.openingBalance.compareTo(item2.openingBalance)
                        }
                        5 -> {
                            item1.debitAmount.compareTo(item2.debitAmount)
                        }
                        6 -> {
                            item1.closingBalance.compareTo(item2.closingBalance)
                        }
                        else -> {
                            -1
                        }
                    }
                }
            }
        }

        loadData()

        binding.lblDate.setOnClickListener {
            // Hands the current range to the filter screen as epoch milliseconds, along with the
            // preset, so the filter opens on the selection that is already in use.
            datePickerLauncher.launch(
                Intent(this, ReportDateDialogFilter::class.java)
                    .putExtra("from", from.time.time)
                    .putExtra("to", to.time.time)
                    .putExtra("datePosition", datePosition)
            )
        }
    }

    /**
     * This is registered in a property initializer, so registration happens when the activity is
     * constructed, which the Activity Result API requires to occur before the activity is started.
     */
    private val datePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.let {
                    // If the result lacks from or to, that end of the range is set to the current
                    // time.
                    from.timeInMillis = it.getLongExtra(
                        "from",
                        Calendar.getInstance().timeInMillis
                    )
                    to.timeInMillis = it.getLongExtra(
                        "to",
                        Calendar.getInstance().timeInMillis
                    )
                    datePosition = it.getIntExtra("datePosition", 1)
                    // Asks the system to rebuild the options menu for the new selection.
                    invalidateOptionsMenu()

                    binding.tvDateFilterTitle.text = getHeaderText(datePosition, from, to)
                    // The reload first empties the table inside loadData, so rows from the old
                    // range are not mixed with rows from the new one.
                    loadData()
                }
            }
        }

    override fun onDestroy() {
        // Unregisters the launcher explicitly before the base class tears down.
        datePickerLauncher.unregister()
        super.onDestroy()
    }
}
