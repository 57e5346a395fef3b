/*
 * Builds the range radio buttons from the string array at runtime, keeping each button's array
 * index in its tag, and reads the chosen preset back from that tag. The pickers edit the from and
 * to calendars in place. On apply, a custom range is trimmed to whole days, or a preset range from
 * DateUtils replaces both calendars.
 */
package welratec.trakzee.widget.filter.datefilter

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import app.layout.binding.ActivityReportDateFilterBinding
import app.utils.DateUtils
import com.welratec.trakzeelocal.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date-range picker started for a result. Extras in: "from"/"to" (epoch ms), "datePosition" (index
 * into R.array.date_range_array, 0 = custom), "showTime" (custom range picks times too; default
 * true). On apply it returns RESULT_OK with "from", "to" and "datePosition".
 */
class ReportDateDialogFilter : AppCompatActivity() {

    private lateinit var binding: ActivityReportDateFilterBinding
    private val from = Calendar.getInstance()
    private val to = Calendar.getInstance()
    private var showTime = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportDateFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Missing extras default to today from midnight up to now.
        from.timeInMillis = intent.getLongExtra("from", startOfDay(Calendar.getInstance()).timeInMillis)
        to.timeInMillis = intent.getLongExtra("to", Calendar.getInstance().timeInMillis)
        showTime = intent.getBooleanExtra("showTime", true)
        // Defaults to 1, which PRESETS maps to "today".
        val position = intent.getIntExtra("datePosition", 1)

        resources.getStringArray(R.array.date_range_array).forEachIndexed { index, label ->
            binding.rgDateRange.addView(RadioButton(this).apply {
                // A generated id lets checkedRadioButtonId find the button; the index itself
                // travels in the tag.
                id = View.generateViewId()
                text = label
                tag = index
                // Set before the button joins the group and before the listener below exists, so
                // the initial check raises no callback. updateCustomPanel is therefore called by
                // hand afterwards.
                isChecked = index == position
            })
        }
        binding.rgDateRange.setOnCheckedChangeListener { _, _ -> updateCustomPanel() }
        binding.btnFrom.setOnClickListener { pick(from) }
        binding.btnTo.setOnClickListener { pick(to) }
        binding.btnCancel.setOnClickListener { finish() }
        binding.btnApply.setOnClickListener { apply() }
        updateCustomPanel()
    }

    /**
     * Falls back to 1 when no button is checked or the tag is not an Int.
     */
    private fun selectedPosition(): Int =
        findViewById<RadioButton>(binding.rgDateRange.checkedRadioButtonId)?.tag as? Int ?: 1

    private fun updateCustomPanel() {
        binding.customPanel.visibility = if (selectedPosition() == 0) View.VISIBLE else View.GONE
        val format = SimpleDateFormat(if (showTime) "dd-MM-yyyy HH:mm" else "dd-MM-yyyy", Locale.getDefault())
        binding.btnFrom.text = format.format(from.time)
        binding.btnTo.text = format.format(to.time)
    }

    /** Asks for a date, then (with showTime) a time, into the calendar. */
    private fun pick(calendar: Calendar) {
        // DatePickerDialog months are 0-based like Calendar's, so they are copied as given. Hour
        // and minute keep their old values until the time picker sets them.
        DatePickerDialog(this, { _, year, month, day ->
            calendar.set(year, month, day)
            if (showTime) {
                TimePickerDialog(this, { _, hour, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    updateCustomPanel()
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
            }
            // Runs as soon as the date is set, before the time dialog is answered; the time
            // callback refreshes the panel again.
            updateCustomPanel()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun apply() {
        val position = selectedPosition()
        // Without times, a custom range spans whole days: picking day A to day B gives day A at
        // 00:00:00.000 to day B at 23:59:59.000.
        if (position == 0) {
            if (!showTime) {
                startOfDay(from)
                endOfDay(to)
            }
        } else {
            // Positions past the end of PRESETS fall back to "today"; position 2, for example,
            // looks up "yesterday".
            val range = DateUtils.getDateRange(PRESETS.getOrElse(position) { "today" })
            from.timeInMillis = range[0].timeInMillis
            to.timeInMillis = range[1].timeInMillis
        }
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("from", from.timeInMillis).putExtra("to", to.timeInMillis).putExtra("datePosition", position),
        )
        finish()
    }

    private companion object {
        /** DateUtils.getDateRange names of the presets, by position in R.array.date_range_array. */
        val PRESETS = listOf("", "today", "yesterday", "thisWeekSunToday", "lastWeekSunSat", "thisMonth", "lastMonth")

        fun startOfDay(calendar: Calendar): Calendar = calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        /**
         * Milliseconds are zeroed, so the range ends at 23:59:59.000 and the last 999 ms of the
         * day fall outside it.
         */
        fun endOfDay(calendar: Calendar): Calendar = calendar.apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
