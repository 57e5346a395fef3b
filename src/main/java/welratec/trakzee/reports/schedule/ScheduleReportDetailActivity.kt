/*
 * Shows the list of schedule reports for one screen and opens AddScheduleActivity to create or
 * edit them. init reads the screen ids from the launching intent, attaches the adapter to the
 * RecyclerView and calls loadData, which fetches items on an IO thread and hands them to the
 * adapter on the main thread. Item clicks open the editor in edit mode with the tapped item, and
 * the add menu item opens it empty. Both go through resultLauncher, so a RESULT_OK return reloads
 * the list.
 */
package welratec.trakzee.reports.schedule

import adapters.ReportDetailAdapter
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiResponse
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.map.BaseObserver
import app.layout.binding.ActivityScheduleReportDetailBinding
import welratec.trakzee.models.ScheduleReportDetailItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ScheduleReportDetailActivity :
    BaseActivity<ActivityScheduleReportDetailBinding>(ActivityScheduleReportDetailBinding::inflate) {
    /**
     * When true, detailScreenId is never read from the intent and stays empty, yet it is still
     * forwarded to the editor.
     */
    private var hideReportType = false
    private var detailScreenId: String = ""
    private var screenId: String = ""
    private var adapter: ReportDetailAdapter? = null
    /**
     * Created as a field initializer so it is registered before the activity starts, which the
     * Activity Result API requires; any result code other than RESULT_OK leaves the list
     * unchanged.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            loadData()
        }
    }

    private fun loadData() {
        if (isInternetAvailable()) {
            showLoading()
            // screenId must parse as an Int: an absent extra leaves it empty and toInt throws
            // NumberFormatException. The user id is passed for both of the last two parameters.
            apiService.getScheduleReports(screenId.toInt(), session.userId, session.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<ArrayList<ScheduleReportDetailItem>>>(
                        this
                    ) {
                    override fun onSuccess(response: ApiResponse<ArrayList<ScheduleReportDetailItem>>) {
                        // Hands the fetched list to the adapter; data is asserted non-null with
                        // !!.
                        adapter?.setItems(response.data!!)
                    }
                })
        } else showNoInternetDialog()
    }

    private fun init() {
        val title = getString(R.string.schedule_report)
        setToolbarTitle(title)
        if (intent != null) {
            screenId = intent.getStringExtra("screenId") ?: ""
            hideReportType = intent.getBooleanExtra("isHideReportType", false)
            if (!hideReportType) {
                detailScreenId = intent.getStringExtra("detailScreenId") ?: ""
            }
        }
        adapter = ReportDetailAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // The response is delivered on the main thread, where init is running, so it cannot arrive
        // before the click listener and filter below are attached.
        loadData()
        adapter?.setItemClickListener { _, item ->
            if (isInternetAvailable()) {
                resultLauncher.launch(
                    Intent(this, AddScheduleActivity::class.java)
                        .putExtra("isEditMode", true)
                        .putExtra("scheduleReportData", item)
                        .putExtra("screenId", screenId)
                        .putExtra("detailScreenId", detailScreenId)
                        .putExtra("isHideReportType", hideReportType)
                )
            } else showNoInternetDialog()
        }

        adapter?.addFilters(ScheduleReportNameMapper())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_search_and_fliter_and_plus, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        // Only the add action stays visible; search and filter from the shared menu are hidden.
        searchItem.setVisible(false)
        val filterItem = menu.findItem(R.id.menu_filter)
        filterItem.setVisible(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add -> {
                // Launched without isEditMode or scheduleReportData, so the editor opens for a new
                // schedule.
                if (isInternetAvailable()) {
                    resultLauncher.launch(
                        Intent(this, AddScheduleActivity::class.java)
                            .putExtra("screenId", screenId)
                            .putExtra("detailScreenId", detailScreenId)
                            .putExtra("isHideReportType", hideReportType)
                    )
                } else showNoInternetDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Unregistering before teardown releases the launcher's callback so it no longer points at
        // this activity.
        resultLauncher.unregister()
        super.onDestroy()
    }
}
