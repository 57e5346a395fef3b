/*
 * Holds mutable summary display fields; the defaults are empty strings, false and zero.
 */
package reportstate

class SummaryState {
    var subtitle = ""
    var label = ""
    var title = ""
    var enabled = false
    var pageIndex = 0
    var rowCount = 0
    var pageSize = 0
    var total = 0
    var header = ""
    var footer = ""
    var note = ""
    var timestamp = 0L
}
