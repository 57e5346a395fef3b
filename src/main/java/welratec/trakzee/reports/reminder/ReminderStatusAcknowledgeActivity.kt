/*
 * Lets the user acknowledge a reminder status as of a chosen date. onCreate reads the
 * ReminderStatusReportItem, builds a date picker capped at the current moment and registers
 * observers for the reminder readings and for the acknowledge result. It then requests readings
 * for today. onDateSet accepts only a day after the last acknowledgement and refetches for it. The
 * save menu sends the acknowledgement with the calendar field. That field is shared state: it sets
 * the picker's starting date, the displayed date and the value that is saved.
 */
package welratec.trakzee.reports.reminder

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import androidx.lifecycle.ViewModelProvider
import app.dashboard.ReminderViewModel
import app.dialogs.BaseActivity
import app.layout.binding.ActivityReminderStatusAcknowledgeBinding
import app.map.Resource
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.utils.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import welratec.trakzee.models.ReminderStatusReportItem

class ReminderStatusAcknowledgeActivity :
    BaseActivity<ActivityReminderStatusAcknowledgeBinding>(ReminderStatusBindingInflater),
    DatePickerDialog.OnDateSetListener {

    private lateinit var reminderViewModel: ReminderViewModel
    private var reportItem: ReminderStatusReportItem? = null
    private lateinit var datePickerDialog: DatePickerDialog
    /**
     * Starts at the current moment and changes only when onDateSet accepts a picked date.
     */
    private var calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        reminderViewModel = ViewModelProvider(this)[ReminderViewModel::class.java]
        // A cast to a non-null type, so a missing "reminderData" extra throws before reportItem is
        // ever null.
        reportItem = intent.getSerializableExtra("reminderData") as ReminderStatusReportItem
        reportItem?.let {
            setToolbarTitle(it.objectName)
        }

        // Must run before the click listener below is used, because datePickerDialog is lateinit
        // and is only assigned here.
        showDatePicker()
        reminderViewModel.reminderStatusAck.observe(this) { state ->
            hideLoading()
            when (state) {
                is Resource.Success -> {
                    reportItem?.let {
                        // All three rows are hidden first, then each one whose flag is set is
                        // shown again, so any mix of distance, hour and date rows can be visible.
                        binding.tvOdometer.visibility = View.GONE
                        binding.tvEngineHour.visibility = View.GONE
                        binding.tvDays.visibility = View.GONE
                        if (it.isDistance) {
                            binding.tvOdometer.visibility = View.VISIBLE
                        }
                        if (it.isHour) {
                            binding.tvEngineHour.visibility = View.VISIBLE
                        }
                        if (it.isDate) {
                            binding.tvDays.visibility = View.VISIBLE
                        }
                        // Writes the fetched readings back into reportItem, so the item sent on
                        // save carries them.
                        it.distance = state.data.odometer
                        it.hour = state.data.engineHour
                    }
                    // The date text comes from the calendar field, so it shows the last accepted
                    // date.
                    binding.tvAcknowledgeDate.setValueText(DateUtils.formatDate(session.dateFormat, calendar.timeInMillis))
                    binding.tvOdometer.setValueText(state.data.odometer.toString())
                    binding.tvEngineHour.setValueText(state.data.engineHour.toString())
                    binding.tvDays.setValueText(state.data.days.toString())
                }
                is Resource.Error -> ErrorHandler.handle(state, this)
                else -> {}
            }
        }

        reminderViewModel.acknowledgeResult.observe(this) { state ->
            hideLoading()
            when (state) {
                is Resource.Success<*> -> {
                    showMessage(getString(R.string.acknowledged_successfully))
                    // RESULT_OK tells the calling screen that the acknowledgement went through
                    // before this one closes.
                    setResult(RESULT_OK)
                    finish()
                }

                is Resource.Error -> ErrorHandler.handle(state, this)

                else -> {}
            }
        }

        binding.tvAcknowledgeDate.setOnValueTextViewClick {
            datePickerDialog.show()
        }
        reportItem?.let {
            reminderViewModel.getReminderData(it, DateUtils.formatDate(session.dateFormat, calendar.timeInMillis))
            showLoading()
        }
    }

    private fun showDatePicker() {
        val day = calendar[Calendar.DATE]
        val month = calendar[Calendar.MONTH]
        val year = calendar[Calendar.YEAR]
        datePickerDialog = DatePickerDialog(this, this, year, month, day)
        // Caps the picker at the current moment, so future days cannot be chosen.
        datePickerDialog.datePicker.maxDate = Date().time
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save_data, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // A clone, so the calendar field stays unchanged unless the date is accepted; the time of
        // day is carried over from the field.
        val picked = calendar.clone() as Calendar
        picked.set(Calendar.DATE, dayOfMonth)
        picked.set(Calendar.MONTH, month)
        picked.set(Calendar.YEAR, year)
        val pickedDay = picked.clone() as Calendar
        // The comparison uses the picked day at midnight. If the last date parses to midnight of
        // day D, picking D gives equal times and before() is false, so D is rejected and D+1 is
        // accepted.
        pickedDay.set(Calendar.HOUR_OF_DAY, 0)
        pickedDay.set(Calendar.MINUTE, 0)
        pickedDay.set(Calendar.SECOND, 0)
        pickedDay.set(Calendar.MILLISECOND, 0)
        reportItem?.let { item ->
            try {
                // Parsing uses the session's date format; a parse failure is caught below and
                // leaves the date unchanged with no message.
                val sdf = SimpleDateFormat(session.dateFormat, Locale.ENGLISH)
                val currentDate = sdf.parse(item.lastAcknowledgeDate)
                currentDate?.let {
                    // The new acknowledge date must be after the last one
                    if (it.before(pickedDay.time)) {
                        calendar = picked
                        reminderViewModel.getReminderData(
                            item,
                            DateUtils.formatDate(session.dateFormat, calendar.timeInMillis)
                        )
                        showLoading()
                    } else {
                        // On rejection nothing is refetched, and the message ends with the last
                        // acknowledgement date for reference.
                        showMessage(getString(R.string.acknowledge_date_validation_message) + " " + item.lastAcknowledgeDate)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save sends the calendar field as it stands: today unless a later date was accepted;
        // other menu items are left to the superclass.
        if (item.itemId == R.id.menu_save) {
            reportItem?.let {
                reminderViewModel.setAcknowledgeReminder(it, calendar)
                showLoading()
            }
        }
        // The superclass result is returned even after a save.
        return super.onOptionsItemSelected(item)
    }

}
