package app.listeners

/**
 * Told which entry the user picked in a pick-one list dialog (geofence, drop-down, duration
 * scale…): its id and its shown name. The dialogs call [onItemSelected]; a listener overrides it
 * or one of the other names callers use, which it hands the pick to.
 */
interface GeofenceSelectListener {
    fun onItemSelected(checkId: String, checkName: String) {
        onSelect(checkId, checkName)
        onSelected(checkId, checkName)
        onApplyClick(checkId, checkName)
        geofenceSelect(checkId, checkName)
    }

    fun onSelect(checkId: String, checkName: String) {}

    fun onSelected(checkId: String, checkName: String) {}

    fun onApplyClick(checkId: String, checkName: String) {}

    fun geofenceSelect(checkId: String, checkName: String) {}
}
