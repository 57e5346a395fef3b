/*
 * Shows a one-field form that sends the report name, chosen report screen and schedule id to the
 * server. onCreate reads the screen ids and, in edit mode, the schedule from the intent, then
 * pre-fills the form. save checks the name and connectivity, posts on an IO thread and handles the
 * answer on the main thread. The schedule and screen id fields carry state from onCreate into
 * save.
 */
package welratec.trakzee.reports.schedule

import android.os.Bundle
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.layout.binding.ActivityAddScheduleBinding
import app.map.ApiClient
import app.map.BaseObserver
import app.utils.ViewUtils
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.ScheduleReportDetailItem

/**
 * Adds a schedule to a report screen ("screenId"), or edits one ("isEditMode", "scheduleReportData").
 * Unless "isHideReportType", the user picks whether the summary or the detail screen
 * ("detailScreenId") is sent. Ends with RESULT_OK once the server saved it.
 */
class AddScheduleActivity : BaseActivity<ActivityAddScheduleBinding>(ActivityAddScheduleBinding::inflate) {

    /**
     * Stays null when adding, so save then sends schedule_id 0.
     */
    private var schedule: ScheduleReportDetailItem? = null
    private var screenId = ""
    private var detailScreenId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.schedule_report))
        screenId = intent.getStringExtra("screenId") ?: ""
        detailScreenId = intent.getStringExtra("detailScreenId") ?: ""
        ViewUtils.setVisible(binding.rgReportType, !intent.getBooleanExtra("isHideReportType", false))
        if (intent.getBooleanExtra("isEditMode", false)) {
            // A missing or wrongly typed extra leaves schedule null, so the form behaves as for a
            // new schedule.
            schedule = intent.getSerializableExtra("scheduleReportData") as? ScheduleReportDetailItem
        }
        schedule?.let {
            binding.etReportName.setText(it.reportName)
            // Detail is checked only when the saved report screen is non-empty and equals
            // detailScreenId; with both empty, the summary option stays selected.
            binding.rbDetail.isChecked = it.reportScreenId.isNotEmpty() && it.reportScreenId == detailScreenId
        }
        binding.btnSave.setOnClickListener { save() }
    }

    private fun save() {
        val name = binding.etReportName.text.toString().trim()
        if (name.isEmpty()) {
            showMessage(getString(R.string.please_enter_report_name))
            return
        }
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        // report_screen_id is detailScreenId when detail is checked, else screenId; with detail
        // unchecked, screen_id and report_screen_id carry the same value.
        apiService.saveScheduleReport(
            ApiClient.buildRequest(
                "user_id" to session.userId,
                "schedule_id" to (schedule?.scheduleId ?: 0),
                "screen_id" to screenId,
                "report_screen_id" to if (binding.rbDetail.isChecked) detailScreenId else screenId,
                "report_name" to name
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<Any>>(this) {
                override fun onSuccess(response: ApiResponse<Any>) {
                    // A failed response keeps the screen open with the server's message, so the
                    // user can edit and save again.
                    if (response.isSuccess()) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        showMessage(response.message)
                    }
                }
            })
    }
}
