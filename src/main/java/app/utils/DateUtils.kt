package app.utils

import android.content.Context
import com.welratec.trakzeelocal.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date formatting for requests and screens, and the calendars of the date filters.
 */
object DateUtils {

    private const val DATE_TIME_PATTERN = "dd-MM-yyyy HH:mm:ss"
    private const val DATE_PATTERN = "dd-MM-yyyy"

    fun formatDate(pattern: String, date: Date): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(date)

    fun formatDate(pattern: String, millis: Long): String = formatDate(pattern, Date(millis))

    /** The calendar as "dd-MM-yyyy HH:mm:ss", the form the server takes for date-time ranges. */
    fun formatDateTime(calendar: Calendar): String = formatDate(DATE_TIME_PATTERN, calendar.time)

    /** The moment as "dd-MM-yyyy HH:mm:ss" on the user's clock; timeZone is a zone id such as "Asia/Kolkata". */
    fun formatUserDate(timeZone: String, millis: Long): String {
        val format = SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH)
        if (timeZone.isNotEmpty()) format.timeZone = TimeZone.getTimeZone(timeZone)
        return format.format(Date(millis))
    }

    /** Parses a "dd-MM-yyyy" date, e.g. "8-03-2024", to its midnight in milliseconds. */
    fun toMillis(date: String): Long =
        SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).parse(date)?.time ?: 0L

    /** Today at 00:00:00. */
    fun defaultStartCalendar(): Calendar = startOfDay(Calendar.getInstance())

    /** Today at 23:59:59. */
    fun defaultEndCalendar(): Calendar = endOfDay(Calendar.getInstance())

    /**
     * The [from, to] calendars of a named range: today, yesterday, thisWeekSunToday, lastWeekSunSat,
     * thisMonth; any other name gives lastMonth.
     */
    fun getDateRange(type: String): ArrayList<Calendar> {
        val from = defaultStartCalendar()
        val to = defaultEndCalendar()
        when (type) {
            "today" -> {}
            "yesterday" -> {
                from.add(Calendar.DAY_OF_MONTH, -1)
                to.add(Calendar.DAY_OF_MONTH, -1)
            }
            "thisWeekSunToday" -> from.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - from.get(Calendar.DAY_OF_WEEK))
            "lastWeekSunSat" -> {
                from.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - from.get(Calendar.DAY_OF_WEEK) - 7)
                to.timeInMillis = from.timeInMillis
                to.add(Calendar.DAY_OF_MONTH, 6)
                endOfDay(to)
            }
            "thisMonth" -> from.set(Calendar.DAY_OF_MONTH, 1)
            else -> {
                from.set(Calendar.DAY_OF_MONTH, 1)
                from.add(Calendar.MONTH, -1)
                to.timeInMillis = from.timeInMillis
                to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH))
                endOfDay(to)
            }
        }
        return arrayListOf(from, to)
    }

    /** Labels of the date filters by position; 0 is the custom range. */
    fun getDateFilterList(context: Context): List<String> =
        context.resources.getStringArray(R.array.date_range_array).toList()

    private fun startOfDay(calendar: Calendar): Calendar {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    private fun endOfDay(calendar: Calendar): Calendar {
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    // Names callers use (aliases of formatDate).
    fun format(pattern: String, date: Date): String = formatDate(pattern, date)
    fun formatMillis(pattern: String, millis: Long): String = formatDate(pattern, millis)
    fun formatTimeMillis(pattern: String, millis: Long): String = formatDate(pattern, millis)
}
