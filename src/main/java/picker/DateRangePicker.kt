package picker

/**
 * A date-range pick: its listener is told the range picked, or that the range was cleared or the
 * pick cancelled.
 */
class DateRangePicker {

    interface Listener {
        fun onDateRangeSelected(calFrom: java.util.Calendar, calTo: java.util.Calendar)
        fun onDateRangeCleared()
        fun onDateRangeCancelled()
    }
}
