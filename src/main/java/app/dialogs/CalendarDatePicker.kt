/*
 * Chains platform dialogs into one pick. A date dialog gives the start; in range mode a second
 * date dialog gives the end; with time enabled, a time dialog then sets the start's hour and
 * minute. The setters must be called before showPicker, because each dialog reads them when it is
 * built. The finished pair is stored as the selection and handed to the listener. The neutral
 * button reports a clear instead.
 */
package app.dialogs

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.format.DateFormat
import com.welratec.trakzeelocal.R
import java.util.Calendar
import java.util.Date

/**
 * Calendar picker for a date (or, with single-date mode off, a range of up to maxDays days: the
 * first pick is the start, the second the end). The result goes to the DateSelectionListener.
 */
class CalendarDatePicker(
    private val context: Context,
    /** Whether the calendar pages one month at a time; the platform picker always does. */
    val singleMonth: Boolean = true
) {

    /**
     * calFrom and calTo are the picker's own calendars, kept as its selection; in single-date mode
     * calTo starts as a copy of calFrom.
     */
    interface DateSelectionListener {
        fun onDateSelected(calFrom: Calendar, calTo: Calendar)
        fun onDateCleared()
    }

    private var singleDate = false
    private var timeEnabled = false
    private var clearEnabled = false
    private var title: String? = null
    private var minDate: Date? = null
    private var listener: DateSelectionListener? = null
    /**
     * Zero or less leaves the end date with no upper bound.
     */
    private var maxDays = 0
    private var from: Calendar = Calendar.getInstance()
    private var to: Calendar = Calendar.getInstance()
    /**
     * Only the latest date dialog is kept for dismissPicker; the time dialog is not.
     */
    private var shown: DatePickerDialog? = null

    fun setSingleDateMode(single: Boolean) {
        singleDate = single
    }

    fun setTimeEnabled(enabled: Boolean) {
        timeEnabled = enabled
    }

    fun setClearEnabled(enabled: Boolean) {
        clearEnabled = enabled
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMinDate(date: Date) {
        minDate = date
    }

    fun setListener(listener: DateSelectionListener, maxDays: Int) {
        this.listener = listener
        this.maxDays = maxDays
    }

    /**
     * Clones are kept, so a later pick does not alter the caller's calendars.
     */
    fun setSelectedDates(from: Calendar, to: Calendar) {
        this.from = from.clone() as Calendar
        this.to = to.clone() as Calendar
    }

    fun showPicker() {
        // The start may go back only to minDate and has no latest day. The end is bounded from the
        // start: with maxDays 7 and a start of 1 March 10:00, the end falls between 1 and 8 March
        // 10:00.
        pickDate(from, minDate?.time, null) { start ->
            if (singleDate) finishPick(start, start.clone() as Calendar)
            else pickDate(start, start.timeInMillis, start.timeInMillis + maxDays * DAY_MILLIS) { end ->
                finishPick(start, end)
            }
        }
    }

    fun dismissPicker() {
        shown?.takeIf { it.isShowing }?.dismiss()
    }

    private fun pickDate(initial: Calendar, min: Long?, max: Long?, onPicked: (Calendar) -> Unit) {
        val dialog = DatePickerDialog(
            context,
            { _, year, month, day ->
                val picked = initial.clone() as Calendar
                // Only the date changes, so the pick keeps the hour and minute of the calendar it
                // started from.
                picked.set(year, month, day)
                onPicked(picked)
            },
            initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH)
        )
        min?.let { dialog.datePicker.minDate = it }
        // Only the end dialog passes max.
        if (max != null && maxDays > 0) dialog.datePicker.maxDate = max
        title?.let { dialog.setTitle(it) }
        if (clearEnabled) {
            // Clearing leaves the stored selection as it was.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.lbl_clear)) { _, _ ->
                listener?.onDateCleared()
            }
        }
        shown = dialog
        dialog.show()
    }

    private fun finishPick(start: Calendar, end: Calendar) {
        if (!timeEnabled) {
            deliver(start, end)
            return
        }
        // Only the start gets the chosen time; the end keeps the time it took from its initial
        // calendar.
        TimePickerDialog(
            context,
            { _, hour, minute ->
                start.set(Calendar.HOUR_OF_DAY, hour)
                start.set(Calendar.MINUTE, minute)
                deliver(start, end)
            },
            start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)
        ).show()
    }

    private fun deliver(start: Calendar, end: Calendar) {
        // The next showPicker opens on this start.
        from = start
        to = end
        listener?.onDateSelected(start, end)
    }

    private companion object {
        const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
