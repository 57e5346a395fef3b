/*
 * Reads the summary row and date range from the intent, asks BaseReportViewModel for the AC detail
 * and shows the result in AcDetailAdapter. The observer is registered before loadAcDetail is
 * called. It hides the loader on either outcome, so the loader shown just before the request is
 * always cleared.
 */
package welratec.trakzee.reports.ac

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.adapters.AcDetailAdapter
import app.dialogs.BaseActivity
import app.errors.ErrorHandler
import app.layout.binding.ActivityAcDetailBinding
import app.map.Resource
import app.reports.BaseReportViewModel
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AcSummaryItem

/**
 * The AC on/off periods of the vehicle of one AC summary row (extras "acSummaryData", "from",
 * "to" in ms, "datePosition"), as cards.
 */
class AcDetailActivity : BaseActivity<ActivityAcDetailBinding>(ActivityAcDetailBinding::inflate) {

    private lateinit var viewModel: BaseReportViewModel
    private val adapter by lazy { AcDetailAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The plain cast throws if the extra is absent or of another type.
        val item = intent.getSerializableExtra("acSummaryData") as AcSummaryItem
        // If "from" or "to" is missing, the calendar keeps its current time, because that time is
        // passed as the default.
        fromCalendar.timeInMillis = intent.getLongExtra("from", fromCalendar.timeInMillis)
        toCalendar.timeInMillis = intent.getLongExtra("to", toCalendar.timeInMillis)
        setupToolbar(getString(R.string.ac_detail))
        setSubtitle(item.vehicleNo)
        binding.recyclerView.adapter = adapter
        viewModel = ViewModelProvider(this)[BaseReportViewModel::class.java]
        viewModel.acDetails.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> adapter.replaceItems(result.data)
                is Resource.Error -> ErrorHandler.handle(result, this)
            }
        }
        showLoading()
        viewModel.loadAcDetail(item.vehicleId, fromCalendar, toCalendar, "Open")
    }
}
