/*
 * Builds an osmdroid map view in code for an expanded report card and drops one marker at the
 * row's position, which is read by reflection from the Serializable stored under "Item". The
 * fragment forwards resume and pause to the map and detaches it when its view goes away.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import java.io.Serializable

/**
 * The small map inside an expanded report card: a marker at the position of the row passed in
 * the arguments under "Item" (its lat and lon/lng fields). A row without a position shows the map
 * alone.
 */
class CardMapFragment<T : Serializable> : Fragment() {

    private var mapView: MapView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val map = MapView(requireContext())
        map.setTileSource(TileSourceFactory.MAPNIK)
        map.setMultiTouchControls(true)
        // The zoom is fixed at 15 whether or not a marker follows.
        map.controller.setZoom(15.0)
        mapView = map
        positionOf(arguments?.getSerializable("Item"))?.let { point ->
            val marker = Marker(map)
            marker.position = point
            // A bottom-centre anchor puts the tip of the pin on the point.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            map.overlays.add(marker)
            map.controller.setCenter(point)
        }
        return map
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Detaching the map and dropping the reference lets the map's resources go with the view.
        mapView?.onDetach()
        mapView = null
        super.onDestroyView()
    }

    private fun positionOf(item: Any?): GeoPoint? {
        if (item == null) return null
        val lat = doubleField(item, "lat") ?: return null
        // lat is required; lon is tried before lng, and a missing or non-numeric value means no
        // marker is drawn.
        val lon = doubleField(item, "lon") ?: doubleField(item, "lng") ?: return null
        return GeoPoint(lat, lon)
    }

    private fun doubleField(item: Any, name: String): Double? {
        var type: Class<*>? = item.javaClass
        // Walks up the superclasses, so fields declared in a parent class are found too; the first
        // class that declares the name wins.
        while (type != null) {
            val field = type.declaredFields.firstOrNull { it.name == name }
            if (field != null) {
                field.isAccessible = true
                // Any Number type is accepted, so a Float or Int field is widened to Double; a
                // value of any other type gives null.
                return (field.get(item) as? Number)?.toDouble()
            }
            type = type.superclass
        }
        return null
    }
}
