package app.osm

import org.osmdroid.views.MapView

/** Told by [OsmMapFragment] once its MapView exists. */
interface MapReadyListener {
    fun onOsmMapReady(mapView: MapView)
}
