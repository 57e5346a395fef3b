package welratec.trakzee.models

/**
 * Checked state of one vehicle in the live tracking filter, keyed by vehicle id in a Hashtable.
 * The status is kept up to date on every refresh so the filter can narrow by status.
 */
class FilterLiveTrackingCheck(
    var vehicleId: String,
    var isChecked: Boolean,
    var vehicleStatus: String
)
