package welratec.trakzee.models

/**
 * One reminder status of the reminder filter (title and value from resources) and whether it is
 * checked.
 */
class ReminderStatusItem {
    var statusTitle: String = ""

    var statusValue: String = ""

    var check: Boolean = false
}
