package base

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Picks one date, and with setTimeEnabled a time of day on it, within the min/max dates. The pick
 * is reported as onDateSelected(calFrom, calTo) with both holding the picked moment.
 */
class DateTimePickDialog(private val context: Context) {

    interface DateTimePickListener {
        fun onClear()
        fun onCancel()
        fun onDateSelected(calFrom: Calendar, calTo: Calendar)
    }

    private var timeEnabled = false
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var title: String? = null
    private var listener: DateTimePickListener? = null
    private var maxRangeDays = 0
    private var selected: Calendar = Calendar.getInstance()
    private var shown: Dialog? = null

    fun setTimeEnabled(enabled: Boolean) {
        timeEnabled = enabled
    }

    fun setMinDate(date: Date?) {
        minDate = date
    }

    fun setMaxDate(date: Date?) {
        maxDate = date
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /** maxRangeDays is the longest range a range pick may span; one date is picked here. */
    fun setOnDateTimeSelectListener(listener: DateTimePickListener, maxRangeDays: Int) {
        this.listener = listener
        this.maxRangeDays = maxRangeDays
    }

    /** The picker opens on from. */
    fun setDateRange(from: Calendar, to: Calendar) {
        selected = from.clone() as Calendar
    }

    fun showDialog() {
        val picked = selected.clone() as Calendar
        val dialog = DatePickerDialog(
            context,
            { _, year, month, day ->
                picked.set(year, month, day)
                if (timeEnabled) pickTime(picked) else deliver(picked)
            },
            picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)
        )
        // The minimum is the start of its day, so today stays pickable when the minimum is now.
        minDate?.let { dialog.datePicker.minDate = startOfDay(it) }
        maxDate?.let { dialog.datePicker.maxDate = it.time }
        title?.let { dialog.setTitle(it) }
        dialog.setOnCancelListener { listener?.onCancel() }
        shown = dialog
        dialog.show()
    }

    fun dismissDialog() {
        shown?.takeIf { it.isShowing }?.dismiss()
    }

    private fun pickTime(picked: Calendar) {
        val dialog = TimePickerDialog(
            context,
            { _, hour, minute ->
                picked.set(Calendar.HOUR_OF_DAY, hour)
                picked.set(Calendar.MINUTE, minute)
                picked.set(Calendar.SECOND, 0)
                deliver(picked)
            },
            picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)
        )
        dialog.setOnCancelListener { listener?.onCancel() }
        shown = dialog
        dialog.show()
    }

    private fun deliver(picked: Calendar) {
        selected = picked
        listener?.onDateSelected(picked.clone() as Calendar, picked.clone() as Calendar)
    }

    private fun startOfDay(date: Date): Long = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
