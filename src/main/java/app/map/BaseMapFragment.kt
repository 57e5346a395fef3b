/*
 * Hosts either a Google map or an osmdroid map in a child fragment, chosen from the app's map
 * provider setting, and gives subclasses one set of calls that act on whichever map is present.
 * Each method reaches googleMap and osmMapView through null-safe calls, so only the map that
 * became ready is touched. Vehicle markers go to the Google cluster manager or into the osmdroid
 * clusterer's items, and they show once refreshMarkers runs. Geofence shapes of both kinds are
 * kept in one list so clearGeofences can take them off. onMapLoaded runs once either map is ready;
 * calls made before that find null maps and do nothing.
 */
package app.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.dialogs.BaseFragment
import app.dialogs.GoogleMapFragment
import app.google.LocationListener
import app.osm.MapReadyListener
import app.osm.OsmMapFragment
import app.osm.OsmMarker
import app.osm.OsmMarkerClusterer
import app.utils.AppUtils
import app.utils.MarkerIconFactory
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.clustering.ClusterManager
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay
import welratec.trakzee.extra.MapProvider
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.LiveTrackingModel

/**
 * A fragment showing the fleet on a Google or osmdroid map (the provider of VTSApplication) in
 * the view [getMapContainerId]: vehicle markers (clustered on Google maps), geofences, the user's
 * location and the camera. [onMapLoaded] runs once the map is ready.
 */
abstract class BaseMapFragment<VB : ViewBinding>(inflate: (LayoutInflater) -> VB) :
    BaseFragment<VB>(inflate), MapReadyListener, LocationListener {

    var googleMap: GoogleMap? = null
    var osmMapView: MapView? = null
    var clusterManager: ClusterManager<VehicleClusterItem>? = null
    var clusterRenderer: VehicleClusterRenderer? = null
    var osmClusterer: OsmMarkerClusterer? = null
    /**
     * Receives the LiveTrackingModel of a tapped vehicle on either map.
     */
    private var markerClickListener: ((Any) -> Unit)? = null
    /**
     * Holds Google Circle and Polygon objects and osmdroid overlays together, hence the type Any.
     */
    private val geofenceShapes = ArrayList<Any>()
    private var myLocationOverlay: MyLocationNewOverlay? = null

    /**
     * The Google zoom is used first; with no map ready the value is 0.0.
     */
    val currentZoom: Double
        get() = googleMap?.cameraPosition?.zoom?.toDouble() ?: osmMapView?.zoomLevelDouble ?: 0.0

    abstract fun getMapContainerId(): Int

    open fun onMapLoaded() {}

    /**
     * Read on every use, so the provider setting at the time of the call decides.
     */
    private val isGoogle get() = VTSApplication.instance.getMapProvider() == MapProvider.MAP_PROVIDER_GOOGLE

    /** Puts the map of the current provider into the map container. */
    fun initMap() {
        // This fragment is passed as the listener, and the matching ready callback below fills in
        // the map fields; replace() swaps out any map already in the container.
        val fragment: Fragment = if (isGoogle) GoogleMapFragment().apply { setMapListener(this@BaseMapFragment) }
        else OsmMapFragment().apply { setMapListener(this@BaseMapFragment) }
        childFragmentManager.beginTransaction().replace(getMapContainerId(), fragment).commit()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        val manager = ClusterManager<VehicleClusterItem>(requireContext(), googleMap)
        val renderer = VehicleClusterRenderer(requireContext(), googleMap, manager)
        manager.renderer = renderer
        // A tap on a single vehicle passes its model to markerClickListener; returning true
        // consumes the tap.
        manager.setOnClusterItemClickListener { item ->
            markerClickListener?.invoke(item.model)
            true
        }
        // The manager re-clusters when the camera stops and receives marker taps, which is how the
        // item listener above is reached.
        googleMap.setOnCameraIdleListener(manager)
        googleMap.setOnMarkerClickListener(manager)
        clusterManager = manager
        clusterRenderer = renderer
        onMapLoaded()
    }

    override fun onOsmMapReady(mapView: MapView) {
        osmMapView = mapView
        mapView.setMultiTouchControls(true)
        // Zoom is limited to 3 through 19; moveToDefaultLocation's osmdroid zoom of 3 matches the
        // lower limit.
        mapView.minZoomLevel = 3.0
        mapView.maxZoomLevel = 19.0
        osmClusterer = OsmMarkerClusterer()
        onMapLoaded()
    }

    fun setMarkerClickListener(listener: (Any) -> Unit) {
        markerClickListener = listener
    }

    fun addMarker(model: LiveTrackingModel) {
        // The vehicle number becomes the marker label only when the session enables labels;
        // otherwise the label is null.
        val label = if (session.isLabelShown()) model.vehicleNumber else null
        // On a Google map this is the only step; the return below skips the osmdroid steps when no
        // osmdroid map exists.
        clusterManager?.addItem(VehicleClusterItem(model, label))
        val mapView = osmMapView ?: return
        val marker = OsmMarker(mapView)
        marker.position = GeoPoint(model.lat, model.lon)
        marker.icon = BitmapDrawable(
            resources, BitmapFactory.decodeResource(resources, MarkerIconFactory(requireContext()).getVehicleIcon(model.vehicleType, model.vehicleStatus))
        )
        // The heading is subtracted from 360: an angle of 90 gives 270, and a fixed-direction
        // vehicle type gives 360, which is the same as no turn.
        marker.rotation = 360f - if (AppUtils.isFixedDirection(model.vehicleType)) 0f else model.angle.toFloat()
        marker.setAnchor(OsmMarker.ANCHOR_CENTER, OsmMarker.ANCHOR_CENTER)
        marker.title = label
        // With no info window, a tap only calls the listener.
        marker.setInfoWindow(null)
        marker.setOnMarkerClickListener { _, _ ->
            markerClickListener?.invoke(model)
            true
        }
        // Added to the clusterer's items, not to the map; refreshMarkers adds the clusterer as an
        // overlay.
        osmClusterer?.items?.add(marker)
    }

    fun clearMarkers() {
        clusterManager?.clearItems()
        osmClusterer?.clear()
        // The clusterer overlay is taken off here and put back by refreshMarkers.
        osmMapView?.overlays?.remove(osmClusterer)
        osmMapView?.invalidate()
    }

    /** Takes every vehicle marker off the map, so the next refresh draws them anew. */
    fun clearMap() {
        clearMarkers()
        // Re-clustering the now empty manager clears the drawn Google markers.
        clusterManager?.cluster()
    }

    fun enableClustering(enabled: Boolean) {
        clusterRenderer?.setClusteringEnabled(enabled)
        osmClusterer?.clusteringEnabled = enabled
    }

    /** Redraws the vehicle markers after the camera or the markers changed. */
    fun refreshMarkers() {
        clusterManager?.cluster()
        // The clusterer overlay is added only when it is missing, since clearMarkers may have
        // removed it.
        osmMapView?.let { map ->
            if (osmClusterer != null && !map.overlays.contains(osmClusterer)) map.overlays.add(osmClusterer)
            map.invalidate()
        }
    }

    fun moveCamera(latLng: LatLng) {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM.toFloat()))
        osmMapView?.controller?.let {
            it.setZoom(DEFAULT_ZOOM)
            it.setCenter(GeoPoint(latLng.latitude, latLng.longitude))
        }
    }

    fun zoomToBounds(padding: Int, points: ArrayList<LatLng>, animate: Boolean) {
        // No points leave the camera alone; a single point has no area to frame, so the camera
        // centres on it at DEFAULT_ZOOM instead.
        if (points.isEmpty()) return
        if (points.size == 1) {
            moveCamera(points[0])
            return
        }
        googleMap?.let { map ->
            val builder = LatLngBounds.Builder()
            points.forEach { builder.include(it) }
            val update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
            if (animate) map.animateCamera(update) else map.moveCamera(update)
        }
        osmMapView?.let { map ->
            val box = BoundingBox.fromGeoPoints(points.map { GeoPoint(it.latitude, it.longitude) })
            // Posted to the view's message queue, so the bounding-box zoom runs after any pending
            // layout of the map view.
            map.post { map.zoomToBoundingBox(box, animate, padding) }
        }
    }

    /** Shows the whole map when there is nothing to frame. */
    fun moveToDefaultLocation() {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 2f))
        osmMapView?.controller?.let {
            it.setZoom(3.0)
            it.setCenter(GeoPoint(0.0, 0.0))
        }
    }

    /** The map type chosen in the map-type dialog (1 road, 2 satellite, 3 terrain, 4 hybrid). */
    fun applyMapType() {
        // Codes other than 2, 3 and 4 fall back to the normal map; the osmdroid map only gets a
        // redraw.
        googleMap?.mapType = when (session.getMapType()) {
            2 -> GoogleMap.MAP_TYPE_SATELLITE
            3 -> GoogleMap.MAP_TYPE_TERRAIN
            4 -> GoogleMap.MAP_TYPE_HYBRID
            else -> GoogleMap.MAP_TYPE_NORMAL
        }
        osmMapView?.invalidate()
    }

    /** Shows the user's position on a Google map and, when [animate], moves the camera to it. */
    @SuppressLint("MissingPermission")
    fun showCurrentLocation(animate: Boolean) {
        if (!isGoogle) {
            showOsmCurrentLocation()
            return
        }
        val map = googleMap ?: return
        // Without the fine-location permission it returns silently and requests nothing; this
        // check is why the lint warning is suppressed.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        map.isMyLocationEnabled = true
        map.uiSettings.isMyLocationButtonEnabled = false
        if (animate) {
            // The last known location may be null, in which case the camera stays where it is.
            LocationServices.getFusedLocationProviderClient(requireActivity()).lastLocation.addOnSuccessListener { location ->
                location?.let { moveCamera(LatLng(it.latitude, it.longitude)) }
            }
        }
    }

    /** Adds osmdroid's my-location overlay and moves the camera to the first fix. */
    fun showOsmCurrentLocation() {
        val map = osmMapView ?: return
        // One overlay is reused across calls, and the contains check keeps it from being added
        // twice.
        val overlay = myLocationOverlay ?: MyLocationNewOverlay(GpsMyLocationProvider(requireContext()), map).also { myLocationOverlay = it }
        if (!map.overlays.contains(overlay)) map.overlays.add(overlay)
        overlay.enableMyLocation()
        overlay.runOnFirstFix {
            // The fix callback is moved onto the UI thread before the camera animates; if the
            // fragment has lost its activity, nothing happens.
            activity?.runOnUiThread { overlay.myLocation?.let { map.controller.animateTo(it) } }
        }
    }

    fun clearGeofences() {
        // Each shape is removed in the way its kind needs: Google shapes remove themselves, and
        // osmdroid ones come off the overlay list.
        for (shape in geofenceShapes) {
            when (shape) {
                is com.google.android.gms.maps.model.Circle -> shape.remove()
                is com.google.android.gms.maps.model.Polygon -> shape.remove()
                is Overlay -> osmMapView?.overlays?.remove(shape)
            }
        }
        geofenceShapes.clear()
        osmMapView?.invalidate()
    }

    /**
     * Draws one geofence: type 1 a circle of [radius] km around the first point, 2 and 3 a polygon
     * through the points. Colours are "#AARRGGBB" strings.
     */
    fun addGeofence(points: ArrayList<LatLng>, radius: Double, geoType: Int, fillColor: String, strokeColor: String) {
        if (points.isEmpty()) return
        // A colour string that fails to parse gives a transparent fill or a blue outline instead
        // of throwing.
        val fill = runCatching { Color.parseColor(fillColor) }.getOrDefault(Color.TRANSPARENT)
        val stroke = runCatching { Color.parseColor(strokeColor) }.getOrDefault(Color.BLUE)
        // The radius is in kilometres and is multiplied to metres, so 0.5 km gives 500 m; every
        // type other than 1 draws a polygon.
        googleMap?.let { map ->
            geofenceShapes.add(
                if (geoType == 1) map.addCircle(CircleOptions().center(points[0]).radius(radius * 1000).fillColor(fill).strokeColor(stroke).strokeWidth(5f))
                else map.addPolygon(PolygonOptions().addAll(points).fillColor(fill).strokeColor(stroke).strokeWidth(5f))
            )
        }
        osmMapView?.let { map ->
            val polygon = Polygon()
            // On osmdroid, the circle is a polygon of points around the centre at the same radius
            // in metres.
            polygon.points = if (geoType == 1) Polygon.pointsAsCircle(GeoPoint(points[0].latitude, points[0].longitude), radius * 1000)
            else ArrayList(points.map { GeoPoint(it.latitude, it.longitude) })
            polygon.fillPaint.color = fill
            polygon.outlinePaint.color = stroke
            polygon.outlinePaint.strokeWidth = 3f
            // Inserted at index 0, so the geofence is drawn beneath the markers and the other
            // overlays.
            map.overlays.add(0, polygon)
            geofenceShapes.add(polygon)
            map.invalidate()
        }
    }

    companion object {
        /**
         * The zoom used by moveCamera on both maps.
         */
        private const val DEFAULT_ZOOM = 15.0
    }
}
