/*
 * Shows the send history of one scheduled command as a sortable, searchable table over a date
 * range. onCreate moves the range start to midnight, builds the table adapter and loads rows.
 * Tapping the date bar opens ReportDateDialogFilter, and its result updates fromCalendar,
 * toCalendar and datePosition before the header and data are refreshed. loadHistoryData sends the
 * range to the API as text, clears the table, and appends the non-null rows on the main thread.
 * The search box filters the loaded rows through the adapter's filter, and header taps sort by
 * column.
 */
package welratec.trakzee.reports.schedulecommand

import adapters.ScheduleCommandHistoryAdapter
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import app.api.ApiResponse
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.map.BaseObserver
import app.layout.binding.ActivityMasterReportDetailBinding
import welratec.trakzee.models.ScheduleCommandHistoryItem
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import app.utils.AppUtils
import app.utils.DateUtils
import java.util.Calendar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ScheduleCommandHistoryActivity :
    BaseActivity<ActivityMasterReportDetailBinding>(ActivityMasterReportDetailBinding::inflate) {
    private lateinit var searchView: SearchView
    private lateinit var adapter: ScheduleCommandHistoryAdapter
    private var scheduleCommandId: Int = 0
    /**
     * Index into R.array.date_range_array; 0 means a custom range, shown as explicit dates instead
     * of a label. Starts at 1, the same fallback the result callback uses.
     */
    private var datePosition = 1
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // A RESULT_OK without data is ignored, and the current range stays in place.
                val intent = result.data ?: return@registerForActivityResult
                // A missing from or to extra falls back to the current time, so if both are
                // missing the range is almost zero length.
                fromCalendar.timeInMillis =
                    intent.getLongExtra("from", Calendar.getInstance().timeInMillis)
                toCalendar.timeInMillis =
                    intent.getLongExtra("to", Calendar.getInstance().timeInMillis)
                datePosition = intent.getIntExtra("datePosition", 1)
                // Rebuilds the options menu, which reruns onCreateOptionsMenu and so replaces
                // searchView and its listener.
                invalidateOptionsMenu()
                updateDateHeader()
                loadHistoryData()
            }
        }

    private fun loadHistoryData() {
        // Clearing first means no rows from the previous range stay on screen while the request
        // runs.
        adapter.clearData()
        showLoading()
        apiService.getScheduleCommandHistory(
            session.userId,
            scheduleCommandId,
            DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", fromCalendar.time),
            DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", toCalendar.time)
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<ArrayList<ScheduleCommandHistoryItem?>?>>(
                this
            ) {
                override fun onSuccess(response: ApiResponse<ArrayList<ScheduleCommandHistoryItem?>?>) {
                    hideLoading()
                    try {
                        // Resets the stored search query when fresh data arrives; the SearchView
                        // text itself is not changed here.
                        session.searchQuery = ""
                        response.data?.let {
                            // Null entries are dropped, and a null data list adds nothing, so the
                            // cleared table stays empty.
                            adapter.addData(it.filterNotNull())
                        }
                    } catch (e: Exception) {
                        // Errors while filling the table are printed rather than propagated;
                        // hideLoading has already run by this point.
                        e.printStackTrace()
                    }
                }
            })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // Moves the range start to 00:00:00 of the day fromCalendar holds. Milliseconds are not
        // reset, and toCalendar is left as it is.
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0)
        fromCalendar.set(Calendar.MINUTE, 0)
        fromCalendar.set(Calendar.SECOND, 0)
        if (intent != null) {
            // Defaults to 0 when the extra is absent, and that value is sent to the API as is.
            scheduleCommandId = intent.getIntExtra("scheduleCommandId", 0)
        }
        val title = getString(R.string.history)
        setToolbarTitle(title)
        updateDateHeader()
        // Must be created before loadHistoryData and before any dialog result, since both use this
        // lateinit adapter.
        adapter =
            ScheduleCommandHistoryAdapter(
                binding.fixTableLayout,
                ScheduleCommandHistoryItem.getTitleItems(this),
                ArrayList(),
                getString(R.string.`object`)
            )
        binding.dateFilterView.setOnClickListener {
            resultLauncher.launch(
                Intent(this, ReportDateDialogFilter::class.java)
                    .putExtra("from", fromCalendar.time.time)
                    .putExtra("to", toCalendar.time.time)
                    .putExtra("datePosition", datePosition)
            )
        }
        adapter.setSelectionListener(ScheduleCommandHistoryItemCallback())
        // Columns 0, 1 and 2 map to objectName, sentTime and reason; any other column compares all
        // rows as equal. All three are compared as case-insensitive text, so sentTime order
        // follows its string form.
        adapter.setOnHeaderClickListener { column, _, _, _ ->
            adapter.sortColumn(column) { o1, o2 ->
                when (column) {
                    0 ->
                        o1.objectName
                            .compareTo(o2.objectName, ignoreCase = true)
                    1 ->
                        o1.sentTime
                            .compareTo(o2.sentTime, ignoreCase = true)
                    2 ->
                        o1.reason
                            .compareTo(o2.reason, ignoreCase = true)
                    else -> 0
                }
            }
        }
        loadHistoryData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        // searchView is lateinit and set only here, so SearchQueryListener works only after the
        // menu has been created.
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(SearchQueryListener())
        val searchViewAndroidActionBar =
            searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
        // Clears the background of the appcompat search plate; the ?. call skips this if the view
        // is not found.
        searchViewAndroidActionBar?.background = null
        return true
    }

    private inner class SearchQueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            adapter.filter.filter(query)
            // Filtering has already run on each text change; submit repeats it and drops focus
            // from the field.
            searchView.clearFocus()
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            adapter.filter.filter(newText)
            return true
        }
    }

    private fun updateDateHeader() {
        // Example: datePosition 0 shows [from - to], each side formatted as dd-MM-yyyy followed by
        // the app's time pattern, while datePosition 2 shows the third string of date_range_array.
        val customDate = datePosition == 0
        val date = "[" + DateUtils.formatDate(
            "dd-MM-yyyy  " + AppUtils.getTimePattern(
                AppUtils.getTimeFormat()
            ), fromCalendar.timeInMillis
        ) + " - " +
                DateUtils.formatDate(
                    "dd-MM-yyyy  " + AppUtils.getTimePattern(
                        AppUtils.getTimeFormat()
                    ), toCalendar.timeInMillis
                ) + "]"
        // The array lookup runs even for a custom range, so date_range_array needs an entry at
        // every datePosition used, including 0.
        val dateLabel = resources.getStringArray(R.array.date_range_array)[datePosition]
        binding.tvDate.text = if (customDate) date else dateLabel
    }

    override fun onDestroy() {
        resultLauncher.unregister()
        super.onDestroy()
    }
}
