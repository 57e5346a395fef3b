/*
 * Creates an osmdroid MapView in code with MAPNIK tiles and passes it to the MapReadyListener in
 * onViewCreated. The listener must be set before the view is created, or it is never told. Resume
 * and pause are forwarded to the map, and the map is detached when the view goes.
 */
package app.osm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.MapView

/** Shows an osmdroid MapView and hands it to the listener once it is created. */
class OsmMapFragment : Fragment() {

    private var listener: MapReadyListener? = null
    private var mapView: MapView? = null

    fun setMapListener(listener: MapReadyListener) {
        this.listener = listener
    }

    /**
     * Does nothing before onCreateView or after onDestroyView, while mapView is null.
     */
    fun setFragmentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mapView?.setPadding(left, top, right, bottom)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val map = MapView(requireContext())
        map.setTileSource(TileSourceFactory.MAPNIK)
        mapView = map
        return map
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView?.let { listener?.onOsmMapReady(it) }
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
        mapView?.onDetach()
        // Cleared so later padding calls or lifecycle callbacks do not reach the detached view.
        mapView = null
        super.onDestroyView()
    }
}
