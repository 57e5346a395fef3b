/*
 * Sends the same fill and drain request as the card screen but flattens the day groups into one
 * table. onCreate reads the summary item and the range, hides the date filter, builds the empty
 * table with its columns and corner title, and then loads. The answer fills the table on the main
 * thread.
 */
package welratec.trakzee.reports.fuelfilldrain

import android.os.Bundle
import android.view.View
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.layout.binding.ActivityMasterReportSummaryBinding
import app.map.ApiClient
import app.map.BaseObserver
import app.table.ReportTableAdapter
import app.utils.DateUtils
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.FuelFillDrainSummaryItem
import welratec.trakzee.models.FuelFillDrainWithGraphItem.FuelFillDrainDateWiseItem
import welratec.trakzee.models.FuelFillDrainWithGraphItem.FuelFillDrainDetail

/**
 * The fill and drain events of the vehicle of a fill/drain summary row ("FuelFillDrainSummaryData",
 * range "from"/"to" in ms), as a table.
 */
class FuelFillDrainDetailActivity :
    BaseActivity<ActivityMasterReportSummaryBinding>(ActivityMasterReportSummaryBinding::inflate) {

    private lateinit var adapter: ReportTableAdapter<FuelFillDrainDetail>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A hard cast: a missing or wrong-typed extra throws here, and the screen does not open.
        val item = intent.getSerializableExtra("FuelFillDrainSummaryData") as FuelFillDrainSummaryItem
        // Missing "from"/"to" extras leave the calendars at their current values.
        fromCalendar.timeInMillis = intent.getLongExtra("from", fromCalendar.timeInMillis)
        toCalendar.timeInMillis = intent.getLongExtra("to", toCalendar.timeInMillis)
        setupToolbar(getString(R.string.fill_drain_summary))
        setSubtitle(item.vehicleNumber)
        binding.tvDateFilterTitle.text = getHeaderText(0, fromCalendar, toCalendar)
        // The range is fixed by the summary row, so the date filter button is hidden.
        binding.btnDateFilter.visibility = View.GONE
        // The table starts with no rows; its first column is headed by the date-time label.
        adapter = ReportTableAdapter(
            binding.fixTableLayout, FuelFillDrainDetail.getTitleItems(this), arrayListOf(), getString(R.string.master_date_time)
        )
        // When offline, loadData shows the dialog and the table stays empty.
        loadData(item.vehicleId)
    }

    private fun loadData(vehicleId: Int) {
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        apiService.getFuelFillDrainDetail(
            ApiClient.buildRequest(
                "vehicle_id" to vehicleId,
                "from_date" to DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", fromCalendar.time),
                "to_date" to DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", toCalendar.time)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<ArrayList<FuelFillDrainDateWiseItem>>>(this) {
                override fun onSuccess(response: ApiResponse<ArrayList<FuelFillDrainDateWiseItem>>) {
                    // flatMap joins each day's reportData in day order: days with 2 and 3 events
                    // give a 5-row table, and a null data answer gives an empty table.
                    adapter.setData(response.data.orEmpty().flatMap { it.reportData })
                }
            })
    }
}
