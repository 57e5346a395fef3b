/*
 * Lets padding and a map-loaded callback be set before the map exists. Both are kept in fields and
 * applied when getMapAsync delivers the map, or applied at once if the map has already arrived.
 */
package app.dialogs

import android.os.Bundle
import android.view.View
import app.google.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment

/** A Google map fragment that hands its map to the listener once it is ready. */
class GoogleMapFragment : SupportMapFragment() {

    private var listener: LocationListener? = null
    private var googleMap: GoogleMap? = null
    /**
     * Left, top, right, bottom, replayed onto the map when it arrives.
     */
    private var padding = intArrayOf(0, 0, 0, 0)
    private var mapLoadedListener: (() -> Unit)? = null

    fun setMapListener(listener: LocationListener) {
        this.listener = listener
    }

    fun setFragmentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
        googleMap?.setPadding(left, top, right, bottom)
    }

    fun setOnMapLoadedListener(listener: () -> Unit) {
        mapLoadedListener = listener
        googleMap?.setOnMapLoadedCallback { listener() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getMapAsync { map ->
            googleMap = map
            map.setPadding(padding[0], padding[1], padding[2], padding[3])
            mapLoadedListener?.let { loaded -> map.setOnMapLoadedCallback { loaded() } }
            // Runs after the padding and loaded callback are set, so the listener gets a map that
            // is already configured.
            listener?.onMapReady(map)
        }
    }
}
