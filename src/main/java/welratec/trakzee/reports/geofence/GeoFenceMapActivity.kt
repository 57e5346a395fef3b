/*
 * Shows one geofence visit on a map. onCreate reads the visit item, vehicle id, geofence id and
 * name from the launching intent. It then asks BaseReportViewModel for the geofence's map details
 * between the visit's arrival and departure times, and observes the result. On success,
 * handleViewState fills the detail panel from the intent item and draws the geofence shape. If the
 * vehicle's path has points, it also draws the path as a polyline with enter and exit markers and
 * zooms to the geofence bounds; errors go to ErrorHandler.
 */
package welratec.trakzee.reports.geofence

import app.report.*
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import app.map.BaseMapActivity
import app.map.Resource
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityGeofenceMapBinding
import app.reports.BaseReportViewModel
import welratec.trakzee.models.GeofenceMapDetailItem
import welratec.trakzee.models.GeofenceReportDetailItem
import app.errors.ErrorHandler

class GeoFenceMapActivity : BaseMapActivity<ActivityGeofenceMapBinding>(ActivityGeofenceMapBinding::inflate) {
    private lateinit var baseReportViewModel: BaseReportViewModel
    /**
     * Both ids stay 0 when the intent carries no value for them, and are sent to the view model as
     * 0.
     */
    private var vehicleId = 0
    private var geofenceId = 0
    private lateinit var geoFenceName: String
    /**
     * Taken from the intent, not from the view model; it must be set before any result is handled,
     * because bindGeofenceDetails reads it.
     */
    private lateinit var geoFenceItem: GeofenceReportDetailItem


    private fun handleViewState(state: Resource<GeofenceMapDetailItem>) {
        // Loading is hidden for both outcomes before branching.
        hideLoading()
        when(state){
            is Resource.Success -> {
                bindGeofenceDetails()
                val geoType = state.data.geofenceData.geofenceTypeId
                val radius = state.data.geofenceData.region
                // Outline vertices of the geofence; they are reused below as the zoom bounds, so
                // the camera frames the geofence rather than the travelled path.
                val boundPoints = ArrayList<LatLng>(state.data.geofenceData.geofencePoint.map { LatLng(it.latitude,it.longitude) })
                // region is passed as the radius after conversion to Double; geoType goes along so
                // drawGeoShape can pick the shape.
                drawGeoShape(boundPoints,radius.toDouble(), geoType, state.data.geofenceData.fillColor, state.data.geofenceData.strokeColor)

                val pathPoints = ArrayList<LatLng>(state.data.geofenceData.path.size)
                for (data in state.data.geofenceData.path) {
                    pathPoints.add(data.position)
                }
                // With an empty path only the shape is drawn and the camera is not moved; with a
                // single point the enter and exit markers sit on the same spot.
                if(pathPoints.size > 0) {
                    addMarkerWithBitmap(pathPoints[0], createMarkerBitmap(R.drawable.ic_geofence_enter), 0.5f, 0.5f, 0f)
                    addPolylineWithPoints(ContextCompat.getColor(applicationContext, R.color.report_path_color), 5, pathPoints)
                    addMarkerWithBitmap(pathPoints[pathPoints.size - 1], createMarkerBitmap(R.drawable.ic_geofence_exit), 0.5f, 0.5f, 0f)
                    // A failure while fitting the bounds is only printed, so the shape, path and
                    // markers already added stay on the map.
                    try {
                        zoomToFitBounds(150,boundPoints,true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
            is Resource.Error -> {
                ErrorHandler.handle(state, this)
            }
        }
    }

    private fun createMarkerBitmap(resource: Int): Bitmap {
        var drawable = ContextCompat.getDrawable(applicationContext, resource)
        val height = 20
        val width = 20
        // Fallback bitmap used when the drawable cannot be resolved
        var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        if (drawable != null) {
            // Below API 21 the drawable is wrapped and mutated, so drawing it does not change
            // state shared with other instances from the same resource.
            if (Build.VERSION.SDK_INT < 21) {
                drawable = DrawableCompat.wrap(drawable).mutate()
            }
            // The 20x20 fallback is replaced by a bitmap at the drawable's intrinsic size, and the
            // drawable is stretched to fill that whole canvas.
            bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
        return bitmap
    }

    /**
     * Copies display strings from the intent item into the panel; nothing here comes from the view
     * model result.
     */
    fun bindGeofenceDetails() {
        binding.tvGeofenceNo.text = geoFenceItem.geofenceNo
        binding.tvArrivalLocation.text = geoFenceItem.arrivalLocation
        binding.tvDepartLocation.text = geoFenceItem.departLocation
        binding.tvArrivalTime.text = geoFenceItem.arrivalTime
        binding.tvDepartureTime.text = geoFenceItem.departureTime
        binding.tvDuration.text = geoFenceItem.duration
        binding.tvTravelDistance.text = geoFenceItem.travelDistance
        binding.tvDistanceUnit.text = geoFenceItem.distanceUnit
    }

    override fun setupMap() {

    }

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        baseReportViewModel = ViewModelProvider(this)[BaseReportViewModel::class.java]
        setupToolbar()
        // The extra must be present and of this type; the non-null cast throws otherwise.
        geoFenceItem = intent.getSerializableExtra("geofenceDetailData") as GeofenceReportDetailItem
        geoFenceName = intent.getStringExtra("geofenceName").toString()
        vehicleId = intent.getIntExtra("vehicle_id",0)
        geofenceId = intent.getIntExtra("geofence_id",0)
        setToolbarTitle(geoFenceName)
        // The visit's arrival and departure millis limit the path request to this one visit.
        baseReportViewModel.loadGeofenceMapDetails( geofenceId, vehicleId, geoFenceItem.arrivalTimeMillies, geoFenceItem.departureTimeMillies  )
        resetView()
        // Observing starts after geoFenceItem is assigned, so handleViewState finds it set.
        baseReportViewModel.geofenceMapDetail.observe(this) { handleViewState(it) }
    }

}
