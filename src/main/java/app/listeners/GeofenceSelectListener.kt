package app.listeners

/**
 * Told which entry the user picked in a pick-one list dialog (geofence, drop-down, duration
 * scale…): its id and its shown name.
 */
interface GeofenceSelectListener {
    fun onItemSelected(checkId: String, checkName: String)
}
