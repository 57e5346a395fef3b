package app.osm

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.FolderOverlay

/**
 * The live map's vehicle markers on an osmdroid map, as one overlay. osmdroid has no clustering
 * of its own, so the markers are always drawn one by one; the clustering flag is only kept.
 */
class OsmMarkerClusterer : FolderOverlay() {

    var clusteringEnabled = false

    fun clear() {
        items.clear()
    }

    fun refresh(mapView: MapView) {
        mapView.invalidate()
    }
}
