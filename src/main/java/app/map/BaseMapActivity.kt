/*
 * Wraps either a Google map or an osmdroid map behind one activity base, and picks the branch from
 * the application's map provider setting on every call. onCreate commits the matching map
 * fragment. Its ready callback (onMapReady or onOsmMapReady) stores the map object and then calls
 * the subclass's setupMap, so drawing calls made before that find a null map and either do nothing
 * or return a placeholder. Markers, polylines and shapes are handed out as Any and passed back in
 * later; a failed cast then turns the call into a no-op. Current location runs from
 * getCurrentLocation through a GoogleApiClient connection to onConnected, which starts fused
 * updates and checks the device location settings.
 */
package app.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.dialogs.BaseActivity
import app.dialogs.GoogleMapFragment
import app.dialogs.OsmInfoWindow
import app.dialogs.SpeedInfoProvider
import app.google.LocationListener
import app.osm.MapReadyListener
import app.osm.OsmMapFragment
import app.utils.BitmapHelper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.collections.MarkerManager
import com.welratec.trakzeelocal.R
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker as OsmMarker
import org.osmdroid.views.overlay.Polygon as OsmPolygon
import org.osmdroid.views.overlay.Polyline as OsmPolyline
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay
import welratec.trakzee.extra.MapProvider
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.main.SingleVehicleActivity
import welratec.trakzee.models.PlayBackMarkerDetail
import java.io.File

/**
 * Subclasses supply the fragment container id and setupMap. The map-event interfaces it implements
 * are hooked up in onMapReady or onOsmMapReady, whichever one the active fragment calls.
 */
abstract class BaseMapActivity<VB : ViewBinding>(inflate: (inflater: LayoutInflater) -> VB) :
    BaseActivity<VB>(inflate),
    MapHelper, MapReadyListener, LocationListener, GoogleMap.OnMarkerClickListener, MapEventsReceiver, MapListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Built anew in onConnected on each connection. startLocationUpdates reads it, and its only
     * callers are onConnected and a connected onResume, so updates start only after a connection
     * exists.
     */
    private lateinit var mLocationRequest: LocationRequest
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Replaced on every onConnected. The previous callback is unregistered first so that it does
     * not keep delivering results after the reference to it is lost.
     */
    private lateinit var mLocationCallback: LocationCallback
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Set only for Google maps, in onMapReady. Markers added through this collection get the click
     * and drag listeners registered there, which is why the marker methods add through it rather
     * than through googleMap.
     */
    lateinit var markerCollection: MarkerManager.Collection
    lateinit var markerManager: MarkerManager
    /**
     * Holds the GoogleMap or the osmdroid MapView, whichever map became ready. Reading it before
     * either ready callback has run throws, because it is lateinit.
     */
    lateinit var mapProviderView: Any
    private lateinit var mapFragment: Fragment
    /**
     * moveCameraSmoothly clears it while a camera animation runs and sets it back when the
     * animation ends. Nothing in this class reads it.
     */
    var followEnabled: Boolean = true
    var isAnimateOnCurrentLocation = false
    var onMarkerLocationListener: ((LatLng) -> Unit)? = null
    /**
     * Set to true by onInfoWindowShown. This class never sets it back to false.
     */
    var infoWindowEnabled: Boolean = false
    var onLocationChangeListener: ((LatLng) -> Unit)? = null
    var onZoomChangeListener: ((Double) -> Unit)? = null
    var onCurrentLocationListener: ((LatLng) -> Unit)? = null
    private var googleMap: GoogleMap? = null
    private var osmMapView: MapView? = null
    private var myLocationOverlay: MyLocationNewOverlay? = null
    /**
     * initMapFragment creates only the three lists that belong to the provider active at that
     * time. The other three stay uninitialized, and touching them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alGeoCircle: ArrayList<Circle>
    private lateinit var alGeoSquare: ArrayList<Polygon>
    private lateinit var alGeoPolyGon: ArrayList<Polygon>
    private lateinit var alGeoCircleOsm: ArrayList<OsmPolygon>
    private lateinit var alGeoSquareOsm: ArrayList<OsmPolygon>
    private lateinit var alGeoPolyGonOsm: ArrayList<OsmPolygon>
    /**
     * Grows by one on each Google marker click, so the marker clicked most recently gets the
     * highest counter value as its z-index.
     */
    private var zIndexCounter: Int = 0
    var markerClickListener: ((Any, PlayBackMarkerDetail<*>) -> Unit)? = null
    var markerSelectedCallback: (() -> Unit)? = null
    /**
     * resetOsmZoom stores the zoom here and zoomOutIfNeeded restores it.
     */
    private var savedZoomLevel: Double = 0.0
    private lateinit var googleInfoWindow: SpeedInfoProvider
    private lateinit var osmInfoWindow: OsmInfoWindow
    /**
     * Read only when addMarkerWithIcon builds an OSM marker, so setShowInfoWindow affects markers
     * created after it and leaves existing ones as they are.
     */
    private var showInfoWindow: Boolean = false
    protected abstract fun getFragmentContainerId(): Int
    /**
     * Registered in a property initializer, so registration happens while the activity is being
     * created and before it starts, as the Activity Result API requires. RESULT_OK arrives after
     * the user turns location on in the dialog launched from onConnected. Location is then
     * requested again through the active provider's own path.
     */
    private val locationSettingsLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { activityResult ->
        if (activityResult.resultCode == RESULT_OK) {
            // User accepted the location settings request
            if (this is SingleVehicleActivity) {
                (this as SingleVehicleActivity).isLocationMode = true
            }
            if (VTSApplication.instance.getMapProvider() == MapProvider.MAP_PROVIDER_GOOGLE) {
                getCurrentLocation(isAnimateOnCurrentLocation)
            } else {
                getOsmMyLocation()
            }
        }
    }

    /**
     * initMapFragment runs on every creation, including recreation after a configuration change,
     * so a new map fragment replaces any fragment the framework restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMapFragment()
    }

    override fun onPause() {
        super.onPause()
        // Fused updates and the OSM location overlay both pause while the activity is not in
        // front. stopLocationUpdates does nothing until startLocationUpdates has created
        // fusedLocationClient, because the safe call skips the whole call, argument included.
        stopLocationUpdates()
        myLocationOverlay?.disableMyLocation()
    }

    override fun onResume() {
        super.onResume()
        myLocationOverlay?.enableMyLocation()
        // Updates restart only on a client that is still connected. onStop disconnects the client,
        // so after the activity has been stopped, updates return only when getCurrentLocation
        // connects again.
        if (googleApiClient != null) {
            if (googleApiClient?.isConnected!!) {
                startLocationUpdates()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        googleApiClient?.disconnect()
    }

    override fun onConnected(bundle: Bundle?) {
        // Asks for one fix per second at balanced power accuracy. The same request is used for the
        // updates and for the settings check further down.
        mLocationRequest = LocationRequest()
        mLocationRequest.apply {
            interval = 1000
            fastestInterval = 1000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }

        // A reconnect triggers onConnected again. The old callback is removed while the field
        // still refers to it, because once it is overwritten it can no longer be unregistered.
        if (::mLocationCallback.isInitialized) stopLocationUpdates()
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(location: LocationResult) {
                super.onLocationResult(location)
                // A result that carries no last location is skipped.
                val lastLocation = location.lastLocation ?: return
                val current = LatLng(lastLocation.latitude, lastLocation.longitude)
                // In Google mode the camera moves only when getCurrentLocation asked for
                // animation. In OSM mode the fused fix itself is not used: getOsmMyLocation takes
                // the position from the osmdroid overlay, re-adds that overlay and queues another
                // first-fix callback on every result.
                when (VTSApplication.instance.getMapProvider()) {
                    MapProvider.MAP_PROVIDER_GOOGLE -> {
                        if (isAnimateOnCurrentLocation) centerOnLocation(current)
                        onCurrentLocationListener?.invoke(current)
                    }

                    MapProvider.MAP_PROVIDER_OSM -> {
                        getOsmMyLocation()
                    }
                }
            }
        }

        // Updates start before the settings check finishes, so they run even if the settings
        // dialog is later declined.
        startLocationUpdates()
        // setAlwaysShow(true) asks for the settings dialog to be shown when the settings check
        // reports that location must be enabled.
        val settingsBuilder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)
            .setAlwaysShow(true)

        val task = LocationServices.getSettingsClient(this).checkLocationSettings(settingsBuilder.build())

        // getResult throws the task's failure as an ApiException. A successful result needs no
        // further work, and only RESOLUTION_REQUIRED leads to a dialog; every other status code is
        // left unhandled.
        task.addOnCompleteListener {
            try {
                val response = it.getResult(ApiException::class.java)
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    CommonStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            // The resolution PendingIntent is wrapped for the launcher, and its
                            // outcome comes back in locationSettingsLauncher. A
                            // SendIntentException is caught and ignored.
                            val resolvableApiException = exception as ResolvableApiException
                            val intentSenderRequest =
                                IntentSenderRequest.Builder(
                                    resolvableApiException.resolution
                                ).build()
                            locationSettingsLauncher.launch(intentSenderRequest)
                        } catch (e: IntentSender.SendIntentException) { }
                    }
                }
            }
        }
    }

    /**
     * Suspension gets no handling here. When the client connects again, onConnected rebuilds the
     * request and the callback.
     */
    override fun onConnectionSuspended(cause: Int) {

    }

    /**
     * The MissingPermission lint is suppressed because the permission check happens inside this
     * method, just before the request is made.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // A new client is fetched on every call, and stopLocationUpdates removes the callback
        // through whichever client was stored last.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        val fineLocationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val coarseLocationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // With neither permission granted, nothing is requested and no error is raised. Passing a
        // null Looper makes callbacks arrive on the calling thread, which is the main thread when
        // called from onConnected or onResume.
        if (fineLocationGranted || coarseLocationGranted) {
            fusedLocationClient?.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                null
            )
        }
    }

    private fun stopLocationUpdates() {
        fusedLocationClient?.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Open so that subclasses can change how the fragment is set up. Every other method depends on
     * the provider chosen here staying the same for the life of the activity, because the geofence
     * lists and the fragment type are fixed at this point.
     */
    open fun initMapFragment() {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                alGeoCircle = ArrayList()
                alGeoSquare = ArrayList()
                alGeoPolyGon = ArrayList()
                mapFragment = GoogleMapFragment().apply { setMapListener(this@BaseMapActivity) }
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                alGeoCircleOsm = ArrayList()
                alGeoSquareOsm = ArrayList()
                alGeoPolyGonOsm = ArrayList()

                // Configure the osmdroid user agent and storage paths
                val config = Configuration.getInstance()
                // osmdroid reads this configuration when its map view is created, so it is set
                // before the fragment is committed. Tiles and other osmdroid files are kept under
                // the app's cache directory.
                config.userAgentValue = "com.example.fleetapp"
                config.osmdroidBasePath = File(cacheDir, "osmdroid")
                config.osmdroidTileCache = File(cacheDir, "osmdroid/tiles")

                mapFragment = OsmMapFragment().apply { setMapListener(this@BaseMapActivity) }
            }
        }
        // replace removes any fragment already in the container, so calling initMapFragment again
        // swaps in a fresh map and discards its markers.
        supportFragmentManager.beginTransaction()
            .replace(getFragmentContainerId(), mapFragment)
            .commit()
    }

    /**
     * Forwards the padding to the map fragment. If the stored fragment is not the type the
     * provider expects, nothing happens.
     */
    fun setFragmentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val fragment = mapFragment as? GoogleMapFragment ?: return
                fragment.setFragmentPadding(left, top, right, bottom)
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val fragment = mapFragment as? OsmMapFragment ?: return
                fragment.setFragmentPadding(left, top, right, bottom)
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        mapProviderView = googleMap
        // Traffic display follows the session setting at the time the map becomes ready; later
        // changes to the setting are not picked up here.
        this.googleMap?.isTrafficEnabled = session.isTrafficEnabled()
        markerManager = MarkerManager(googleMap)
        // Only this one collection is created, and all marker add methods use it for Google maps.
        markerCollection = markerManager.newCollection()
        googleInfoWindow = SpeedInfoProvider(this@BaseMapActivity)
        markerCollection.setOnMarkerClickListener(this@BaseMapActivity)
        // A tap on the map drops the custom adapter set by showMarkerInfoWindow, so later info
        // windows use the default look until that method sets the adapter again. The tapped point
        // is then reported.
        googleMap.setOnMapClickListener { latLng ->
            googleMap.setInfoWindowAdapter(null)

            onLocationChangeListener?.invoke(latLng)
        }
        // All three drag stages report the marker's current position, so a listener sees every
        // intermediate point as well as the final one.
        markerCollection.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
                val latLng = marker?.position
                onMarkerLocationListener?.invoke(latLng!!)
            }
            override fun onMarkerDrag(marker: Marker) {
                val latLng = marker?.position
                onMarkerLocationListener?.invoke(latLng!!)
            }
            override fun onMarkerDragEnd(marker: Marker) {
                val latLng = marker?.position
                onMarkerLocationListener?.invoke(latLng!!)
            }
        })
        (mapFragment as GoogleMapFragment).setOnMapLoadedListener {
            onCameraIdleCallback?.invoke()
            this.googleMap?.let {
                onZoomChangeListener?.invoke(it.cameraPosition.zoom.toDouble())
            }
        }
        // onMapLoaded fires once, while camera idle fires after every pan or zoom; together they
        // keep onZoomChangeListener current.
        googleMap.setOnCameraIdleListener {
            // Reports the zoom each time the camera comes to rest
            this.googleMap?.let {
                onZoomChangeListener?.invoke(it.cameraPosition.zoom.toDouble())
            }
        }
        // setupMap comes last so that subclasses find googleMap, the marker collection and the
        // info window already set.
        setupMap()
    }

    abstract fun setupMap()

    override fun onOsmMapReady(mapView: MapView) {
        this.osmMapView = mapView
        mapProviderView = mapView
        // The info window is built once and shared by every OSM marker that uses it.
        // showMarkerInfoWindow refreshes its speed before each display.
        osmInfoWindow = OsmInfoWindow(this@BaseMapActivity, R.layout.lay_vehicle_distance_info_window, osmMapView)
        // Zoom is limited to levels 3 through 18. resetOsmZoom and zoomToMinLevel use these limits
        // through maxZoomLevel and minZoomLevel.
        osmMapView?.setMinZoomLevel(3.0)
        osmMapView?.setMaxZoomLevel(18.0)
        osmMapView?.setMultiTouchControls(true)
        osmMapView?.getZoomController()?.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        // The events overlay passes taps to singleTapConfirmedHelper and long presses to
        // longPressHelper. The map listener added next passes scroll and zoom events to onScroll
        // and onZoom.
        osmMapView?.getOverlayManager()?.add(MapEventsOverlay(this))
        osmMapView?.addMapListener(this)
        // The overlay is created and enabled here but is not added to the overlay list;
        // getOsmMyLocation adds it. The same icon serves as both person and direction arrow, so
        // the marker looks the same whether or not the device is moving.
        myLocationOverlay = MyLocationNewOverlay(
            GpsMyLocationProvider(this), osmMapView
        )
        myLocationOverlay?.enableMyLocation()
        val personIcon =
            BitmapHelper.getBitmap(
                this@BaseMapActivity,
                R.drawable.ic_current_location
            )
        myLocationOverlay?.setDirectionArrow(personIcon, personIcon)
        myLocationOverlay?.setPersonHotspot(0.1f, 0.1f) // Hotspot for osm marker custom icon

        setupMap()
    }

    /**
     * Returning false leaves scroll events to any other listener.
     */
    override fun onScroll(event: ScrollEvent?): Boolean {
        return false
    }

    override fun singleTapConfirmedHelper(location: GeoPoint?): Boolean {
        // The tapped point is converted and reported through the same listener a Google map click
        // uses. Returning true consumes the tap.
        onLocationChangeListener?.invoke(LatLng(location?.latitude!!, location.longitude))
        return true
    }

    /**
     * Returning false lets long presses reach other overlays.
     */
    override fun longPressHelper(point: GeoPoint?): Boolean {
        return false
    }

    /**
     * The default anchor (0.5, 1) puts the bottom centre of the image on the point, and bearing 0
     * keeps the marker unrotated.
     */
    fun addMarker(latLng: LatLng, image: Bitmap): Any = addMarkerWithBitmap(latLng, image, 0.5f, 1f, 0f)

    override fun addMarkerWithBitmap(
        latLng: LatLng,
        image: Bitmap,
        anchorX: Float,
        anchorY: Float,
        bearing: Float
    ): Any {
        // For Google, a null from the collection becomes a plain Any. The update and visibility
        // methods cast with as?, so passing that placeholder back to them does nothing.
        return when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                markerCollection.addMarker(
                    MarkerOptions().position(latLng).flat(true).rotation(bearing)
                        .icon(BitmapDescriptorFactory.fromBitmap(image)).anchor(anchorX, anchorY)
                ) ?: Any()
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val marker = OsmMarker(osmMapView)
                marker.position = GeoPoint(latLng.latitude, latLng.longitude)
                marker.icon = BitmapDrawable(resources, image)
                marker.setFlat(true)
                // Bearings are converted for osmdroid as 360 - bearing; a bearing of 90 gives 270,
                // and a bearing of 0 gives 360, which draws the same as 0.
                marker.rotation = 360 - bearing
                // With no info window, a tap on this marker opens no bubble.
                marker.setInfoWindow(null)
                marker.setAnchor(anchorX, anchorY)
                // OSM drags report positions through the same listener and at the same three
                // stages as Google drags.
                marker.setOnMarkerDragListener(object : OsmMarker.OnMarkerDragListener {
                    override fun onMarkerDragStart(marker: OsmMarker?) {
                        onMarkerLocationListener?.invoke(
                            LatLng(
                                marker?.position?.latitude!!,
                                marker.position?.longitude!!
                            )
                        )
                    }

                    override fun onMarkerDrag(marker: OsmMarker?) {
                        onMarkerLocationListener?.invoke(
                            LatLng(
                                marker?.position?.latitude!!,
                                marker.position?.longitude!!
                            )
                        )
                    }

                    override fun onMarkerDragEnd(marker: OsmMarker?) {
                        onMarkerLocationListener?.invoke(
                            LatLng(
                                marker?.position?.latitude!!,
                                marker.position?.longitude!!
                            )
                        )
                    }

                })
                // Appended overlays are drawn after the ones already in the list, so the newest
                // marker appears on top of earlier markers and shapes.
                osmMapView?.getOverlays()?.add(marker)
                marker
            }
        }

    }

    override fun addMarkerWithIcon(
        latLng: LatLng,
        iconResId: Int,
        anchorX: Float,
        anchorY: Float,
        bearing: Float
    ): Any {
        return when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                // zIndex 2 puts icon markers above Google shapes and polylines left at their
                // default z-index.
                markerCollection.addMarker(
                    MarkerOptions().position(latLng).flat(true).rotation(bearing).zIndex(2F)
                        .icon(BitmapDescriptorFactory.fromResource(iconResId)).anchor(anchorX, anchorY)
                ) ?: Any()
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val marker = OsmMarker(osmMapView)
                marker.position = GeoPoint(latLng.latitude, latLng.longitude)
                marker.icon = BitmapDrawable(
                    resources, BitmapFactory.decodeResource(
                        resources, iconResId
                    )
                )
                marker.setFlat(true)
                marker.rotation = 360 - bearing
                // setImage(null) clears any extra image, so only the icon is drawn.
                marker.setImage(null)
                marker.setAnchor(anchorX, anchorY)
                marker.setInfoWindow(null)
                // When enabled, the marker carries the shared speed window. Its click listener
                // takes over from osmdroid's default click handling and returns true, so the tap
                // itself does not open the window; showMarkerInfoWindow does that.
                if (showInfoWindow) {
                    marker.setInfoWindow(osmInfoWindow)
                    marker.setOnMarkerClickListener { _, _ ->
                        markerSelectedCallback?.invoke()
                        true
                    }
                }
                osmMapView?.getOverlays()?.add(marker)
                marker
            }
        }
    }

    open fun addPolyline(
        prevLatLag: LatLng,
        nextLatLag: LatLng,
        color: Int,
        strokeWidth: Int
    ): Any {
        return when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                // Polylines go straight onto googleMap, outside the marker collection, so the
                // marker click and drag listeners do not apply to them. Before the map is ready, a
                // plain Any is returned.
                googleMap?.addPolyline(
                    PolylineOptions().add(prevLatLag, nextLatLag).width(
                        strokeWidth.toFloat()
                    ).color(color)
                ) ?: Any()
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val polyline = OsmPolyline()
                polyline.outlinePaint.color = color // Set the color of the polyline
                polyline.outlinePaint.strokeWidth = strokeWidth.toFloat() // Set the width of the polyline
                val geoPoint1 = GeoPoint(prevLatLag.latitude, prevLatLag.longitude)
                val geoPoint2 = GeoPoint(nextLatLag.latitude, nextLatLag.longitude)
                polyline.addPoint(geoPoint1)
                polyline.addPoint(geoPoint2)
                // Inserting at index 1 requires at least one overlay already in the list.
                // onOsmMapReady provides that by adding the MapEventsOverlay.
                osmMapView?.getOverlayManager()?.add(1, polyline)
                polyline
            }
        }
    }

    override fun addPolylineWithPoints(
        color: Int,
        strokeWidth: Int,
        data: ArrayList<LatLng>
    ): Any {
        return when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                // The whole list becomes one polyline in the order given; an empty list adds a
                // polyline with no points.
                googleMap?.addPolyline(
                    PolylineOptions().addAll(data).width(
                        strokeWidth.toFloat()
                    ).color(color)
                ) ?: Any()
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                // Collect the points as GeoPoints while iterating the data
                val geoPoints = ArrayList<GeoPoint>()
                data.associateBy { point ->
                    geoPoints.add(GeoPoint(point.latitude, point.longitude))
                }
                val polyline = OsmPolyline()
                polyline.outlinePaint.color = color // Set the color of the polyline
                polyline.outlinePaint.strokeWidth = strokeWidth.toFloat() // Set the width of the polyline
                polyline.setPoints(geoPoints)
                // At index 2, or last while fewer overlays are on the map (the MapEventsOverlay added
                // in onOsmMapReady is one of them).
                osmMapView?.getOverlayManager()?.let { it.add(minOf(2, it.size), polyline) }
                polyline
            }
        }
    }

    /**
     * Replaces every point of a polyline returned by addPolyline or addPolylineWithPoints. A null
     * polyline, or one of the other provider's type, is ignored.
     */
    fun updatePolylinePoints(alData: ArrayList<LatLng>, polyline: Any?) {
        polyline?.let {
            when (VTSApplication.instance.getMapProvider()) {
                MapProvider.MAP_PROVIDER_GOOGLE -> (it as? Polyline)?.setPoints(alData)
                MapProvider.MAP_PROVIDER_OSM -> {
                    // Collect the points as GeoPoints while iterating the data
                    val geoPoints = ArrayList<GeoPoint>()
                    alData.associateBy { point ->
                        geoPoints.add(GeoPoint(point.latitude, point.longitude))
                    }
                    (it as? OsmPolyline)?.setPoints(geoPoints)
                }
            }
        }
    }

    /**
     * Only markers created by addPlaybackMarker carry a PlayBackMarkerDetail tag, so for other
     * markers only the z-index bump and markerSelectedCallback run.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val playbackMarkerDetail = marker?.tag
        val event = if (playbackMarkerDetail is PlayBackMarkerDetail<*>) playbackMarkerDetail else null
        if (event != null) {
            markerClickListener?.invoke(marker!!, event)
        }
        // Clicking markers A, then B, then A again gives them z-index 1, 2 and 3, so the last one
        // clicked is drawn above the others.
        val zIndex = ++zIndexCounter
        marker?.zIndex = zIndex.toFloat()
        markerSelectedCallback?.invoke()
        // Returning false leaves the click unconsumed, so the Google map still performs its
        // default marker behaviour: it centres on the marker and opens its info window.
        return false
    }

    /**
     * The detail object travels with the marker: as its tag on Google, and captured in the click
     * closure on OSM. Both paths hand it to markerClickListener.
     */
    fun addPlaybackMarker(
        markerDetail: PlayBackMarkerDetail<*>,
        latLng: LatLng,
        bitmap: Bitmap,
        anchorX: Float,
        anchorY: Float,
        bearing: Float
    ): Any {
        return when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val marker = markerCollection.addMarker(
                    MarkerOptions().position(latLng).flat(true).rotation(bearing).zIndex(2F)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(anchorX, anchorY)
                )
                // onMarkerClick reads this tag back, so it must be set on every playback marker
                // for clicks to reach markerClickListener.
                marker?.tag = markerDetail
                return marker ?: Any()
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val marker = OsmMarker(osmMapView)
                marker.position = GeoPoint(latLng.latitude, latLng.longitude)
                marker.icon = BitmapDrawable(resources, bitmap)
                marker.setFlat(true)
                marker.rotation = 360 - bearing
                marker.setImage(null)
                marker.setAnchor(anchorX, anchorY)
                // The marker passed into the listener is handed on, so the callback receives the
                // same object the caller got from this method.
                marker.setOnMarkerClickListener { marker1, _ ->
                    onPlaybackMarkerClick(markerDetail, marker1)
                }
                osmMapView?.getOverlays()?.add(marker)
                marker
            }
        }
    }

    /**
     * Returns true even when no listener is set, so a tap on a playback marker is always consumed
     * and never falls through to osmdroid's default handling.
     */
    private fun onPlaybackMarkerClick(markerDetail: PlayBackMarkerDetail<*>, clickedMarker: OsmMarker): Boolean {
        val callback = markerClickListener ?: return true
        callback.invoke(clickedMarker, markerDetail)
        return true
    }

    fun setShowInfoWindow(show: Boolean) {
        showInfoWindow = show
    }

    /**
     * Moves a marker, replaces its icon and rotates it in a single call. A marker of the wrong
     * type for the provider is left untouched.
     */
    override fun updateMarker(
        marker: Any,
        position: LatLng,
        bitmap: Bitmap,
        bearing: Float
    ) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMarker = marker as? Marker ?: return
                googleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
                googleMarker.position = position
                googleMarker.rotation = bearing
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val osmMarker = marker as? OsmMarker ?: return
                osmMarker.icon = BitmapDrawable(resources, bitmap)
                osmMarker.position = GeoPoint(position.latitude, position.longitude)
                osmMarker.rotation = 360 - bearing
            }
        }
    }

    /**
     * Same as updateMarker, but the icon is decoded from a resource on every call. The OSM branch
     * invalidates the view so that the new icon is drawn right away.
     */
    open fun updateMarkerIcon(marker: Any, position: LatLng, iconResId: Int, bearing: Float) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMarker = marker as? Marker ?: return
                googleMarker.setIcon(BitmapDescriptorFactory.fromResource(iconResId))
                googleMarker.position = position
                googleMarker.rotation = bearing
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val osmMarker = marker as? OsmMarker ?: return
                osmMarker.icon = BitmapDrawable(
                    resources, BitmapFactory.decodeResource(
                        resources, iconResId
                    )
                )
                osmMarker.position = GeoPoint(position.latitude, position.longitude)
                osmMarker.rotation = 360 - bearing
                osmMapView?.invalidate()
            }
        }
    }

    /**
     * Shows or hides a marker without removing it, so it can be shown again later with the same
     * object.
     */
    open fun setMarkerVisibility(marker: Any, isVisible: Boolean) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMarker = marker as? Marker ?: return
                googleMarker.isVisible = isVisible
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val osmMarker = marker as? OsmMarker ?: return
                osmMarker.setVisible(isVisible)
            }
        }
    }

    /**
     * Dragging reports positions through onMarkerLocationListener, using the drag listeners set in
     * onMapReady and addMarkerWithBitmap.
     */
    fun setMarkerDraggable(marker: Any, isDraggable: Boolean) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMarker = marker as? Marker ?: return
                googleMarker.isDraggable = isDraggable
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val osmMarker = marker as? OsmMarker ?: return
                osmMarker.setDraggable(isDraggable)
            }
        }
    }

    /**
     * Shows or hides a polyline without removing it. A null polyline or one of the other
     * provider's type is ignored.
     */
    open fun setPolylineVisibility(polyline: Any?, isVisible: Boolean) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googlePolyline = polyline as? Polyline ?: return
                googlePolyline.isVisible = isVisible
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val osmPolyline = polyline as? OsmPolyline ?: return
                osmPolyline.setVisible(isVisible)
            }
        }
    }

    open fun removeMarker(marker: Any?) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> (marker as? Polyline)?.remove()
            MapProvider.MAP_PROVIDER_OSM -> osmMapView?.getOverlayManager()?.remove(marker as? OsmPolyline)
        }
    }
    /**
     * On OSM any overlay object can be removed, whether a marker, polyline or polygon; on Google
     * only markers are handled.
     */
    open fun removeOverlay(overlay: Any?) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> (overlay as? Marker)?.remove()
            MapProvider.MAP_PROVIDER_OSM -> osmMapView?.overlays?.remove(overlay)
        }
    }

    /**
     * Applies the padding directly to the map object, unlike setFragmentPadding; before the map is
     * ready it does nothing.
     */
    open fun updateMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap =  googleMap ?: return
                googleMap.setPadding(left, top, right, bottom)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val osmMapView = osmMapView ?: return
                osmMapView.setPadding(left, top, right, bottom)
            }
        }
    }

    /**
     * Removing before adding keeps exactly one copy of the overlay in the list and moves it to the
     * end, so it is drawn above the markers.
     */
    private fun getOsmMyLocation() {
        if (myLocationOverlay != null) {
            osmMapView?.getOverlayManager()?.remove(myLocationOverlay)
        }
        osmMapView?.getOverlayManager()?.add(myLocationOverlay)
        // runOnFirstFix may call back off the main thread, so camera moves and listeners are sent
        // to the UI thread. The location is read inside that block, after a fix exists.
        myLocationOverlay?.runOnFirstFix {
            runOnUiThread {
                val latLng =
                    LatLng(myLocationOverlay?.myLocation!!.latitude, myLocationOverlay?.myLocation!!.longitude)
                if (isAnimateOnCurrentLocation) centerOnLocation(latLng)
                onCurrentLocationListener?.invoke(latLng)
            }
        }
    }

    /**
     * Zooms to the fixed level 15.6 with animation on Google; on OSM the animation is given a
     * duration of 0.
     */
    open fun zoomToLocation(latLng: LatLng) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap = googleMap ?: return
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.6f))
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController = osmMapView?.controller ?: return
                mapController.animateTo(
                    GeoPoint(
                        latLng.latitude, latLng.longitude
                    ), 15.6, 0
                )
            }
        }
    }

    /**
     * Google moves straight to the exact zoom without animation. OSM first jumps to the higher of
     * zoomLevel and 16, then animates over 1000 ms to the point at zoomLevel; for zoomLevel 12 it
     * jumps to 16 and then animates down to 12.
     */
    fun zoomAndCenter(zoomLevel: Double, latLng: LatLng) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap = googleMap ?: return
                googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latLng, zoomLevel.toFloat()
                    )
                )
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                if (zoomLevel > 16.0) osmMapView?.getController()?.zoomTo(zoomLevel)
                else osmMapView?.getController()?.zoomTo(16.0)
                val mapController = osmMapView?.controller ?: return
                mapController.animateTo(
                    GeoPoint(latLng.latitude, latLng.longitude), zoomLevel, 1000
                )
            }
        }
    }

    /**
     * Keeps the current zoom and changes only the centre. Google uses zoom 0 if it has no camera
     * position.
     */
    open fun moveCameraTo(latLng: LatLng) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap = googleMap ?: return
                googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latLng, googleMap.cameraPosition?.zoom ?: 0f
                    )
                )
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController = osmMapView?.controller ?: return
                mapController.animateTo(
                    GeoPoint(
                        latLng.latitude, latLng.longitude
                    ), osmMapView?.zoomLevelDouble, 0
                )
            }
        }
    }

    open fun moveCameraSmoothly(latLng: LatLng) {
        // followEnabled stays false while the camera moves. On Google it is set back in onFinish
        // or onCancel, or right away if the map is not ready; on OSM it is set back straight after
        // the animation starts, because no completion callback is used.
        followEnabled = false
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap = googleMap ?: run { followEnabled = true; return }
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latLng, googleMap.cameraPosition?.zoom ?: 0f
                    ), object : GoogleMap.CancelableCallback {
                        // Both the finish and the cancel callbacks set followEnabled back, so an
                        // interrupted animation leaves it true as well.
                        override fun onFinish() {
                            followEnabled = true
                        }

                        override fun onCancel() {
                            followEnabled = true
                        }
                    }
                )
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                osmMapView?.getController()?.animateTo(
                    GeoPoint(
                        latLng.latitude, latLng.longitude
                    ), osmMapView?.zoomLevelDouble, 1000
                )
                followEnabled = true
            }
        }
    }

    /**
     * Same zoom as zoomToLocation, but Google moves the camera instantly. Used by the location
     * callbacks when isAnimateOnCurrentLocation is set.
     */
    open fun centerOnLocation(latLng: LatLng) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap = googleMap ?: return
                googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latLng, 15.6f
                    )
                )
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController = osmMapView?.controller ?: return
                mapController.animateTo(
                    GeoPoint(
                        latLng.latitude, latLng.longitude
                    ), 15.6, 0
                )
            }
        }
    }

    /**
     * Same as centerOnLocation, but takes raw coordinates.
     */
    open fun moveCameraToCoordinates(latitude: Double, longitude: Double) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap = googleMap ?: return
                googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(latitude, longitude), 15.6F
                    )
                )
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController = osmMapView?.controller ?: return
                mapController.animateTo(GeoPoint(latitude, longitude), 15.6, 0)
            }
        }
    }

    val onCameraIdleCallback: (() -> Unit)? = null

    /**
     * Both bounds representations are filled in one pass, so whichever provider is active has its
     * own form ready.
     */
    override fun zoomToFitBounds(padding: Int, data: ArrayList<LatLng>, animate: Boolean) {
        val latLngBounds: MutableList<GeoPoint> = ArrayList()
        val builder = LatLngBounds.Builder()
        data.forEach { latLng: LatLng ->
            builder.include(latLng)
            latLngBounds.add(GeoPoint(latLng.latitude, latLng.longitude))
        }
        // An empty list leaves the camera where it is.
        if (latLngBounds.size > 0) {
            // A single point gives bounds with no size, so it goes to zoomToLocation and the fixed
            // zoom 15.6 instead of being fitted.
            if (data.size == 1) {
                zoomToLocation(data[0])
            } else {
                when (VTSApplication.instance.getMapProvider()) {
                    MapProvider.MAP_PROVIDER_GOOGLE -> {
                        val googleMap = googleMap ?: return
                        // animate chooses between a smooth animation and an instant move; padding
                        // is the margin in pixels around the bounds.
                        if (animate) {
                            googleMap.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
                            )
                        } else {
                            googleMap.moveCamera(
                                CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
                            )
                        }
                    }

                    MapProvider.MAP_PROVIDER_OSM -> {
                        val boundingBox = BoundingBox.fromGeoPoints(latLngBounds)
                        try {
                            // The zoom waits for the next layout pass so that the view has its
                            // real size when the box is fitted. The listener removes itself after
                            // the first pass, so it runs only once. If no layout pass happens, the
                            // zoom does not run.
                            osmMapView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                                ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    osmMapView?.zoomToBoundingBox(boundingBox, animate, padding)
                                    osmMapView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                }
                            })
                        } catch (exception: Exception) {
                            Log.e("error", exception.message.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the speed window above one marker. The window object is shared, so showing it on a
     * second marker moves it there with the new speed.
     */
    fun showMarkerInfoWindow(marker: Any, speed: Double, speedUnit: String) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                // The adapter is set on every call because a map tap resets it to null.
                googleMap?.setInfoWindowAdapter(googleInfoWindow)
                (marker as? Marker)?.let { googleMarker ->
                    if (googleMarker.isInfoWindowShown) googleMarker.hideInfoWindow()
                    // Anchor (0.5, 0.5) centres the window over the marker image.
                    googleMarker.setInfoWindowAnchor(0.5F, 0.5F)
                    // The speed is stored before the window is shown, because the window's content
                    // is built when it appears; hiding it first makes a window that is already
                    // open redraw with the new value.
                    googleInfoWindow.updateSpeed(speed, speedUnit)
                    googleMarker.showInfoWindow()
                }
            }

            MapProvider.MAP_PROVIDER_OSM -> {
                (marker as? OsmMarker)?.let { osmMarker ->
                    if (osmMarker.isInfoWindowShown) osmMarker.closeInfoWindow()
                    osmMarker.setInfoWindowAnchor(0.5F, 0.5F)
                    osmInfoWindow.updateSpeed(speed, speedUnit)
                    osmMarker.showInfoWindow()
                }
            }

            else -> return
        }
        // Reached only after one of the two provider branches has shown a window.
        onInfoWindowShown()
    }

    /** The speed window is on screen, so taps on the map close it again. */
    private fun onInfoWindowShown() {
        infoWindowEnabled = true
    }

    /**
     * Stores whether each fix should move the camera, then (re)connects the API client so that
     * onConnected starts updates. For OSM no permission check is made here.
     */
    fun getCurrentLocation(animateLocation: Boolean) {
        this.isAnimateOnCurrentLocation = animateLocation
        when(VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                // Without either location permission, the method returns before connecting, so no
                // fused updates begin.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    return
                }
                // Shows the map's own location dot, but hides its button, so the camera only moves
                // through this class's methods.
                googleMap?.isMyLocationEnabled = true
                googleMap?.uiSettings?.isMyLocationButtonEnabled = (false)
            }
            else -> {}
        }
        // Reconnecting an already connected client makes onConnected run again, which rebuilds the
        // request and callback with the current isAnimateOnCurrentLocation.
        googleApiClient?.let {
            if (it.isConnected) {
                googleApiClient?.reconnect()
            } else {
                connectGoogleApi()
            }
        } ?: run {
            connectGoogleApi()
        }
    }

    /**
     * Returns 0f for either provider before its map is ready.
     */
    fun getCurrentZoomLevel() : Float {
        return when(VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap =  googleMap ?: return 0f
                 googleMap.cameraPosition?.zoom ?: return 0f
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                osmMapView?.zoomLevelDouble?.toFloat() ?: 0f
            }
        }
    }

    /**
     * Returns false before the map is ready, so a caller cannot tell a hidden point from a map
     * that has not loaded.
     */
    fun isLatLngVisible(latLng: LatLng): Boolean {
        return when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                googleMap?.projection?.visibleRegion?.latLngBounds?.contains(latLng) ?: false
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                osmMapView?.boundingBox?.contains(GeoPoint(latLng.latitude, latLng.longitude)) ?: false
            }
        }
    }

    /**
     * Builds a new client each time, with this activity as its connection callback, and connects
     * it. onConnected does the rest.
     */
    private fun connectGoogleApi() {
        googleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this).build()
        googleApiClient?.connect()
    }

    /**
     * Forwards each osmdroid zoom change as a Double, matching what onMapReady reports for Google.
     * Returning true marks the event as handled.
     */
    override fun onZoom(event: ZoomEvent?): Boolean {
        event?.let {
            val zoomLevel = it.zoomLevel
            onZoomChangeListener?.invoke(zoomLevel)
        }
        return true;
    }

    /**
     * On OSM the minimum is the 3.0 set in onOsmMapReady.
     */
    fun zoomToMinLevel() {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap =  googleMap ?: return
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(googleMap.minZoomLevel));
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val mapController =  osmMapView?.controller ?: return
                mapController.zoomTo(osmMapView?.minZoomLevel ?: 0.0);
            }
        }
    }

    /**
     * OSM only: saves the current zoom and jumps to the maximum, 18. Starting at 12, it saves 12
     * and zooms to 18; zoomOutIfNeeded can later go back.
     */
    fun resetOsmZoom() {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_OSM -> {
                savedZoomLevel = osmMapView?.zoomLevelDouble?:0.0
                osmMapView?.controller?.zoomTo(osmMapView?.maxZoomLevel ?: 0.0)
            }
            else -> {}
        }
    }

    /**
     * Restores the saved zoom only while the map is zoomed past 16. After resetOsmZoom at 12, a
     * map still at 18 returns to 12, while one the user has zoomed out to 15 stays at 15.
     */
    fun zoomOutIfNeeded() {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_OSM -> {
                if ((osmMapView?.zoomLevelDouble ?: 0.0) > 16) {
                    osmMapView?.controller?.zoomTo(savedZoomLevel)
                }
            }
            else -> {}
        }
    }

    /**
     * Same effect as updateMapPadding: padding goes straight onto the map object.
     */
    open fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        when (VTSApplication.instance.getMapProvider()) {
            MapProvider.MAP_PROVIDER_GOOGLE -> {
                val googleMap = googleMap ?: return
                googleMap.setPadding(left, top, right, bottom)
            }
            MapProvider.MAP_PROVIDER_OSM -> {
                val osmMapView = osmMapView ?: return
                osmMapView.setPadding(left, top, right, bottom)
            }
        }
    }

    /**
     * The try catches whatever removing the shapes throws, including access to a list that was
     * never created because the provider differs from the one set at creation.
     */
    fun clearGeoOverlays() {
        try {
            // Shapes of the active provider are cleared. The OSM lists keep their entries after
            // removal, so a later clear removes the same shapes again.
            if (VTSApplication.instance.getMapProvider() == MapProvider.MAP_PROVIDER_OSM) {
                osmMapView?.let {
                    it.overlayManager?.removeAll(alGeoCircleOsm)
                }
                osmMapView?.let {
                    it.overlayManager?.removeAll(alGeoSquareOsm)
                }
                osmMapView?.let {
                    it.overlayManager?.removeAll(alGeoPolyGonOsm)
                }
            } else if (VTSApplication.instance.getMapProvider() == MapProvider.MAP_PROVIDER_GOOGLE) {
                // Each Google shape is removed from the map and then forgotten, so a second call
                // does nothing.
                alGeoCircle.forEach { it.remove() }
                alGeoCircle.clear()
                alGeoSquare.forEach { it.remove() }
                alGeoSquare.clear()
                alGeoPolyGon.forEach { it.remove() }
                alGeoPolyGon.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * geofence_type 1 is a circle around the first point, 2 is a shape of more than three points,
     * and 3 is a polygon of any points; any other value draws nothing. Colour strings go through
     * Color.parseColor.
     */
    fun drawGeoShape(
        points: ArrayList<LatLng>,
        radius: Double,
        geofence_type: Int,
        fillColor: String,
        strokeColor: String
    ) {
        try {
            when (VTSApplication.instance.getMapProvider()) {
                MapProvider.MAP_PROVIDER_GOOGLE -> {
                    if (geofence_type == 1) {
                        val circleOptions: CircleOptions = CircleOptions()
                        // radius is multiplied by 1000 to give metres; a radius of 0.5 gives a 500
                        // m circle. Only points[0] is used.
                        circleOptions.center(points[0]).radius(radius * 1000)
                            .fillColor(Color.parseColor(fillColor))
                            .strokeColor(Color.parseColor(strokeColor))
                            .strokeWidth(5f)
                        // Without a ready map the method returns before anything is added to the
                        // list.
                        val googleMap =  googleMap ?: return
                        val circle: Circle = googleMap.addCircle(circleOptions)
                        alGeoCircle.add(circle)
                    } else if (geofence_type == 2) {
                        // Fewer than four points draw nothing; a rectangle given as four corners
                        // passes.
                        if(points.size > 3) {
                            val polygonOptions = PolygonOptions()
                            polygonOptions.fillColor(Color.parseColor(fillColor))
                                .strokeColor(Color.parseColor(strokeColor)).strokeWidth(5f)
                            polygonOptions.addAll(points)
                            val googleMap =  googleMap ?: return
                            val aPolygon = googleMap.addPolygon(
                                polygonOptions
                            )
                            alGeoSquare.add(aPolygon)
                        }
                    } else if (geofence_type == 3) {
                        // Unlike type 2, no minimum point count is checked before the polygon is
                        // added.
                        val polygonOptions = PolygonOptions()
                        polygonOptions.fillColor(Color.parseColor(fillColor))
                            .strokeColor(Color.parseColor(strokeColor)).strokeWidth(5f)
                        polygonOptions.addAll(points)
                        val googleMap =  googleMap ?: return
                        val aPolygon = googleMap.addPolygon(
                            polygonOptions
                        )
                        alGeoPolyGon.add(aPolygon)
                    }
                }

                MapProvider.MAP_PROVIDER_OSM -> {
                    if (geofence_type == 1) {
                        // osmdroid has no circle shape here, so the circle is approximated by a
                        // polygon generated around the centre, with the same metre radius as on
                        // Google.
                        val polygon = OsmPolygon()
                        polygon.points = OsmPolygon.pointsAsCircle(
                            GeoPoint(points[0].latitude, points[0].longitude),
                            radius * 1000
                        )
                        polygon.outlinePaint.strokeWidth = 5f
                        polygon.outlinePaint.color =
                            Color.parseColor(strokeColor) // Stroke color
                        polygon.fillPaint.color = Color.parseColor(fillColor)// Fill color
                        // Geofences go in at index 2 (or last, while fewer overlays are on the map),
                        // so markers appended later are drawn above them.
                        osmMapView?.getOverlayManager()?.let { it.add(minOf(2, it.size), polygon) }
                        alGeoCircleOsm.add(polygon)
                    } else if (geofence_type == 2) {
                        if(points.size > 3){
                            val geoPoints = ArrayList<GeoPoint>()
                            for (latLng in points) {
                                geoPoints.add(GeoPoint(latLng.latitude, latLng.longitude))
                            }
                            val polygon = OsmPolygon()
                            polygon.points = geoPoints
                            polygon.outlinePaint.color =
                                Color.parseColor(strokeColor) // Stroke color
                            // OSM squares and polygons use stroke width 3, while the OSM circle
                            // and all Google shapes use 5.
                            polygon.outlinePaint.strokeWidth = 3f // Stroke width
                            polygon.fillPaint.color = Color.parseColor(fillColor)
                            osmMapView?.getOverlayManager()?.let { it.add(minOf(2, it.size), polygon) }
                            alGeoSquareOsm.add(polygon)
                        }
                    } else if (geofence_type == 3) {
                        val geoPoints = ArrayList<GeoPoint>()
                        for (latLng in points) {
                            geoPoints.add(GeoPoint(latLng.latitude, latLng.longitude))
                        }
                        val polygon = OsmPolygon()
                        polygon.points = geoPoints
                        polygon.outlinePaint.color =
                            Color.parseColor(strokeColor) // Stroke color
                        polygon.outlinePaint.strokeWidth = 3f // Stroke width
                        polygon.fillPaint.color = Color.parseColor(fillColor)
                        osmMapView?.getOverlayManager()?.let { it.add(minOf(2, it.size), polygon) }
                        alGeoPolyGonOsm.add(polygon)
                    }
                }
            }
        } catch (e: Exception) {
            // A colour string parseColor cannot read, or an empty points list for a circle, ends
            // here and draws nothing for that call.
            e.printStackTrace()
        }

    }
}
