package app.osm

/** The osmdroid marker, as the map screens name it. */
typealias OsmMarker = org.osmdroid.views.overlay.Marker

/** True while the marker's info window is open on the map. */
fun OsmMarker.isAttached(): Boolean = isInfoWindowShown

/** Closes the marker's info window. */
fun OsmMarker.detach() {
    closeInfoWindow()
}
