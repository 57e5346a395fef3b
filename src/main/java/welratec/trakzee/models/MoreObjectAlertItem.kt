package welratec.trakzee.models

/**
 * One row of a dashboard alert list: a label and its count, drawn as a share of the list total.
 */
class MoreObjectAlertItem {
    var vehicleName: String = ""

    var value: Float = 0f
}
