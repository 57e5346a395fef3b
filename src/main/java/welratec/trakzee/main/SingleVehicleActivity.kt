package welratec.trakzee.main

import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.trakzeelocal.R
import app.common.ConnectionHelper
import app.common.DialogUtils
import app.layout.binding.SingleVehicleBinding
import java.util.Hashtable
import java.util.Locale
import app.map.BaseMapActivity
import app.osm.OsmMarker
import app.dialogs.PopupMenuHelper
import app.dialogs.VehicleSession
import io.reactivex.rxjava3.disposables.Disposable
import app.viewmodel.TimerViewModel
import tooltip.TooltipViewModel
import welratec.trakzee.extra.MapProvider
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripWisePlaybackItem
import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.MarkerIconFactory
import app.utils.NetworkUtils

class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(SingleVehicleBinding::inflate),
    VehicleSession.VehicleSessionListener, ConnectionHelper.ConnectionListener, View.OnClickListener,
    OptionAdapter.OptionClickListener, TooltipAdapter.TooltipClickListener {

    private var prevLatLng: LatLng? = null
    private var currLatLng: LatLng? = null
    private var mapObject: Any? = null
    private var vehicleType: String? = null
    private var vehicleNumber: String? = null
    private var mapZoom = 0.0
    private var isMapReady = false
    private var datePosition = -1
    private var speedUnit = "Km/h"
    private var lastLat = 0.0
    private var lastLng = 0.0
    private var tooltipViewModel: TooltipViewModel? = null
    private var followVehicle = false
    private var endMarker: Any? = null
    private var lastUpdateTime: Long = 0
    private var currentLatLng: LatLng? = null
    private var destinationLatLng: LatLng? = null
    private var endTripText: String = ""
    private var isLocationMode = false
    private var playbackIndex = 0
    private var startTripText: String = ""
    private var markerScale = 0

    private var loadingDialog: AlertDialog? = null
    private var detailDialog: AlertDialog? = null

    private var isJobRequested = false
    private var isDetailShown = true
    private var statusText: String = ""
    private var isTracking = false
    private var isRefreshing = false

    private var mapHelper: Disposable? = null
    private var lastEventTime: Long? = null
    private var popupHelper: PopupMenuHelper? = null
    private var currentLatLng2: LatLng? = null
    private var latLngList: ArrayList<LatLng> = ArrayList()
    private var connectionHelper: ConnectionHelper? = null
    private var markerList: ArrayList<Any> = ArrayList()
    private var lastTooltip: TooltipBean? = null
    private var overlays: ArrayList<Any> = ArrayList()
    private var isTripStarted = false

    private var currentMarkerIcon: Int = 0
    private var isAutoCenter = false
    private var vehicleId = 0
    private var tripPlayback: TripWisePlaybackItem? = null
    private lateinit var imageHelper: MarkerIconFactory

    private val tripPaths = ArrayList<TripWisePlaybackItem.Trip.Path>()

    private lateinit var lastLatLngByVehicle: Hashtable<Int, LatLng>
    private var timerViewModel: TimerViewModel? = null
    private lateinit var bearingByVehicleId: Hashtable<Int, Float>
    private var isFirstUpdate = true
    private var startLatLng: LatLng? = null
    private var addressCache = Hashtable<Long, String>()

    private var marker: Any? = null

    private var bottomSheetBehavior: BottomSheetBehavior<ViewGroup>? = null

    private var selectedTooltip: TooltipBean? = null
    private var isFirstLocation = true
    private var openFromWindow = false
    private var sourceLatLng: LatLng? = null
    private var targetLatLng: LatLng? = null
    private var tripCount = 0
    private var tripIndex = 0
    private lateinit var tooltipList: ArrayList<TooltipBean>
    private var showPath = true
    private var routePoints: ArrayList<LatLng>? = null
    private var locationDisposable: Disposable? = null

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: SingleVehicleActivity
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val datePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { it -> onPlaybackResult(it) }
    private val overlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { it -> onOverlayPermissionResult(it) }

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reconnects only when the network is back and the helper is not already connected, so
            // repeated broadcasts do not open a second connection.
            if (NetworkUtils.isConnected(this@SingleVehicleActivity)) {
                Log.d("Connection", "Connection Change")
                connectionHelper?.let { connectionHelper ->
                    if (!connectionHelper.isConnected()) {
                        connectionHelper.connect()
                    }
                }
            }
        }
    }

    private fun drawPaths() {
        try {
            // Once overlays exist, later calls only toggle their visibility from isAutoCenter and
            // never rebuild the line from newer trip paths.
            if (overlays.size > 0) {
                for (splinePolygon in overlays) {
                    setOverlayVisible(splinePolygon, isAutoCenter)
                }
            } else if (tripPaths.size > 0) {
                // The path is drawn only while auto-center is on, so overlays stays empty until
                // then.
                if (isAutoCenter) {
                    val points = tripPaths.map { obj -> obj.position() }
                    val splinePolygon = addPolylineWithPoints(Color.BLUE, 8, ArrayList(points))
                    overlays.add(splinePolygon)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("error", "error", e)
        }
    }

    private fun openDirections() {
        // 0,0 counts as no location; a point exactly there is reported as not proper.
        if (lastLat != 0.0 || lastLng != 0.0) {
            var uri = String.format(Locale.ENGLISH, "geo:0,0?q=")
            val label = "Source"
            val geo = String.format("%s@%f,%f", label, lastLat, lastLng)
            uri += Uri.encode(geo, "UTF-8")
            // The web fallback uses a maps URL with the point as destination instead of the
            // labelled geo query.
            if (directionsHelper.isWebFallback(this)) {
                uri = "http://maps.google.com/maps?daddr=$lastLat,$lastLng"
            }
            startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), "Select an application"))
        } else {
            showMessage(getString(R.string.location_not_proper))
        }
    }

    private fun updateVehicleAngle(bean: TooltipBean) {
        try {
            bean.vehicleInfo?.let { vehicleInfo ->
                var angle = vehicleInfo.angle

                // The first fix for a vehicle stores its reported angle as the fallback bearing;
                // later fixes compare against the stored position.
                if (lastLatLngByVehicle.containsKey(vehicleInfo.vehicleId)) {
                    // detect if the location has changed
                    val hasPositionChanged = AppUtils.movedDistance(
                        lastLatLngByVehicle[vehicleInfo.vehicleId]?.latitude!!, vehicleInfo.lat,
                        lastLatLngByVehicle[vehicleInfo.vehicleId]?.longitude!!, vehicleInfo.lng) > 0.0
                    // A moved vehicle gets its heading from the last and new positions, not the
                    // reported angle.
                    if (hasPositionChanged) {
                        // calculate the bearing as the location has changed
                        angle = AppUtils.bearingBetween(lastLatLngByVehicle[vehicleInfo.vehicleId], vehicleInfo.position)
                        // convert -ve to +ve angle
                        if (angle < 0) {
                            // Brings a negative bearing into 0..360, e.g. -30 becomes 330.
                            angle = 360 + angle
                        }
                        bearingByVehicleId[vehicleInfo.vehicleId] = angle
                    } else {
                        // A stationary fix that reports 0 keeps the last known bearing, so a
                        // parked marker does not snap to north.
                        if (angle == 0F) {
                            // reuse the old value as the angle is zero in this position track
                            angle = bearingByVehicleId[vehicleInfo.vehicleId]!!
                        }
                        // convert -ve to +ve angle
                        if (angle < 0) {
                            angle = 360 + angle
                        }
                    }
                } else {
                    bearingByVehicleId[vehicleInfo.vehicleId] = angle
                }
                // Stored after the angle is worked out, so the next call measures movement from
                // this fix.
                lastLatLngByVehicle[vehicleInfo.vehicleId] = vehicleInfo.position
                vehicleInfo.angle = angle
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun syncFollowState() {
        // A session vehicleId of 0 means nothing is followed, so this screen takes over; following
        // another vehicle asks to unfollow first.
        val hasNoFollowing = VTSApplication.instance.getVehicleSession()?.vehicleId == 0
        val session = VTSApplication.instance.getVehicleSession()
        if (hasNoFollowing) {
            session?.updateTooltipData(selectedTooltip, tooltipList)
            resetTripState()
        } else if (session?.vehicleId != vehicleId) {
            confirmUnfollow()
        }
    }

    private fun updateVehicleMarker(bean: TooltipBean, isForceUpdate: Boolean = false) {
        bean.vehicleInfo?.let { vehicleInfo ->
            // a forced update shows the vehicle as running
            val vehicleStatus = if (isForceUpdate && !vehicleInfo.vehicleStatus.equals("RUNNING", ignoreCase = true)
            ) "RUNNING" else vehicleInfo.vehicleStatus

            when (VTSApplication.instance.getMapProvider()) {
                MapProvider.MAP_PROVIDER_GOOGLE -> {
                    marker?.let {
                        (it as Marker).setIcon(
                            BitmapDescriptorFactory.fromResource(imageHelper.getMarkerIcon(vehicleInfo.vehicleType,
                                vehicleStatus)))
                        (marker as Marker).setRotation(
                            if (AppUtils.isFixedDirection(vehicleInfo.vehicleType)) 0F else vehicleInfo.angle)
                    }
                }
                MapProvider.MAP_PROVIDER_OSM -> {
                    marker?.let {
                        if (it is OsmMarker) {
                            it.setIcon(BitmapDrawable(resources, BitmapFactory.decodeResource(resources,
                                imageHelper.getMarkerIcon(vehicleInfo.vehicleType, vehicleStatus))))
                            // OSM rotation is given as 360 minus the angle, e.g. 90 becomes 270,
                            // while Google uses the angle as is; fixed-direction types get 0 (360
                            // here).
                            it.setRotation(360 - if (AppUtils.isFixedDirection(vehicleInfo.vehicleType)) 0F else vehicleInfo.angle)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private fun updateParkingIcon(parked: Boolean) {
        binding.tooltipLayout.parkingIcon.setImageResource(
            if (parked) R.drawable.ic_tooltip_parking_on else R.drawable.ic_tooltip_parking_off
        )
    }

    private fun updateParkingIconFor(vehicleId: Int) {
        val parkedSet = AppPreferences.getInstance(this).getParkingVehicleIds()
        // Parked vehicle ids are kept as strings, so the int id is converted before lookup.
        val parked = parkedSet.contains(vehicleId.toString())
        updateParkingIcon(parked)
    }

    private fun requestOverlayPermission() {
        try{
            DialogUtils.showConfirmDialog(this@SingleVehicleActivity, getString(R.string.permission_draw_over_application),
                getString(R.string.permission_draw_over_application_messege),
                getString(R.string.grant_permission), getString(R.string.cancel), false,
                object : DialogUtils.ActionListener {
                    override fun onNegative() {}
                    override fun onPositive() {
                        // Below Android M there is no runtime overlay permission, so nothing is
                        // launched; it is also skipped when already granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(this@SingleVehicleActivity)) {
                                val myIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${packageName}"))
                                // The result arrives in onOverlayPermissionResult.
                                overlayPermissionLauncher.launch(myIntent)
                            }
                        }
                    }
                })
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Scrolls back to the top on collapse, so the next expand starts from the first row.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.bottomSheet.tooltipScroll.scrollTo(0, 0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

}
