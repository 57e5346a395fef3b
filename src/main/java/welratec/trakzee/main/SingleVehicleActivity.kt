package welratec.trakzee.main

import adapters.OptionMenuAdapter
import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.api.ApiResponse
import app.api.isSuccess
import app.common.ConnectionHelper
import app.common.DialogUtils
import app.common.FragmentHistory
import app.dashboard.GeofenceViewModel
import app.dialogs.PopupMenuHelper
import app.dialogs.TooltipPanelController
import app.dialogs.VehicleSession
import app.errors.ErrorHandler
import app.layout.binding.SingleVehicleBinding
import app.logging.Tracker
import app.map.ApiClient
import app.map.BaseMapActivity
import app.map.BaseObserver
import app.map.Resource
import app.osm.OsmMarker
import app.osm.detach
import app.osm.isAttached
import app.parking.ParkingRequest
import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.DateUtils
import app.utils.MarkerIconFactory
import app.utils.NetworkUtils
import app.viewmodel.TimerViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.maps.android.SphericalUtil
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import com.welratec.trakzeelocal.R
import formatting.MessageFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Calendar
import java.util.Collections
import java.util.Hashtable
import java.util.Locale
import java.util.concurrent.TimeUnit
import jobpoints.PointFragment
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tooltip.TooltipViewModel
import welratec.trakzee.extra.MapProvider
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.main.expense.ExpenseDetailActivity
import welratec.trakzee.main.findnearby.FindNearByActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamRecordActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamSnapshotActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamVideoActivity
import welratec.trakzee.main.livecamera.mdvr.LiveVideoPortraitActivity
import welratec.trakzee.main.livecamera.mdvr.LiveVideoSnapshotActivity
import welratec.trakzee.main.livecamera.twog_fourg.Live2g4gImagesActivity
import welratec.trakzee.models.GeofenceDataBean
import welratec.trakzee.models.LiveTrackingModel
import welratec.trakzee.models.MqttInfo
import welratec.trakzee.models.MqttLiveData
import welratec.trakzee.models.OptionMenuItem
import welratec.trakzee.models.SingleVehicleOptionItem
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripClasiificationDetailItem
import welratec.trakzee.models.TripWisePlaybackItem
import welratec.trakzee.models.VehicleInfo
import welratec.trakzee.models.WidgetTooltipData
import welratec.trakzee.reports.addgeofence.AddGeofenceActivity
import welratec.trakzee.reports.addpoi.AddPOIActivity
import welratec.trakzee.reports.maintenance.MaintenanceDetailActivity
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter

/**
 * The listener interfaces route MQTT data, session changes, detail-button clicks and adapter
 * option and widget clicks into the override methods below.
 */
class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(SingleVehicleBinding::inflate),
    VehicleSession.Callback,
    ConnectionHelper.Listener, View.OnClickListener, OptionAdapter.OptionClickListener,
    TooltipAdapter.TooltipClickListener {

    private var prevLatLng: LatLng? = null
    private var currLatLng: LatLng? = null
    /**
     * Marker object that MarkerUpdateCoroutine moves in location mode and that OSM location
     * changes detach; showTooltipList also stores its track polyline here.
     */
    private var mapObject: Any? = null
    private var vehicleType: String? = null
    private var vehicleNumber: String? = null
    /**
     * Holds the heading from the previous animated point to the next one, computed in seekToTime
     * and used as the marker rotation.
     */
    private var mapZoom = 0.0
    private var isMapReady = false
    /**
     * Index of the chosen date filter, passed to the filter screen as is; -1 is its resting value
     * and it is reset to -1 after each returned range.
     */
    private var datePosition = -1
    private var speedUnit = "Km/h"
    /**
     * Last known vehicle latitude and longitude; openDirections treats 0,0 as no location yet.
     */
    private var lastLat = 0.0
    private var lastLng = 0.0
    private var followVehicle = false
    private var endMarker: Any? = null
    /**
     * Receive time (UTC ms) of the last report queued in alTooltipData; a report with the same
     * time is not queued again.
     */
    private var lastUpdateTime: Long = 0
    private var currentLatLng: LatLng? = null
    /**
     * The user's own location from onCurrentLocationListener; the marker-selected callback in
     * setupMap needs it before opening the distance info window.
     */
    private var destinationLatLng: LatLng? = null
    var isLocationMode = false
    /**
     * Trip type chosen with the start-trip radio buttons and sent by startTrip; it goes back to 0
     * after a trip starts.
     */
    private var playbackIndex = 0
    private var startTripText: String = ""
    private var markerScale = 0

    private var loadingDialog: AlertDialog? = null
    private var detailDialog: AlertDialog? = null

    /**
     * Set when the job option is chosen, so that the next job-detail result opens the job panel;
     * the 5-minute job polls leave it false.
     */
    private var isJobRequested = false
    private var isDetailShown = true
    private var statusText: String = ""
    private var isTracking = false
    private var isRefreshing = false

    private var mapHelper: Disposable? = null
    private var lastEventTime: Long? = null
    private var popupHelper: PopupMenuHelper? = null
    /**
     * End of the last segment drawn by drawRouteSegment; null means the next report only records a
     * starting point.
     */
    private var lastRoutePoint: LatLng? = null
    /**
     * Points of the drawn live route; flushOverlays redraws them as one polyline, and seekToTime
     * keeps at most 3000 by dropping the oldest.
     */
    private var latLngList: ArrayList<LatLng> = ArrayList()
    private var connectionHelper: ConnectionHelper? = null
    /**
     * Short polylines added per animation step or route segment; flushOverlays removes them and
     * merges them into endMarker once more than 50 build up.
     */
    private var markerList: ArrayList<Any> = ArrayList()
    private var lastTooltip: TooltipBean? = null
    /**
     * Polylines of the day's playback path; drawPaths creates at most one and afterwards only
     * changes their visibility.
     */
    private var overlays: ArrayList<Any> = ArrayList()
    private var isTripStarted = false

    private var currentMarkerIcon: Int = 0
    /**
     * Session setting read in init that decides whether the playback path is drawn.
     */
    private var isAutoCenter = false
    /**
     * Vehicle shown by this screen, taken from the intent in init; it is 0 until then, so calls
     * that send it have to run after init.
     */
    private var vehicleId = 0
    private var tripPlayback: TripWisePlaybackItem? = null
    private lateinit var imageHelper: MarkerIconFactory

    /**
     * Path points of every trip from loadTripWisePlayback, flattened in response order; pathPoints
     * is another name for this same list.
     */
    private val tripPaths = ArrayList<TripWisePlaybackItem.Trip.Path>()

    /**
     * Last position and bearing per vehicle id, kept by updateVehicleAngle; both tables gain a key
     * in the same call, so a key in the first implies one in the second.
     */
    private lateinit var lastLatLngByVehicle: Hashtable<Int, LatLng>
    private lateinit var bearingByVehicleId: Hashtable<Int, Float>
    private var isFirstUpdate = true
    private var startLatLng: LatLng? = null
    /**
     * Maps a widget refresh interval in ms to the comma-joined category ids refreshed at that
     * interval; groupRefreshableCategories fills it and buildCategoryIds reads it.
     */
    private var addressCache = Hashtable<Long, String>()

    /**
     * The vehicle marker, a Google Marker or an OsmMarker depending on the map provider; null
     * until placeInitialMarker or another add call runs.
     */
    private var marker: Any? = null

    /**
     * Latest report shown; most launchers and menus take the vehicle's ids and position from it
     * and do nothing while it or its vehicleInfo is null.
     */
    private var selectedTooltip: TooltipBean? = null
    private var isFirstLocation = true
    /**
     * Intent flag; when set, the first updateTooltip loads the session's stored track through
     * showTooltipList and then clears the flag.
     */
    private var openFromWindow = false
    private var sourceLatLng: LatLng? = null
    private var targetLatLng: LatLng? = null
    private var tripCount = 0
    private var tripIndex = 0
    private lateinit var tooltipList: ArrayList<TooltipBean>
    private var showPath = true
    private var routePoints: ArrayList<LatLng>? = null
    private var locationDisposable: Disposable? = null

    /**
     * On a connectivity broadcast with a network available, reconnects the MQTT helper if it
     * reports no connection; registered only while the screen is resumed with MQTT enabled.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (NetworkUtils.isNetworkAvailable(this@SingleVehicleActivity)) {
                Log.d("Connection", "Connection Change")
                connectionHelper?.let { connectionHelper ->
                    if (!connectionHelper.isConnected()) {
                        connectionHelper.connect()
                    }
                }
            }
        }
    }

    /**
     * Draws the playback path only once: later calls reuse the polylines in overlays and only set
     * their visibility from isAutoCenter, so switching the setting off hides the path rather than
     * removing it. Nothing is drawn while isAutoCenter is false and no polyline exists yet.
     */
    private fun drawPaths() {
        try {
            if (overlays.size > 0) {
                for (splinePolygon in overlays) {
                    setPolylineVisibility(splinePolygon, isAutoCenter)
                }
            } else if (tripPaths.size > 0) {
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
        if (lastLat != 0.0 || lastLng != 0.0) {
            var uri = String.format(Locale.ENGLISH, "geo:0,0?q=")
            val label = "Source"
            val geo = String.format(Locale.ENGLISH, "%s@%f,%f", label, lastLat, lastLng)
            uri += Uri.encode(geo, "UTF-8")
            if (Intent(Intent.ACTION_VIEW, Uri.parse(uri)).resolveActivity(packageManager) == null) {
                uri = "http://maps.google.com/maps?daddr=$lastLat,$lastLng"
            }
            startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), "Select an application"))
        } else {
            showMessage(getString(R.string.location_not_proper))
        }
    }

    /**
     * Replaces the reported angle with a bearing derived from movement: when the vehicle has moved
     * since its stored position, the bearing from the old to the new point is used and stored;
     * when it has not, a zero angle is replaced by the stored bearing. Negative values are shifted
     * into 0..360, so -90 becomes 270. The first report of a vehicle keeps its own angle. An
     * exception leaves the reported angle and the stored position unchanged.
     */
    private fun updateVehicleAngle(bean: TooltipBean) {
        try {
            bean.vehicleInfo?.let { vehicleInfo ->
                var angle = vehicleInfo.angle

                if (lastLatLngByVehicle.containsKey(vehicleInfo.vehicleId)) {
                    // detect if the location has changed
                    val hasPositionChanged = AppUtils.movedDistance(
                        lastLatLngByVehicle[vehicleInfo.vehicleId]?.latitude!!, vehicleInfo.lat,
                        lastLatLngByVehicle[vehicleInfo.vehicleId]?.longitude!!, vehicleInfo.lng) > 0.0
                    if (hasPositionChanged) {
                        // calculate the bearing as the location has changed
                        angle = AppUtils.getBearing(lastLatLngByVehicle[vehicleInfo.vehicleId], vehicleInfo.position)
                        // convert -ve to +ve angle
                        if (angle < 0) {
                            angle = 360 + angle
                        }
                        // Only a bearing from real movement is remembered; the unmoved branch
                        // below does not store its angle.
                        bearingByVehicleId[vehicleInfo.vehicleId] = angle
                    } else {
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
                    // First sighting of this vehicle: the device's own angle seeds the stored
                    // bearing.
                    bearingByVehicleId[vehicleInfo.vehicleId] = angle
                }
                // Stored last, after the comparison above has used the previous position.
                lastLatLngByVehicle[vehicleInfo.vehicleId] = vehicleInfo.position
                vehicleInfo.angle = angle
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A session vehicleId of 0 means no vehicle is followed, so this vehicle starts being tracked
     * and the local route is reset; if another vehicle is followed, the user is asked to switch;
     * if it is this vehicle, nothing happens. overlayPermissionLauncher repeats the same decision
     * once the overlay permission is granted.
     */
    private fun syncFollowState() {
        val hasNoFollowing = VTSApplication.instance.getVehicleSession()?.vehicleId == 0
        val session = VTSApplication.instance.getVehicleSession()
        if (hasNoFollowing) {
            session?.startTracking(selectedTooltip, alTooltipData)
            resetTripState()
        } else if (session?.vehicleId != vehicleId) {
            confirmUnfollow()
        }
    }

    /**
     * Refreshes the existing marker's icon and rotation without moving it; updateTooltip forces
     * the update just before an animation starts. Fixed-direction vehicle types get rotation 0,
     * and on OSM the angle is mirrored, so 90 becomes 270. Map providers other than Google and OSM
     * are ignored.
     */
    private fun updateVehicleMarker2(bean: TooltipBean, isForceUpdate: Boolean = false) {
        bean.vehicleInfo?.let { vehicleInfo ->
            // a forced update shows the vehicle as running
            val vehicleStatus = if (isForceUpdate && !vehicleInfo.vehicleStatus.equals("RUNNING", ignoreCase = true)
            ) "RUNNING" else vehicleInfo.vehicleStatus

            when (VTSApplication.instance.getMapProvider()) {
                MapProvider.MAP_PROVIDER_GOOGLE -> {
                    marker?.let {
                        (it as Marker).setIcon(
                            BitmapDescriptorFactory.fromResource(imageHelper.getVehicleIcon(vehicleInfo.vehicleType,
                                vehicleStatus)))
                        (marker as Marker).setRotation(
                            if (AppUtils.isFixedDirection(vehicleInfo.vehicleType)) 0F else vehicleInfo.angle)
                    }
                }
                MapProvider.MAP_PROVIDER_OSM -> {
                    marker?.let {
                        if (it is OsmMarker) {
                            it.setIcon(BitmapDrawable(resources, BitmapFactory.decodeResource(resources,
                                imageHelper.getVehicleIcon(vehicleInfo.vehicleType, vehicleStatus))))
                            it.setRotation(360 - if (AppUtils.isFixedDirection(vehicleInfo.vehicleType)) 0F else vehicleInfo.angle)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private fun updateParkingIcon(parked: Boolean) {
        binding.layParking.ivParking.setImageResource(
            if (parked) R.drawable.ic_tooltip_parking_on else R.drawable.ic_tooltip_parking_off
        )
    }

    /**
     * Reads the parked ids saved by updateParkingMode, which are stored as strings, so vehicle 12
     * counts as parked when the set holds "12".
     */
    private fun updateParkingIconFor(vehicleId: Int) {
        val parkedSet = AppPreferences.getInstance(this).getParkingVehicleIds()
        val parked = parkedSet.contains(vehicleId.toString())
        updateParkingIcon(parked)
    }

    /**
     * Explains the need and then opens the system draw-over-apps screen for this package; the
     * result comes back through overlayPermissionLauncher, which shows this dialog again while the
     * permission is still missing. Below Android M, or when the permission is already granted,
     * confirming does nothing.
     */
    private fun requestOverlayPermission() {
        try{
            DialogUtils.showConfirmDialog(this@SingleVehicleActivity, getString(R.string.permission_draw_over_application),
                getString(R.string.permission_draw_over_application_messege),
                getString(R.string.grant_permission), getString(R.string.cancel), false,
                object : DialogUtils.ActionListener {
                    override fun onNegative() {}
                    override fun onPositive() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(this@SingleVehicleActivity)) {
                                val myIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${packageName}"))
                                overlayPermissionLauncher.launch(myIntent)
                            }
                        }
                    }
                })
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * Timer whose ticks drive tooltip polling in onTrackingTimeChanged and, with MQTT, the helper
     * refresh.
     */
    private lateinit var mTimerViewModel: TimerViewModel
    /**
     * Receive time of the newest report accepted by the tooltip observer; a polled report that is
     * older or equal is shown at lastLatLng instead of its own position.
     */
    private var lastDataTimeMillis: Long? = null
    private lateinit var bsTooltip: BottomSheetBehavior<ViewGroup>
    /**
     * Taken from the intent; an expired vehicle gets no map setup, no polling timer and a direct
     * back press.
     */
    private var isExpired = false

    private lateinit var mTooltipViewModel: TooltipViewModel
    private var currentPosition: LatLng? = null
    /**
     * Last polled tooltip; onLiveDataReceived builds each MQTT update from it, so MQTT fixes are
     * ignored until the first poll succeeds.
     */
    private var currentTooltip: TooltipBean? = null

    /**
     * Returns the field itself, so callers' changes show up in flushOverlays and resetTripState.
     */
    fun getMarkerList(): ArrayList<Any> = markerList
    /**
     * Start and end indexes in alTooltipData of the segment being animated; tooltipIndex is
     * normally routeIndex + 1, and a new animation starts once alTooltipData.size exceeds
     * tooltipIndex.
     */
    private var routeIndex = 0
    private var isPlaybackPaused = false
    /**
     * Queued reports in arrival order, animated pair by pair by seekToTime; handed to the session
     * by startTracking and cleared by resetTripState.
     */
    private lateinit var alTooltipData: ArrayList<TooltipBean>
    private var tooltipIndex = 0
    /**
     * Current seekToTime interval chain; each new segment replaces it, and disposeSubscription2
     * stops it.
     */
    private var subscription: Disposable? = null
    fun getLatLngList():ArrayList<LatLng> = latLngList
    /**
     * Chooses the branch in updateTooltip: true queues and animates reports, false only re-adds
     * the marker. init sets it when this vehicle is not the one the session follows,
     * resetTripState clears it, and showTooltipList sets it again.
     */
    private var fitBounds: Boolean = true
    private var isDetailShown2 = true


    fun getSelectedIndex() : Int = currentMarkerIcon

    fun isFollowVehicle(): Boolean = followVehicle

    private var lastLatLng: LatLng? = null

    /**
     * Loads a stored track (the session's tooltip list) and continues live from its end. The
     * positions are appended to the route and drawn as one polyline, and the indexes point past
     * the last item: 4 items give routeIndex 3 and tooltipIndex 4, so the next queued report
     * animates from item 3, while an empty list gives 0 and 1. resetTripState runs first only when
     * fitBounds is set; fitBounds is then set so that later reports take the animation branch.
     */
    fun showTooltipList(tooltipModelList: ArrayList<TooltipBean>, tooltipBean: TooltipBean) {
        try {
            val vehicleInfo = tooltipBean.vehicleInfo
            if (vehicleInfo != null) {

                if (fitBounds)
                    resetTripState()
                switchTooltipPanel(false)
                vehicleInfo.vehicleName?.let { setToolbarTitle(it) }

                fitBounds = true


                // Switching vehicles removes the old marker from the map before vehicleId changes.
                if (vehicleId != vehicleInfo.vehicleId) {
                    marker?.let { removeOverlay(it) }
                    vehicleId = vehicleInfo.vehicleId
                }
                // lastUpdateTime takes the newest stored report's time, so updateTooltip does not
                // queue that same report again.
                if (tooltipModelList.isNotEmpty()) {
                    tooltipModelList[tooltipModelList.size - 1].vehicleInfo?.let {
                        lastUpdateTime = it.dataReceivedMillisUtc
                    }
                }

                alTooltipData.addAll(tooltipModelList)
                if (tooltipModelList.size > 0) {
                    for (item in tooltipModelList) {
                        val itemInfo = item.vehicleInfo ?: continue

                        getLatLngList().add(itemInfo.position)
                        currentPosition = itemInfo.position
                        selectedTooltip = tooltipBean
                    }
                    routeIndex = tooltipModelList.size - 1
                    lastRoutePoint = vehicleInfo.position

                } else {
                    routeIndex = 0
                }
                tooltipIndex = routeIndex + 1
                // mapObject now holds the track polyline.
                mapObject = addPolylineWithPoints(Color.BLUE, 8, getLatLngList())

                if (bsTooltip.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
                }

                VTSApplication.instance.getVehicleSession()?.resetAnimation()

                // With no marker yet, placeInitialMarker adds one from selectedTooltip; otherwise
                // the marker is re-added at this vehicle's position and the camera centres on it.
                val currentMarker = marker
                if (currentMarker == null) {
                    placeInitialMarker()
                } else {
                    removeOverlay(currentMarker)
                    marker = addMarkerWithIcon(
                        vehicleInfo.position,
                        imageHelper.getVehicleIcon(vehicleInfo.vehicleType, vehicleInfo.vehicleStatus),
                        0.5f,
                        0.5f,
                        if (AppUtils.isFixedDirection(vehicleInfo.vehicleType)) 0f else vehicleInfo.angle
                    )

                    centerOnLocation(vehicleInfo.position)
                }


            }}
        catch (e:Exception) {e.printStackTrace()}
    }
    override fun getFragmentContainerId() = R.id.map_container


    override fun onCreate(savedInstanceState: Bundle?) {

      super.onCreate(savedInstanceState)
        window.setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Created first because the MQTT setup, the polling observer and the timer start below all
        // use it.
        mTimerViewModel = ViewModelProvider(this).get(TimerViewModel::class.java)
        VTSApplication.instance.getVehicleSession()?.resetAnimation()
        // Published as the companion instance before any later step can read it.
        instance = this@SingleVehicleActivity
        binding.layoutTrackingHistory.ivBack.setOnClickListener( this::onBackClick )
        if (intent != null)
        {
                // init reads the same extra again and also takes the vehicle id, type and position
                // from it.
                val vehicleData : LiveTrackingModel = intent.getSerializableExtra("openTooltipModel") as LiveTrackingModel
                setToolbarTitle(vehicleData.vehicleNumber)
                updateToolbarStatusColor(vehicleData.vehicleStatus)
                isExpired = vehicleData.isExpire
        }

        val displayMetrics = resources.displayMetrics
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics)
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)




        // Order matters: setupTooltipPanel creates customizeTooltip, which init wires callbacks
        // to, and init creates mTooltipViewModel and sets vehicleId, which setupMoreMenu uses.
        setupTooltipPanel()
        init()
        setupMoreMenu()

        binding.panelCustomizeTooltip.panelJobDetail.llvisitjob.setOnClickListener(this::onVisitedJobClick)
        binding.panelCustomizeTooltip.panelJobDetail.lldispatchjob.setOnClickListener(this::onUpcomingJobClick)

        // MQTT is used only when the session enables it and supplies both a server host and a
        // port; the helper is built after init so that it receives the real vehicleId.
        val mqttInfo = Gson().fromJson(session.getMqttInfo(),
            MqttInfo::class.java)
        if (mqttInfo != null ) {
            // Records whether MQTT is enabled; onResume and onPause register and unregister the
            // connectivity receiver on this flag.
            isPlaybackPaused = session.isMqttEnabled()
            if (session.isMqttEnabled() && mqttInfo.serverIp?.isNotEmpty() == true && mqttInfo.serverPort?.isNotEmpty() == true) {
                connectionHelper = ConnectionHelper(
                        this,
                        "${mqttInfo.serverIp}:${mqttInfo.serverPort}",
                        mqttInfo.username ?: "",
                        mqttInfo.password ?: "",
                        vehicleId,
                        this
                    )
                setupTimerViewModel()
            }
        }

        binding.detailLayout.btnFollow.setOnClickListener(this)
        binding.detailLayout.btnImmobilize.setOnClickListener(this)
        binding.detailLayout.btnParking.setOnClickListener(this)
        binding.detailLayout.btnShare.setOnClickListener(this)
        // Each tick asks onTrackingTimeChanged for a poll, and the tick value is passed on to
        // buildCategoryIds.
        mTimerViewModel.getTimerLiveData().observe(this)
        {
            onTrackingTimeChanged(it)
        }


        // Expired vehicles never start polling; otherwise the timer starts with 0 and a 5000 ms
        // period.
        if (!isExpired)
        mTimerViewModel.startTimer(0L, 5000L)

    }

    /**
     * Back closes one layer at a time: a pushed fragment, then the options panel, then a sheet
     * that is not collapsed, then the job-detail view, and only then the screen. Expired vehicles
     * leave at once.
     */
    override fun onBackPressed() {

        if (isExpired) {
            super.onBackPressed()

             return
        }

        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        else {
            if (binding.panelVehicleOptions.panelOptions.isVisible) {
              toggleTooltipPanel()
            } else {
                if (bsTooltip.state != BottomSheetBehavior.STATE_COLLAPSED) {
                    bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    if (!binding.panelCustomizeTooltip.clMainLayout.isVisible) {
                        switchTooltipPanel(false)
                    } else {
                        super.onBackPressed()


                    }
                }
            }

        }
    }

    /**
     * Turns an MQTT fix into a tooltip update. It builds a new bean from currentTooltip, with each
     * list re-wrapped in a new ArrayList, writes the fix's angle, position, speed, status and time
     * into it, and hands it to updateTooltip, so widget data stays as in the last poll. Nothing
     * happens before a poll has set currentTooltip.
     */
    override fun onLiveDataReceived(response: MqttLiveData) {
        Log.e("TIME", response.timeInMillis.toString())

        val tooltip = currentTooltip ?: return
        val newTooltip = TooltipBean()
        tooltip.sensorData?.let { newTooltip.sensorData = ArrayList(it) }
        newTooltip.vehicleInfo = tooltip.vehicleInfo?.copy()
        tooltip.widgetTooltipData?.let { newTooltip.widgetTooltipData = ArrayList(it) }
        tooltip.obdParameterData?.let { newTooltip.obdParameterData = ArrayList(it) }
        tooltip.socData?.let { newTooltip.socData = ArrayList(it) }
        newTooltip.options = ArrayList(tooltip.options)
        newTooltip.vehicleInfo?.apply {
            angle = response.angle
            lat = response.latlng.lat
            lng = response.latlng.lng
            speed = response.speed
            vehicleStatus = response.status
            dataReceivedMillis = response.timeInMillis
            dataReceivedMillisUtc = response.timeInMillis
            lastLatLng = LatLng(response.latlng.lat, response.latlng.lng)
            lastDataTimeMillis = response.timeInMillis
            // Stopped becomes Stop, the spelling that the stop checks in updateTooltip and
            // updateToolbarStatusColor match.
            if (vehicleStatus.equals("Stopped", ignoreCase = true)) vehicleStatus = "Stop"
        }

       updateTooltip(newTooltip)

    }

    /**
     * Acts only while the session's vehicle equals this screen's vehicle: it drops the marker,
     * adopts the tooltip as the selected one and places a fresh marker at its position. For any
     * other vehicle, or a tooltip without vehicleInfo, nothing changes.
     */
    override fun onVehicleChanged(tooltip: TooltipBean?)
    {
        tooltip?.apply {
            try {
                val vehicle = vehicleInfo ?: return@apply
                val vehicleSession = VTSApplication.instance.getVehicleSession()
                if (vehicleSession?.vehicleId == this@SingleVehicleActivity.vehicleId) {
                    fitBounds = true
                    marker?.let {
                        removeOverlay(it)
                        marker = null
                    }
                    this@SingleVehicleActivity.vehicleId = vehicle.vehicleId
                    VTSApplication.instance.getVehicleSession()?.resetAnimation()

                    selectedTooltip = tooltip
                    placeInitialMarker()
                    title = vehicle.vehicleName
                }
            }
            catch (e:Exception) {e.printStackTrace()}
        }
    }

    /**
     * The more item is visible only when isDetailShown2 is true; switchTooltipPanel runs this
     * again through invalidateOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.menu_single_vehicle, menu)
        menu.apply {
                findItem(R.id.menu_more_single_vehicle).isVisible = isDetailShown2
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Stops both the animation chain and the job polling and unbinds the session's view, so
     * neither keeps running against this screen; the shared session history is also cleared.
     */
    override fun onDestroy()
    {
        VTSApplication.instance.vehicleSessionHistory.clear()
        disposeSubscription2()
        disposeSubscription()
        VTSApplication.instance.getVehicleSession()?.apply {
            bindView(null)
        }

        overlayPermissionLauncher.unregister()
        datePickerLauncher.unregister()
        super.onDestroy()
    }

    /**
     * Stops the current seekToTime chain; the next segment starts a new one.
     */
    fun disposeSubscription2() {
        subscription?.dispose()
    }

    override fun onClick(view: View?) {


        when (view?.id) {
            R.id.btnParking -> {
                logEvent("tooltip", "tooltip_parking")
                val tooltip = selectedTooltip ?: return
                val info = tooltip.vehicleInfo ?: return
                // Toggles the state: a vehicle already in the saved parked set is sent parking
                // off, so the set {"12"} with vehicle 12 gives false.
                val isParking = !AppPreferences.getInstance(this).getParkingVehicleIds().contains(info.vehicleId.toString())
                updateParkingMode(isParking, info)
            }

            R.id.btnImmobilize -> {
                logEvent("tooltip", "tooltip_immobilize")
                val tooltip = selectedTooltip ?: return
                val info = tooltip.vehicleInfo ?: return
                // Immobilize needs the permission flag from the loaded vehicle options; without it
                // an access-denied dialog shows instead.
                if (hasImmobilizeAccess())
                    startActivity(Intent(this, ImmobilizeActivity::class.java)
                        .putExtra("vehicleId",vehicleId)
                        .putExtra("imeiNo",info.imeiNo.toString())
                        .putExtra("vehicleNumber",info.vehicleName)
                        .putExtra("isImmobilize",true))
                else
                 showAccessDeniedDialog()
            }

            R.id.btnFollow -> {
                logEvent("tooltip", "tooltip_follow")
                val tooltip = selectedTooltip ?: return
                tooltip.vehicleInfo ?: return
                // Following needs the draw-over-apps permission from Android M on, KitKat and
                // older are refused, and the versions in between go straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        requestOverlayPermission()
                        return
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    showMessage("This feature isn't available in this OS version.")
                    return
                }

                syncFollowState()

            }

            R.id.btnShare ->{
                logEvent("tooltip", "tooltip_share_location")
                TripDataHolder.singleUserTrackingMapClick = false
                val tooltip = selectedTooltip ?: return
                val info = tooltip.vehicleInfo ?: return
                startActivity(
                    Intent(this, ShareLocationActivity::class.java)
                        .putExtra("isEmail",mTooltipViewModel.vehicleOptionItem.configData.isEmailConfig)
                        .putExtra("isSMS",mTooltipViewModel.vehicleOptionItem.configData.isSmsConfig)
                        .putExtra("imeiNo", info.imeiNo.toString())
                        .putExtra("lat",info.lat)
                        .putExtra("long",info.lng)
                        .putExtra("vehicleId", vehicleId)
                        .putExtra("vehicleType",vehicleType)
                        .putExtra("location",info.location)
                        .putExtra("vehicle_number", info.vehicleName))

            }

        }



    }


    override fun onResume()
    {
        super.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Paired with onPause on the same flag, which changes only in onCreate, so
        // unregisterReceiver runs only for a receiver registered here.
        if (isPlaybackPaused)
            registerConnectivityReceiver()
    }
    override fun onPause() {
        super.onPause()
        if (isPlaybackPaused) {
            unregisterReceiver(connectivityReceiver)
            // MQTT is disconnected in the background; reconnecting is left to the connectivity
            // receiver and onConnectivityChanged.
            connectionHelper?.disconnect()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_more_single_vehicle -> {
                toggleTooltipPanel()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reconnects only when the helper reports a lost connection while the device still has a
     * network.
     */
    override fun onConnectivityChanged(isConnected: Boolean)
    {
        if (!isConnected && NetworkUtils.isNetworkAvailable(this))
            connectionHelper?.connect()
    }

    /**
     * Category -1 opens the engine-parameter screen with the whole selected tooltip; every other
     * category opens the generic widget detail screen, and the listed categories only add their
     * own analytics event first.
     */
    override fun onTooltipSelected(widgetData: WidgetTooltipData?) {
        widgetData ?: return

        when (widgetData.categoryId) {
            -1 -> {
                logEvent("tooltip_detail_widget", "tooltip_engine_parameter_detail")
                startActivity(
                    Intent(this, OBDParameterActivity::class.java)
                        .putExtra("ObdParameterItem",selectedTooltip)
                        .putExtra("ObdParameterTitle",AppUtils.getLabelFromMemory("2032",widgetData.label))
                )
                return
            }

            else -> {
                when (widgetData.categoryId) {
                    89 -> {
                        logEvent("tooltip_detail_widget", "tooltip_gps_information_detail")
                    }
                    71 -> {
                        logEvent("tooltip_detail_widget", "tooltip_gps_device_parameter_detail")
                    }
                    72 -> {
                        logEvent("tooltip_detail_widget", "tooltip_network_parameter_detail")
                    }
                    65 -> {
                        logEvent("tooltip_detail_widget", "tooltip_driving_behaviour_detail")
                    }
                    66 -> {
                        logEvent("tooltip_detail_widget", "tooltip_object_information_detail")
                    }
                    67 -> {
                        logEvent("tooltip_detail_widget", "tooltip_alert_info_detail")
                    }
                    69 -> {
                        logEvent("tooltip_detail_widget", "tooltip_live_job_summary_detail")
                    }
                }
                val intent = Intent(this, TooltipWidgetDetailActivity::class.java)
                    .putExtra("tooltipWidgetData",widgetData)
                    .putExtra("vehicle_id", vehicleId)
                    .putExtra("vehicle_number", vehicleNumber)
                selectedTooltip?.vehicleInfo?.let { intent.putExtra("imeiNo", it.imeiNo) }
                startActivity(intent)

            }
        }


    }
    /**
     * Gate for tooltip requests: true when no request is waiting for an answer; the tooltip
     * observer sets it and onTrackingTimeChanged clears it.
     */
    private var isFirstLoad = true
    /**
     * Derived from the speed unit in updateTooltip; selects the conversion used by
     * calculateDistance.
     */
    private var distanceUnit: String = ""
    private var dataSource: Disposable? = null
    private var secondaryDataSource: Disposable? = null

    /**
     * Maps the camera popup item and camera type to a screen: live video and snapshots exist for
     * both MDVR and dashcam, recordings only for dashcam. Unmatched combinations return true
     * without starting anything, so the click counts as handled either way.
     */
    private fun onCameraMenuItemClick(cameraTypeName: String, info: VehicleInfo, item: MenuItem): Boolean {
        val id = item.itemId
        val isDashcam = cameraTypeName.equals(TripDataHolder.CameraType.DASHCAM.getName())
        val isMdvr = cameraTypeName.equals(TripDataHolder.CameraType.MDVR.getName())

        val targetClass = when (id) {
            R.id.menu_live -> {
                when {
                    isMdvr -> LiveVideoPortraitActivity::class.java
                    isDashcam -> DashCamVideoActivity::class.java
                    else -> return true // No class to start
                }
            }
            R.id.menu_recording -> {
                if (isDashcam) DashCamRecordActivity::class.java else return true
            }
            R.id.menu_snap -> {
                when {
                    isMdvr -> LiveVideoSnapshotActivity::class.java
                    isDashcam -> DashCamSnapshotActivity::class.java
                    else -> return true
                }
            }
            else -> return true
        }

        startActivity(
            Intent(this, targetClass)
                .putExtra("toolTipModel", mTooltipViewModel.vehicleOptionItem)
                .putExtra("vehicleId", info.vehicleId)
                .putExtra("imeiNo", info.imeiNo)
        )

        return true
    }

    /**
     * Toggles showing the user's location. Turning it on enables tracking, animates to the current
     * location and checks the permission; turning it off restores the icon and, while following is
     * enabled, moves the camera back to the vehicle's last placed position.
     */
    private fun onLocateClickBody(view: View) {
        infoWindowEnabled = false
        if (!isLocationMode) {
            setTrackingEnabled(true)
            isAnimateOnCurrentLocation = true
            checkLocationPermission()
            isLocationMode = true

            binding.panelMapOption.ivCurrentLocation.setImageResource(R.drawable.ic_single_vehicle_location)
        } else {
            isLocationMode = false
            setTrackingEnabled(false)
            isAnimateOnCurrentLocation = false

            binding.panelMapOption.ivCurrentLocation.setImageResource(R.drawable.ic_single_vehicle_current_location)

            if (followEnabled) {
                currentLatLng?.let { moveCameraTo(it) }
            }
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onVisitedJobClick(view: View) {
        showPointFragment(1, "visitedPointTag", binding.panelCustomizeTooltip.panelJobDetail.tvVisitedJobValue)
    }

    private fun onUpcomingJobClick(view: View) {
        showPointFragment(2, "upComingPointTag", binding.panelCustomizeTooltip.panelJobDetail.tvUpComingJobValue)
    }

    /**
     * Wires the map callbacks and view-model observers once the map exists; for an expired vehicle
     * none of them are set, so no tooltip, job or command result is ever shown.
     */
    override fun setupMap() {
        if (isExpired) return
        // Selecting the marker enables its info window and, once both the selected report and the
        // user's location are known, opens the distance info window.
        markerSelectedCallback = {
            infoWindowEnabled = true

            checkLocationPermission()
            if (selectedTooltip != null && destinationLatLng != null) {
                setupMapProviderDependencies()
                isMapReady = true
            }
        }
        followVehicle = false
        isAnimateOnCurrentLocation = false
        binding.panelMapOption.clCurrentLocation.setOnClickListener(::onLocateClickBody)

        val mapScaleOffset = resources.getDimension(R.dimen.multiple_map_scale_top_margin).toInt()

        setFragmentPadding(
            left = 0,
            top = mapScaleOffset,
            right = 0,
            bottom = 0
        )
        // Each geofence list replaces what is drawn; an empty list only clears the map.
        val geofenceViewModel =
            ViewModelProvider(this).get(GeofenceViewModel::class.java)
        geofenceViewModel.geofenceLiveData.observe(this) { list ->
            clearGeoOverlays()
            if (list.size > 0) {
                drawGeofences(list)
            }
        }
        showLoading()

        // Stores the user's location as the far end of the distance; in location mode it also
        // starts a marker update from currLatLng, which needs both mapObject and currLatLng set.
        onCurrentLocationListener = setOnCurrentLocationListener@{ latLng ->
            destinationLatLng = latLng

            if (isLocationMode) {
                val marker = mapObject ?: return@setOnCurrentLocationListener
                val startPos = currLatLng ?: return@setOnCurrentLocationListener

                CoroutineScope(Dispatchers.Main).launch {
                    MarkerUpdateCoroutine(this@SingleVehicleActivity, marker, startPos).execute()
                }

            } else if (isAnimateOnCurrentLocation) {
                setTooltipVisible(true)
                binding.panelMapOption.ivCurrentLocation.setImageResource(R.drawable.ic_single_vehicle_location)
            }
        }

        // On OSM a location change detaches the mapObject marker if it is attached; isMapReady is
        // cleared for any provider.
        onLocationChangeListener = { location ->
            isMapReady = false
            if (VTSApplication.instance.getMapProvider() == MapProvider.MAP_PROVIDER_OSM) {
                mapObject?.let { marker ->
                    val osmMarker = (marker as? OsmMarker) ?: return@let
                    if (osmMarker.isAttached()) {
                        osmMarker.detach()
                    }
                }
            }
        }

        // Each result re-opens the polling gate (isFirstLoad), so the next timer tick may send a
        // request; requests therefore never overlap, one per answered response.
        mTooltipViewModel.tooltipLiveData.observe(this) { result ->
            isFirstLoad = true
            when (result) {
                is Resource.Success -> {
                    val data = result.data
                    // For example, with lastDataTimeMillis at 1000 a report stamped 900 is shown
                    // at lastLatLng, while one stamped 1100 keeps its own position and moves the
                    // mark to 1100; the first result only sets the mark.
                    lastDataTimeMillis?.let { lastTooltipTime ->
                        data.vehicleInfo?.apply {
                            // Data that is not newer keeps the last known position
                            if (dataReceivedMillisUtc <= lastTooltipTime) {
                                lastLatLng?.let { latLng ->
                                    lat = latLng.latitude
                                    lng = latLng.longitude
                                }
                            } else {
                                lastDataTimeMillis = dataReceivedMillisUtc
                            }
                        }
                    } ?: run {
                        lastDataTimeMillis = data.vehicleInfo?.dataReceivedMillisUtc
                    }
                    // Refreshes the interval map that the next request's category ids are built
                    // from.
                    groupRefreshableCategories(data.widgetTooltipData)

                    updateTooltip(data)
                    // Kept as the template that MQTT updates are built from.
                    currentTooltip = data
                    showLoadingView()
                }

                is Resource.Error -> {
                    hideLoading()
                    showApiError()
                }
            }
        }

        mTooltipViewModel.jobDetailLiveData.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    // Only a user-requested lookup opens the job panel and starts the 5-minute
                    // polling; the polls themselves only refresh the counts below.
                    if (isJobRequested) {
                        if (result.data.isVehicleOnJob) {
                            toggleTooltipPanel()
                            switchTooltipPanel(true)
                            startTooltipTimer()
                        } else {
                            showMessage(getString(R.string.no_record_found))
                        }
                        isJobRequested = false
                    }
                    val bean = result.data.jobData
                    bean?.apply {
                        binding.panelCustomizeTooltip.panelJobDetail.tvJobName.text = jobName
                        binding.panelCustomizeTooltip.panelJobDetail.tvTotalJobValue.text = jobTotalPoint.toString()
                        binding.panelCustomizeTooltip.panelJobDetail.tvVisitedJobValue.text = jobVisitedPoint.toString()
                        binding.panelCustomizeTooltip.panelJobDetail.tvUpComingJobValue.text = jobUpcomingPoint.toString()
                    }
                }

                is Resource.Error -> {
                    showApiError()
                }
            }
        }
        // Result of the e-lock command sent from onTooltipClicked.
        mTooltipViewModel.commandResultLiveData.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    showMessage(getString(R.string.command_added_successfully))
                }

                is Resource.Error -> {
                    ErrorHandler.handle(result, this)
                }
            }
        }
    }

    fun setCurrentMarkerIcon(itemID: Int) {
        currentMarkerIcon = itemID
    }

    fun setTrackingEnabled(enabled: Boolean) {
        followVehicle = enabled
    }

    /**
     * Ids 1, 3 and 4 fall through to one startActivity that adds the selected tooltip; 2 and 5 act
     * and return on their own, and unknown ids do nothing.
     */
    override fun onOptionClick(id: Int) {
        val intent: Intent = when (id) {
            1 -> {
                logEvent("tooltip_location_option", "tooltip_find_near_by")

                if (!isInternetAvailable()) {
                    showNoInternetDialog()
                    return
                }
                Intent(this@SingleVehicleActivity, FindNearByActivity::class.java)
            }
            2 -> {
                logEvent("tooltip_location_option", "tooltip_street_view")
                val toolTipBean = selectedTooltip ?: return
                val vehicleInfo = toolTipBean.vehicleInfo ?: return
                try {
                    val uri = "google.streetview:cbll=${vehicleInfo.lat},${vehicleInfo.lng}"
                    val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    // Street View opens in the lite maps package when installed, otherwise in the
                    // full one; any failure to start shows a maps-not-found message.
                    mapIntent.setPackage(
                        if (this@SingleVehicleActivity.isMapsLiteInstalled()) "com.google.android.apps.mapslite"
                        else "com.google.android.apps.maps"
                    )
                    startActivity(mapIntent)
                    return
                } catch (ex: Exception) {
                    showMessage(getString(R.string.google_map_not_found))
                    ex.printStackTrace()
                    return
                }
            }
            3 -> {
                logEvent("tooltip_location_option", "tooltip_add_geofence")
                Intent(
                    this@SingleVehicleActivity,
                    AddGeofenceActivity::class.java
                ).putExtra("isFromTracking", true)
            }
            4 -> {
                logEvent("tooltip_location_option", "tooltip_add_address")
                Intent(this@SingleVehicleActivity, AddPOIActivity::class.java)
                    .putExtra("poiDataIU", "insert")
                    .putExtra("isFromTracking", true)
            }
            5 -> {
                logEvent("tooltip_location_option", "tooltip_driver_navigate")
                openDirections()
                return
            }
            else -> return
        }
        startActivity(intent.putExtra("toolTipModel", selectedTooltip))
    }

    /**
     * Opens the point list only for a non-empty count text that is not "0"; pointStatus is 1 from
     * the visited row and 2 from the upcoming row. The fragment goes on the back stack, which
     * onBackPressed pops first.
     */
    private fun showPointFragment(pointStatus: Int, tag: String?, textView: AppCompatTextView) {
        if (textView.text?.isNotEmpty() == true && textView.text != "0") {
            val bundle = Bundle()
            bundle.putInt("pointStatus", pointStatus)
            val pointFragment = PointFragment()
            pointFragment.arguments = bundle
            FragmentHistory.addFragment(
                supportFragmentManager,
                pointFragment,
                R.id.container,
                tag.orEmpty(),
                true
            )
        }
    }

    /**
     * Sends a tooltip request on a timer tick only when the network is up and the previous request
     * has been answered (isFirstLoad); ticks that arrive meanwhile are dropped. The requested
     * category ids depend on the tick value through buildCategoryIds.
     */
    private fun onTrackingTimeChanged(timeInSeconds: Long?) {
        timeInSeconds?.let {
            if (isInternetAvailable()) {
                val id = vehicleId
                Tracker.logEvent("getTrackingWidgets")
                if (isFirstLoad) {
                    mTooltipViewModel.getVehicleToolTipDataForMobile(
                        id,
                        buildCategoryIds(it),
                        currentTooltip?.vehicleData
                    )
                    isFirstLoad = false
                }
                // Setting null notifies the observers again with null, which both timer observers
                // ignore.
                mTimerViewModel.getTimerLiveData().value = null
            }
        }
    }

    /**
     * Replaces the many per-step segment polylines with one polyline over all of latLngList: the
     * first call creates endMarker, later calls update its points.
     */
    fun flushOverlays() {
        for (marker in markerList) {
            removeMarker(marker)
        }
        markerList.clear()

        endMarker?.let {
            updatePolylinePoints(getLatLngList(), it)
        } ?: run {
            endMarker = addPolylineWithPoints(Color.BLUE, 8, getLatLngList())
        }
    }
    /**
     * Server trip id of the running classified trip, 0 when none is known.
     */
    private var pathIndex = 0
    /**
     * Trip name typed in the start dialog and sent by startTrip.
     */
    private var reportType = ""

    /**
     * Scrolls the panel content back to the top whenever the sheet collapses, so it reopens at the
     * start.
     */
    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.panelCustomizeTooltip.tooltipScrollView.scrollTo(0, 0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    /**
     * Converts the spherical distance in metres into distanceUnit: 5000 m gives 5.0 km, about
     * 3.107 miles, or about 2.700 in the last case. The km and miles results pass through Float,
     * so they keep only float precision.
     */
    private fun calculateDistance(vehicleLat: LatLng, playbackLat: LatLng): Double {
        val distance = SphericalUtil.computeDistanceBetween(vehicleLat, playbackLat)
        return when {
            distanceUnit.equals("km", ignoreCase = true) -> (distance / 1000).toFloat().toDouble()
            distanceUnit.equals("miles", ignoreCase = true) -> (distance / 1609.34).toFloat().toDouble()
            // metres to nautical miles
            else -> distance * 0.000539957
        }
    }

    /**
     * Starts a classified trip with the chosen type (playbackIndex) and name (reportType). On
     * success the returned trip_id goes into pathIndex, which endTrip sends later and option 12
     * reads; on failure only the server message shows and the dialog stays open.
     */
    private fun startTrip(vehicleInfo: VehicleInfo) {
        if (isInternetAvailable()) {
            showLoading()
            apiService.getClassifyTripStatus(
                vehicleInfo.imeiNo,
                playbackIndex,
                vehicleInfo.location,
                reportType,
                session.userId,
                "37".toInt()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<JsonObject>>(
                        this,
                    ) {
                    override fun onSuccess(response: ApiResponse<JsonObject>) {
                        if (response.isSuccess) {
                            playbackIndex = 0
                            startTripDialog?.dismiss()
                            response.data?.let {
                                pathIndex = it.get("trip_id").asInt
                            }
                            showMessage(getString(R.string.trip_started_successfully))
                        } else {
                            showMessage(response.message)
                        }
                    }
                })
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Fetches the default day's replay, flattens every trip's path into pathPoints and draws it
     * through drawPaths when any point exists. The trips are sorted by start time after
     * flattening, so pathPoints keeps the response order.
     */
    private fun loadTripWisePlayback() {
        toCalendar.set(Calendar.SECOND, 0)

        showLoading()
        apiService.getReplay(
            session.userId,
            vehicleId,
            session.getPlaybackType(),
            DateUtils.defaultStartCalendar().timeInMillis,
            DateUtils.defaultEndCalendar().timeInMillis,
            "NO",
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<TripWisePlaybackItem>>(
                    this,
                ) {
                override fun onSuccess(response: ApiResponse<TripWisePlaybackItem>) {
                    try {
                        if (response.data != null) {
                            response.data?.let { tripWisePlaybackItem = it }
                            pathPoints.clear()
                            tripWisePlaybackItem.trips.forEach { trip ->
                                trip.path.forEach { pathPoints.add(it) }
                            }
                            if (pathPoints.size > 0) {
                                Collections.sort(tripWisePlaybackItem.trips) { trip1, trip2 ->
                                    trip1.startMillis.compareTo(trip2.startMillis)
                                }

                                drawPaths()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }
            })
    }

    /**
     * Polls job details once immediately and then every 5 minutes while the network is up; the
     * disposable is kept so that switchTooltipPanel(false) and onDestroy can stop it. Errors end
     * the chain silently.
     */
    private fun startTooltipTimer() {
        try {
            Observable.interval(0L, 5L, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Long) {
                        if (isInternetAvailable())
                            mTooltipViewModel.getJobDetailData(vehicleId)
                    }

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Joins the values of all entries whose key divides the scaled mask
    private fun buildCategoryIds(categoryMask: Long): String {
        // For example, mask 10 scales to 10000: keys 5000 and 10000 divide it and 30000 does not,
        // so their id lists are joined in the table's iteration order. A zero mask or no match
        // gives an empty string. Keys are at least 5000 because groupRefreshableCategories raises
        // smaller intervals, so the modulo never divides by zero.
        val builder = StringBuilder()
        if (categoryMask != 0L) {
            var prefix = ""
            addressCache.forEach {
                if ((1000 * categoryMask) % it.key == 0L) {
                    builder.append(prefix)
                    builder.append(it.value)
                    prefix = ","
                }
            }
        }
        return builder.toString()
    }

    /**
     * ViewModelProvider gives back the same TimerViewModel for this activity as mTimerViewModel,
     * so this observer sees the same ticks as the polling observer, and each non-null tick invokes
     * the helper's refresh callback. The timer is started here with a 10000 ms period, and
     * onCreate then calls startTimer again with 5000 ms unless the vehicle is expired.
     */
    private fun setupTimerViewModel() {
        val timerModel: TimerViewModel = ViewModelProvider(this).get(TimerViewModel::class.java)
        timerModel.getTimerLiveData().observe(this) { time ->
            // Handle the timer tick
            if (time != null) {
                connectionHelper?.refreshCallback?.invoke()
            }
        }
        mTimerViewModel.startTimer(0L, 10000L)
    }

    /**
     * Opens the date filter seeded with the current range and datePosition; the chosen range comes
     * back through datePickerLauncher.
     */
    private fun openPlaybackDateFilter(view: View) {
        logEvent("tooltip", "tooltip_playback")
        datePickerLauncher.launch(
            Intent(this, ReportDateDialogFilter::class.java)
                .putExtra("from", fromCalendar.time.time)
                .putExtra("to", toCalendar.time.time)
                .putExtra("playbackDateRange", true)
                .putExtra("isFromSingleVehicle", true)
                .putExtra("showTime", true)
                .putExtra("showInterval", false)
                .putExtra("datePosition", datePosition)
        )
    }

    /**
     * Must run before init, which assigns callbacks on customizeTooltip. Nested scrolling is
     * switched off on both lists so that they scroll with the panel's scroll view.
     */
    private fun setupTooltipPanel() {
        customizeTooltip = TooltipPanelController(this, binding.panelCustomizeTooltip)
        bsTooltip =
            BottomSheetBehavior.from(binding.panelCustomizeTooltip.panelTrackingTooltip)
        bsTooltip.addBottomSheetCallback(TooltipSheetCallback())
        showTooltipShimmer()
        ViewCompat.setNestedScrollingEnabled(binding.panelCustomizeTooltip.layoutTooltipContent.rvTooltipItems, false)
        ViewCompat.setNestedScrollingEnabled(binding.panelCustomizeTooltip.layoutTooltipContent.rvTooltipDetails, false)
    }

    /**
     * Shows the shimmer in place of content and, once it is laid out, sizes the sheet's peek from
     * the shimmer height, so the map padding fits before data arrives.
     */
    private fun showTooltipShimmer() {
        binding.panelCustomizeTooltip.layoutTooltipContent.root.visibility = View.GONE
        binding.panelCustomizeTooltip.panelShimmer.visibility = View.VISIBLE
        binding.panelCustomizeTooltip.panelShimmer.post {
            adjustLayoutOnPost(
                resources.configuration,
                binding.panelCustomizeTooltip.panelShimmer,
            )
        }
    }

    /**
     * The loaded options are stored in mTooltipViewModel.vehicleOptionItem, which the share,
     * immobilize, camera and playback launches read later, so those actions depend on this request
     * having succeeded. The request sends vehicleId, so this has to run after init.
     */
    private fun setupMoreMenu() {
        val adMoreMenu = OptionMenuAdapter(this)
        binding.panelVehicleOptions.rvMoreMenu.adapter = adMoreMenu
        adMoreMenu.setItemClickListener { _, data ->
            handleOptionMenuItem(data)
        }

        mTooltipViewModel.vehicleOptionsLiveData.observe(this) { state ->
            if (state is Resource.Success) {
                mTooltipViewModel.vehicleOptionItem = state.data as SingleVehicleOptionItem
                adMoreMenu.setOptions((state.data as SingleVehicleOptionItem).options)
            } else if (state is Resource.Error) {
                showMessage(state.message)
            }
        }
        mTooltipViewModel.getVehicleMoreOptions(vehicleId)
    }
    /**
     * init sets it true, which selects the queue-and-animate branch of updateTooltip.
     */
    private var isFirstLoad2 = false
    val subtitle get() = distanceUnit
    private lateinit var dummyLatLngs: ArrayList<LatLng>

    /**
     * Reads the vehicle from the intent, creates the per-vehicle tables and lists that
     * updateTooltip and resetTripState need, wires the tooltip panel callbacks and starts the
     * playback fetch.
     */
    private fun init() {
        mTooltipViewModel = ViewModelProvider(this)[TooltipViewModel::class.java]
        setShowInfoWindow(true)
        openFromWindow = intent?.getBooleanExtra("openFromWindow", false) ?: false

        (intent?.getSerializableExtra("openTooltipModel") as? LiveTrackingModel)?.let {
            setToolbarTitle(it.vehicleNumber)
            updateToolbarStatusColor(it.vehicleStatus)
            isExpired = it.isExpire
            vehicleId = it.vehicleId
            title = it.vehicleNumber
            vehicleType = it.vehicleType
            vehicleNumber = it.vehicleNumber
            isFirstLoad2 = session.isFirstLoadEnabled()
            isFirstLoad2 = true
            lastLat = it.lat
            lastLng = it.lon
            // True when this vehicle is not the one the session already follows: with the session
            // following 7, opening 12 gives true and opening 7 gives false; vehicleId 0 gives
            // false.
            fitBounds =
                if (vehicleId != 0) {
                    vehicleId != VTSApplication.instance.getVehicleSession()?.vehicleId
                } else {
                    false
                }
        }

        // Created here because updateTooltip, updateVehicleAngle and resetTripState all use these
        // before any other setup could create them.
        imageHelper = MarkerIconFactory(this)
        lastLatLngByVehicle = Hashtable()
        bearingByVehicleId = Hashtable()
        alTooltipData = ArrayList()
        alDummyLatLng = ArrayList()

        VTSApplication
            .instance
            .getVehicleSession()
            ?.addListener(this)
        binding.btnPlayback.setOnClickListener(::openPlaybackDateFilter)

        // A value of on or off, in any case, shows the immobilize map button with the matching
        // icon; any other value hides it.
        customizeTooltip.onImmobilizeChanged = { widgetData ->
            when (widgetData.value.lowercase(Locale.ENGLISH)) {
                "on" -> {
                    binding.panelMapOption.clImmobilize.visibility = View.VISIBLE
                    binding.panelMapOption.ivImmobilize.setImageResource(R.drawable.ic_tooltip_map_immobilize_on)
                }

                "off" -> {
                    binding.panelMapOption.clImmobilize.visibility = View.VISIBLE
                    binding.panelMapOption.ivImmobilize.setImageResource(R.drawable.ic_tooltip_map_immobilize_off)
                }

                else -> {
                    binding.panelMapOption.clImmobilize.visibility = View.GONE
                }
            }
        }

        customizeTooltip.onImmobilizeClicked = { widgetData ->
            logEvent("tooltip_detail_widget", "tooltip_immobilize_widget")
            selectedTooltip?.vehicleInfo?.let {
                if (isInternetAvailable()) {

                    Intent(this, ImmobilizeActivity::class.java).apply {
                        putExtra("vehicleId", this@SingleVehicleActivity.vehicleId)
                        putExtra("imeiNo", it.imeiNo.toString())
                        putExtra("vehicleNumber", it.vehicleName)
                        putExtra("isImmobilize", true)
                        putExtra("isSecurity", false)
                    }.also { intent ->
                        startActivity(intent)
                    }

                } else {
                    showNoInternetDialog()
                }
            }
        }

        customizeTooltip.onDoorClicked = { widgetData ->
            logEvent("tooltip_detail_widget", "tooltip_door_widget")
            selectedTooltip?.vehicleInfo?.let {
                if (isInternetAvailable()) {

                    Intent(this, DoorActivity::class.java).apply {
                        putExtra("vehicleId", it.vehicleId)
                        putExtra("imeiNo", it.imeiNo)
                        putExtra("vehicleNumber", it.vehicleName)
                    }.also { intent -> startActivity(intent) }

                } else {
                    showNoInternetDialog()
                }
            }
        }

        // Boot action
        customizeTooltip.onBootClicked = { widgetData ->
            logEvent("tooltip_detail_widget", "tooltip_boot_widget")
            selectedTooltip?.vehicleInfo?.let {
                if (isInternetAvailable()) {

                    Intent(this, BootActivity::class.java).apply {
                        putExtra("vehicleId", this@SingleVehicleActivity.vehicleId)
                        putExtra("imeiNo", it.imeiNo.toString())
                        putExtra("vehicleNumber", it.vehicleName)
                        putExtra("isBoot", true)
                    }.also { intent ->
                        startActivity(intent)
                    }

                } else {
                    showNoInternetDialog()
                }
            }
        }

        // Camera features (live video, snapshot, records)
        customizeTooltip.onCameraFeatureClicked = setOnCameraFeatureClicked@{ featureId ->
            mTooltipViewModel.vehicleOptionItem.videoData?.let { videoData ->

                if (isInternetAvailable()) {

                    val cameraFeatures = videoData.cameraFeatureIds!!.split(",")
                        .map {
                            it.toInt()
                        }

                    var cameraType = videoData.cameraTypeName
                    cameraType = cameraType.replace(" ", "")
                    // The camera type is compared with its spaces removed; only MDVR and dashcam
                    // open a screen, and unknown feature ids do nothing.
                    val isDashcam = cameraType == TripDataHolder.CameraType.DASHCAM.value
                    val isMDVR = cameraType == TripDataHolder.CameraType.MDVR.value
                    if (isDashcam || isMDVR) {
                        selectedTooltip?.vehicleInfo?.let { vehicleInfo ->
                            val intent =
                                Intent(
                                    this,
                                    // 4109/4112: live video, 4110/4113: live image, 4111: recorded video
                                    when (featureId) {
                                        4109, 4112 ->
                                            if (isMDVR) {
                                                LiveVideoPortraitActivity::class.java
                                            } else if (isDashcam) {
                                                DashCamVideoActivity::class.java
                                            } else {
                                                return@setOnCameraFeatureClicked
                                            }

                                        4110, 4113 ->
                                            if (isMDVR) {
                                                LiveVideoSnapshotActivity::class.java
                                            } else if (isDashcam) {
                                                DashCamSnapshotActivity::class.java
                                            } else {
                                                return@setOnCameraFeatureClicked
                                            }

                                        4111 ->
                                            if (isDashcam) {
                                                DashCamRecordActivity::class.java
                                            } else {
                                                return@setOnCameraFeatureClicked
                                            }

                                        else ->
                                            return@setOnCameraFeatureClicked
                                    },
                                ).apply {
                                    putExtra(
                                        "toolTipModel",
                                        mTooltipViewModel.vehicleOptionItem,
                                    )
                                    putExtra("vehicleId", vehicleInfo.vehicleId)
                                    putExtra("imeiNo", vehicleInfo.imeiNo)
                                }
                            startActivity(intent)
                        }
                    }
                } else {
                    showNoInternetDialog()
                }
            }
        }

        // Sends an e-lock Off command for the vehicle; the loader stays until
        // commandResultLiveData reports back.
        customizeTooltip.onTooltipClicked = {
            it.vehicleInfo?.let { vehicleInfo ->
                mTooltipViewModel.applyElockUnlockCommand(
                    vehicleInfo.vehicleId,
                    vehicleInfo.imeiNo,
                    "Off",
                )
                showLoading()
            }
        }

        // Read before loadTripWisePlayback because its drawPaths decides on this value.
        isAutoCenter = session.isAutoCenterEnabled()

        loadTripWisePlayback()
    }

    /** Bottom-sheet tooltip panel ---------------------------------------------------------- */
    private fun switchTooltipPanel(show: Boolean) {
        // true swaps the sheet to the job-detail view with a thinner 13 dp handle; false returns
        // to the vehicle view with a 24 dp handle, stops the 5-minute job polling and restores the
        // vehicle's title and subtitle.
        val fade = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_from_left)
        val slide = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_from_right)
        if (show) {
            bsTooltip.setState(BottomSheetBehavior.STATE_COLLAPSED)
            binding.panelCustomizeTooltip.viewHandle.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    13.0f,
                    resources.displayMetrics,
                ).toInt(),
            )
            // The view swap runs 250 ms later on binding.panelCustomizeTooltip.clMainLayout's queue. isDetailShown and the
            // options menu are updated before that swap happens.
            binding.panelCustomizeTooltip.clMainLayout.postDelayed({
                binding.panelCustomizeTooltip.clMainLayout.clearAnimation()
                binding.panelCustomizeTooltip.clMainLayout.visibility = View.INVISIBLE
                binding.panelCustomizeTooltip.panelJobDetail.root.startAnimation(slide)
                binding.panelCustomizeTooltip.panelJobDetail.root.visibility = View.VISIBLE
                binding.panelCustomizeTooltip.tooltipScrollView.visibility = View.GONE
                setToolbarTitle(MessageFormatter.format(getString(R.string.job_detail)).toString())
                setSubtitle("")
            }, 250L)
            isDetailShown = false
        } else {
            this.disposeSubscription()
            binding.panelCustomizeTooltip.viewHandle.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24.0f,
                    resources.displayMetrics,
                ).toInt(),
            )
            binding.panelCustomizeTooltip.panelJobDetail.root.clearAnimation()
            binding.panelCustomizeTooltip.panelJobDetail.root.visibility = View.GONE
            binding.panelCustomizeTooltip.clMainLayout.startAnimation(fade)
            binding.panelCustomizeTooltip.clMainLayout.visibility = View.VISIBLE
            binding.panelCustomizeTooltip.tooltipScrollView.visibility = View.VISIBLE
            selectedTooltip?.vehicleInfo?.let { vehicleInfo ->
                setToolbarTitle(vehicleInfo.vehicleName!!)
                // The subtitle prefers endTripText, the time of the last shown report, over the
                // selected report's own time.
                setSubtitle(
                    if (!endTripText.isNullOrEmpty()) {
                        endTripText
                    } else {
                        vehicleInfo.dataReceivedTime
                    },
                )
            }
            isDetailShown = true
        }
        invalidateOptionsMenu()
    }

    /**
     * Caches both the source and the resized image on disk, crops to the header view, and shows
     * the placeholder while loading.
     */
    private fun loadCameraImage(imageUrl: String) {
        Glide.with(this)
            .load(imageUrl)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_tooltip_camera_placeholder)
            .centerCrop()
            .into(binding.layHeader.ivVehicleImage)
    }

    /**
     * For example, refreshable widgets in category 3 at 2000 ms, 7 at 5000 ms and 9 at 10000 ms
     * give 5000 to "3,7" and 10000 to "9". Intervals below 5000 are raised in the widget objects
     * themselves. Entries are only put, so an interval missing from a later response keeps its
     * earlier ids.
     */
    private fun groupRefreshableCategories(trackerList: ArrayList<WidgetTooltipData>?) {
        if (trackerList != null) {
            for (widget in trackerList) {
                if (widget.refreshable && widget.refreshInterval < 5000L) {
                    widget.refreshInterval = 5000L
                }
            }

            // Step 1: Filter refreshable = true
            val refreshableList = trackerList.filter { it.refreshable }

            // Step 2: Group by refreshInterval
            val groupedMap = refreshableList.groupBy { it.refreshInterval }

            // Step 3: Join the category ids of each interval and save in map
            for ((interval, widgets) in groupedMap) {
                addressCache.put(interval, TextUtils.join(",", widgets.map { it.categoryId }))
            }
        }
    }
    private var playbackItem: TripWisePlaybackItem? = null

    // Receives the chosen date range and opens the playback screen for it
    private val datePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    fromCalendar.timeInMillis = data.getLongExtra("from", Calendar.getInstance().timeInMillis)
                    toCalendar.timeInMillis = data.getLongExtra("to", Calendar.getInstance().timeInMillis)
                    // Defaults to 1 when the filter sends no position; the filter name is logged
                    // only for an index inside the filter list.
                    datePosition = data.getIntExtra("datePosition", 1)
                    if (datePosition < DateUtils.getDateFilterList(this).size) {
                        logEvent("playback_date_filter", DateUtils.getDateFilterList(this)[datePosition])
                    }
                    if (isInternetAvailable()) {
                        val playbackItem = selectedTooltip
                        if (playbackItem != null) {
                            val info = playbackItem.vehicleInfo
                            if (info != null) {
                                val intent = Intent(applicationContext, PlaybackActivity::class.java)
                                intent.putExtra("toolTipModel", mTooltipViewModel.vehicleOptionItem)
                                intent.putExtra("vehicleId", vehicleId)
                                intent.putExtra("imeiNo", info.imeiNo)
                                intent.putExtra("speedUnit", speedUnit)
                                intent.putExtra("vehicleType", vehicleType)
                                intent.putExtra("from", fromCalendar.timeInMillis)
                                intent.putExtra("to", toCalendar.timeInMillis)
                                intent.putExtra("datePosition", datePosition)
                                startActivity(intent)
                            }
                        }
                    } else {
                        showNoInternetDialog()
                    }
                    // Reset to -1 after every returned range, whether or not playback opened.
                    datePosition = -1
                }
            }
        }

    // Returns from the overlay permission screen
    private val overlayPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    // Same follow decision as syncFollowState; if the permission is still missing,
                    // the explanation dialog comes back.
                    val isFollowing =
                        VTSApplication.instance.getVehicleSession()?.vehicleId == 0
                    val vehicleSession = VTSApplication.instance.getVehicleSession()
                    if (isFollowing) {
                        vehicleSession?.startTracking(selectedTooltip, alTooltipData)
                        resetTripState()
                    } else if (vehicleSession?.vehicleId != vehicleId) {
                        confirmUnfollow()
                    }
                } else {
                    requestOverlayPermission()
                }
            }
        }

    /**
     * Sends the new parking state for one vehicle along with the session's fcm token, the position
     * and a 1 or 0 flag. On acceptance, parking vehicle 12 adds "12" to the saved ids and
     * unparking removes it; offline the request is not sent at all.
     */
    private fun updateParkingMode(parkingMode: Boolean, info: VehicleInfo) {
        val request = ParkingRequest().apply {
            setVehicleId(info.vehicleId)
            setVehicleName(info.vehicleName)
            setParkingMode(parkingMode)
            setLat(info.lat)
            setLng(info.lng)
            setImeiNo(info.imeiNo.toString())
        }

        if (!isInternetAvailable()) {
            showNoInternetDialog()
        } else {

            showLoading()

            apiService
                .saveParkingMode(
                    ApiClient.buildRequest(
                        "fcm_key" to session.fcmToken,
                        "vehicle_data" to arrayListOf(request.toParams()),
                        "lat" to request.lat,
                        "lng" to request.lng,
                        "parking_mode" to if (parkingMode) 1 else 0
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<JsonObject>>(this@SingleVehicleActivity) {
                    override fun onSuccess(response: ApiResponse<JsonObject>) {
                        if (!response.isSuccess) return
                        // UI & persistence only after API success
                        this@SingleVehicleActivity.updateParkingIcon(parkingMode)

                        val preferences = AppPreferences.getInstance(this@SingleVehicleActivity)
                        val ids = preferences.getParkingVehicleIds().toMutableList() as ArrayList<String>

                        if (parkingMode) {
                            ids.add(info.vehicleId.toString())
                        } else {
                            ids.remove(info.vehicleId.toString())
                        }

                        preferences.setParkingVehicleIds(ids)
                    }
                })
        }
    }

    /**
     * The status match ignores case; an unknown status leaves both backgrounds as they were.
     */
    private fun updateToolbarStatusColor(status: String) {
        when (status.lowercase(Locale.ENGLISH)) {

            "running" -> {
                binding.panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_running)
                binding.panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.bg_tooltip_toolbar_sub_detail_running
                    )
            }

            "idle" -> {
                binding.panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_idle)
                binding.panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_sub_detail_idle)
            }

            "stop" -> {
                binding.panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_stop)
                binding.panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_sub_detail_stop)
            }

            "inactive" -> {
                binding.panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_inactive)
                binding.panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.bg_tooltip_toolbar_sub_detail_inactive
                    )
            }
        }
    }

    /**
     * Dispatches the more-menu entries by id; every entry needs a selected report with
     * vehicleInfo, several also need a network first, and ids outside 1 to 18 do nothing.
     */
    private fun handleOptionMenuItem(item: OptionMenuItem) {
        val tooltipBean = selectedTooltip ?: return
        val info = tooltipBean.vehicleInfo ?: return
        when (item.id) {

            // Follow: the same permission and version gates as the follow button, with the options
            // panel closed first.
            1 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        requestOverlayPermission()
                        return
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    showMessage("This feature isn't available in this OS version.")
                    return
                }
                toggleTooltipPanel()
                syncFollowState()
            }

            2 -> {
                startActivity(
                    Intent(this, AddGeofenceActivity::class.java)
                        .putExtra("isFromTracking", true)
                        .putExtra("toolTipModel", selectedTooltip)
                )
            }

            3 -> {
                startActivity(
                    Intent(this, AddPOIActivity::class.java)
                        .putExtra("poiDataIU", "insert")
                        .putExtra("isFromTracking", true)
                        .putExtra("toolTipModel", selectedTooltip)
                )
            }

            4 -> {
                TripDataHolder.setShareLocationActive(false)
                startActivity(
                    Intent(this, ShareLocationActivity::class.java)
                        .putExtra("isEmail", mTooltipViewModel.vehicleOptionItem.configData.isEmailConfig)
                        .putExtra("isSMS", mTooltipViewModel.vehicleOptionItem.configData.isSmsConfig)
                        .putExtra("imeiNo", info.imeiNo.toString())
                        .putExtra("lat", info.lat)
                        .putExtra("long", info.lng)
                        .putExtra("vehicleId", vehicleId)
                        .putExtra("vehicleType", vehicleType)
                        .putExtra("location", info.location)
                        .putExtra("vehicle_number", info.vehicleName)
                )
            }

            5 -> {
                if (!isInternetAvailable()) {showNoInternetDialog();return }
                startActivity(Intent(this, FindNearByActivity::class.java).putExtra("toolTipModel", selectedTooltip))
            }

            6 -> {
                if (!isInternetAvailable()) {showNoInternetDialog();return }
                startActivity(
                    Intent(this, ImmobilizeActivity::class.java).apply {
                        putExtra("vehicleId", vehicleId)
                        putExtra("imeiNo", info.imeiNo.toString())
                        putExtra("vehicleNumber", info.vehicleName)
                        putExtra("isImmobilize", mTooltipViewModel.vehicleOptionItem.configData.isImmobilize)
                        putExtra("isSecurity", mTooltipViewModel.vehicleOptionItem.configData.isSecurity)
                        putExtra("immobilizeTypeData", mTooltipViewModel.vehicleOptionItem.immobilizeType)
                    }
                )
            }

            7 -> {
                if (!isInternetAvailable()) {showNoInternetDialog();return }
                startActivity(
                    Intent(this, DoorActivity::class.java).apply {
                        putExtra("vehicleId", info.vehicleId)
                        putExtra("imeiNo", info.imeiNo)
                        putExtra("vehicleNumber", info.vehicleName)
                    }
                )
            }

            8 -> {
                startActivity(
                    Intent(this, MaintenanceDetailActivity::class.java)
                        .putExtra("vehicleId", info.vehicleId.toString())
                        .putExtra("vehicleNumber", info.vehicleName)
                )
            }

            9 -> {
                startActivity(
                    Intent(this, ExpenseDetailActivity::class.java)
                        .putExtra("isFromSingleVehicle", true)
                        .putExtra("vehicleId", info.vehicleId)
                )
            }

            // Camera popup: needs video data and a non-empty feature id list; the popup appears
            // only for MDVR or dashcam types, and each choice is routed by onCameraMenuItemClick.
            10 -> {
                val videoData = mTooltipViewModel.vehicleOptionItem.videoData ?: return
                if (!isInternetAvailable()) {showNoInternetDialog();return }
                val cameraFeatureIds = videoData.cameraFeatureIds

                if (cameraFeatureIds.isNullOrEmpty()) {
                    return
                }
                toggleTooltipPanel()
                val ids = cameraFeatureIds.split(",").map { it.toInt() }
                val cameraTypeName = videoData.cameraTypeName

                if (cameraTypeName == TripDataHolder.CameraType.MDVR.getTypeName() ||
                    cameraTypeName == TripDataHolder.CameraType.DASHCAM.getTypeName()
                ) {
                    val activity = this
                    PopupMenuHelper.show(
                        this,
                        R.menu.menu_dash_cam,
                        binding.panelVehicleToolbar.root,
                        Gravity.END,
                        ids
                    ).setOnMenuItemClick { item ->
                        onCameraMenuItemClick(cameraTypeName, info, item)
                    }
                }
            }
            11 -> {
                try {
                    val uri =
                        "google.streetview:cbll=" + info.lat + "," + info.lng
                    val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    mapIntent.setPackage(
                        if (isMapsLiteInstalled()) "com.google.android.apps.mapslite" else "com.google.android.apps.maps"
                    )
                    startActivity(mapIntent)
                } catch (e: Exception) {
                    showMessage(getString(R.string.google_map_not_found))
                    e.printStackTrace()
                }
            }

            // Trip toggle: asks the server for the running trip and, after onSuccess has stored
            // any trip_id, shows the start dialog when pathIndex is 0 and the end dialog
            // otherwise. A response without trip_id leaves the previous pathIndex in place.
            12 -> {
                if (!isInternetAvailable()) {showNoInternetDialog();return }
                showLoading()
                apiService.getClassifyTripStatus(
                    info.imeiNo,
                    session.userId,
                    "37".toInt()
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseObserver<ApiResponse<JsonObject>>(this@SingleVehicleActivity) {
                        override fun onSuccess(response: ApiResponse<JsonObject>) {
                            hideLoading()
                            response.data?.let { data ->
                                if (data.has("trip_id")) {
                                    pathIndex = data.get("trip_id").asInt
                                }
                            }
                        }

                        override fun onComplete() {
                            super.onComplete()

                            if (pathIndex == 0) {
                                showStartTripDialog(selectedTooltip)
                            } else {
                                showEndTripDialog(info)
                            }
                        }
                    })
            }

            13 -> {
                startActivity(
                    Intent(this, OBDParameterActivity::class.java)
                        .putExtra("ObdParameterItem", selectedTooltip)
                        .putExtra("ObdParameterTitle", item.name)
                )

            }

            14 -> {
                startActivity(
                    Intent(this, TPMSActivity::class.java)
                        .putExtra("vehicleId", info.vehicleId)
                )
            }

            // Job details: the flag makes the job observer open the panel when the answer arrives.
            15 -> {
                if (!isInternetAvailable()) {
                    showMessage(getString(R.string.no_internet))
                    return
                }
                mTooltipViewModel.getJobDetailData(vehicleId)
                isJobRequested = true
                showLoading()
            }

            16 -> {
                if (!isInternetAvailable()) {
                    showMessage(getString(R.string.no_internet))
                    return
                }
                startActivity(
                    Intent(this, SOCActivity::class.java)
                        .putExtra("SOCItem", selectedTooltip)
                        .putExtra("SOCTitle", item.name)
                )
            }

            17 -> {
                if (!isInternetAvailable()) {showNoInternetDialog();return }
                startActivity(
                    Intent(this, BootActivity::class.java).apply {
                        putExtra("vehicleId", vehicleId)
                        putExtra("imeiNo", info.imeiNo.toString())
                        putExtra("vehicleNumber", info.vehicleName)
                        putExtra("isBoot", mTooltipViewModel.vehicleOptionItem.configData.isBoot)
                    }
                )
            }

            18 -> {
                if (!isInternetAvailable()) {showNoInternetDialog();return }
                startActivity(Intent(this, Live2g4gImagesActivity::class.java).apply {
                    putExtra("vehicleId", vehicleId)
                    putExtra("imeiNo", info.imeiNo.toString())
                })
            }

            else -> {}
        }
    }

    /**
     * Time text of the last shown report, used as the subtitle when returning from the job view.
     */
    private var endTripText: String? = ""
    private lateinit var customizeTooltip: TooltipPanelController
    /**
     * Interpolated points of the segment being animated, emptied when that segment ends.
     */
    private lateinit var alDummyLatLng: ArrayList<LatLng>
    private var endPoint: LatLng? = null
    /**
     * True while no animation chain runs; updateTooltip starts a chain only then, and the chain
     * sets it back at its end.
     */
    private var autoFollow = true

    /**
     * Sizes the sheet from a laid-out panel: peek is panel height + 16 dp, the map gets the header
     * height as top padding and peek - 4 dp as bottom padding, and the playback and map-type
     * buttons sit one margin above the peek. For example, at density 2 with a 300 px panel the
     * peek is 332 px and the map's bottom padding 324 px. Both orientations use the same peek;
     * posting waits until heights are measured.
     */
    private fun adjustLayoutOnPost(newConfig: Configuration, panelTooltipDetail: View) {
        panelTooltipDetail.post {
            val defaultMapPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                this@SingleVehicleActivity.resources.displayMetrics
            ).roundToInt()
            val defaultMapPadding2 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                this@SingleVehicleActivity.resources.displayMetrics
            ).roundToInt()
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bsTooltip.setPeekHeight(panelTooltipDetail.height + defaultMapPadding)
            } else {
                bsTooltip.setPeekHeight(panelTooltipDetail.height + defaultMapPadding)
            }
            val peek = panelTooltipDetail.height + defaultMapPadding
            binding.layHeader.root.post {
                updateMapPadding(
                    0, binding.layHeader.root.height, 0, peek - defaultMapPadding2
                )
            }

            val params = binding.btnPlayback.layoutParams as ConstraintLayout.LayoutParams
            val margin = resources.getDimension(R.dimen.tooltip_playback_button_margin).toInt()
            params.setMargins(
                0, 0, margin, bsTooltip.peekHeight + margin
            )
            binding.btnPlayback.layoutParams = params

            val paramsMap =
                binding.btnMapType.layoutParams as ConstraintLayout.LayoutParams
            paramsMap.setMargins(
                margin, 0, 0, bsTooltip.peekHeight + margin
            )
            binding.btnMapType.layoutParams = paramsMap
        }
    }

    /**
     * Central handler for every report, polled or from MQTT: it updates the panel, toolbar colour,
     * header texts, units and bearing, then moves the marker in one of three ways. With fitBounds
     * and isFirstLoad2, reports that changed both position and time are queued and animated pair
     * by pair by seekToTime; with fitBounds alone each report draws a segment and re-adds the
     * marker; without fitBounds the marker is only re-added at the new position. Any exception
     * shows an error message, and the loader is hidden in every case.
     */
    private fun updateTooltip(tooltip: TooltipBean) {
        try {
            customizeTooltip.updateTooltip(tooltip)

            tooltip.vehicleInfo?.let { it ->
                updateToolbarStatusColor(it.vehicleStatus)
                if (it.vehicleStatus.equals("running", true)) {
                    binding.layHeader.viewRunningIndicator.visibility = View.VISIBLE
                } else {
                    binding.layHeader.viewRunningIndicator.visibility = View.GONE
                }

                // The parking toggle is shown only for stopped vehicles.
                if (it.vehicleStatus.equals("stop", true)) {
                    binding.layParking.ivParking.visibility = View.VISIBLE
                    updateParkingIconFor(it.vehicleId)
                } else {
                    binding.layParking.ivParking.visibility = View.GONE
                }

                binding.layHeader.tvVehicleName.text = it.vehicleName
                binding.layHeader.tvDataReceivedTime.text = it.dataReceivedTime
                binding.layHeader.tvMsgStatus.text = it.msgStatus
                binding.layHeader.tvTripDuration.text = it.tripDuration
                binding.layHeader.tvTripDistance.text = "${it.tripDistance} ${it.distanceUnit}"
                binding.tvSpeed.text = it.speed.toString()
                binding.tvSpeedUnit.text = it.speedUnit.toString()

                binding.layHeader.ivMode.setImageResource(imageHelper.getIcon(it.modeId.toString()))

                loadCameraImage(it.vehicleImage)

                selectedTooltip = tooltip
                lastLat = it.lat
                lastLng = it.lng
                speedUnit = it.speedUnit.toString()
                // The distance unit is the part of the speed unit before the slash, so Km/h gives
                // Km, which calculateDistance matches ignoring case.
                distanceUnit = speedUnit.split("/")[0]

                // Runs after selectedTooltip is set and before any marker update, so the rotation
                // uses the derived bearing.
                updateVehicleAngle(tooltip)

                // First update after opening from the floating window: load the session's track
                // and continue from it.
                if (openFromWindow) {
                    showTooltipList(
                        VTSApplication.instance.getVehicleSession()?.getTooltipList()!!,
                        VTSApplication.instance.getVehicleSession()?.getCurrentTooltip()!!
                    )
                    openFromWindow = false

                    endTripText = tooltip.vehicleInfo?.dataReceivedTime
                    updateTimeText(if (binding.panelCustomizeTooltip.panelJobDetail.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime)
                } else {
                    placeInitialMarker()
                }

                vehicleType = it.vehicleType

                if (fitBounds) {

                    if (isFirstLoad2) {
                        // endPoint is the previous report's position; a report is queued only when
                        // both its position and its time differ from the last ones.
                        endPoint = currentPosition
                        currentPosition = it.position
                        if (endPoint != null) {


                            if (endPoint != currentPosition && lastUpdateTime != it.dataReceivedMillisUtc) {
                                alTooltipData.add(tooltip)
                                lastUpdateTime = it.dataReceivedMillisUtc
                            } else {
                                // An unchanged report still refreshes the marker icon and the time
                                // while there is nothing to animate.
                                if (alTooltipData.size < 2) {
                                    updateTimeText(
                                        if (binding.panelCustomizeTooltip.panelJobDetail.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                    )
                                    endTripText = tooltip.vehicleInfo?.dataReceivedTime

                                    updateVehicleMarker2(tooltip)
                                }
                            }
                        } else {
                            // First report of all: it seeds the queue and the time mark without
                            // animating.
                            if (alTooltipData.size == 0) {
                                lastUpdateTime = it.dataReceivedMillisUtc

                                alTooltipData.add(tooltip)

                                updateVehicleMarker2(tooltip)

                                updateTimeText(
                                    if (binding.panelCustomizeTooltip.panelJobDetail.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                )
                                endTripText = tooltip.vehicleInfo?.dataReceivedTime
                            }
                        }
                        // A new chain starts only when none is running (autoFollow) and a report
                        // beyond tooltipIndex is queued.
                        if (alTooltipData.size > 1 && autoFollow) {
                            if (alTooltipData.size > tooltipIndex) {
                                setCurrentMarkerIcon(0)

                                // Keeps start and end apart while both indexes are still 0.
                                if (tooltipIndex == 0) {
                                    tooltipIndex = tooltipIndex + 1
                                }

                                val start: TooltipBean = alTooltipData[routeIndex]
                                val startVehicleInfo = start.vehicleInfo

                                startVehicleInfo?.let { startVehicleInfo ->
                                    val end: TooltipBean = alTooltipData[tooltipIndex]
                                    val endVehicleInfo = end.vehicleInfo

                                    endVehicleInfo?.let { endVehicleInfo ->
                                        alDummyLatLng = intermediatePoints(
                                            startVehicleInfo.position, endVehicleInfo.position
                                        )
                                        // As in seekToTime's chain, the segment starts from its first point.
                                        countSmooth = 0

                                        // For example, reports 25 s apart are capped to 10000 ms
                                        // and split over 50 points, 200 ms per step; since 200 is
                                        // under half of 10000 the marker is first forced to the
                                        // running icon, and since 200 > 1 the chain starts with
                                        // autoFollow off. Reports 40 ms apart give 0 ms steps and
                                        // start nothing.
                                        val diff: Long =
                                            endVehicleInfo.dataReceivedMillisUtc - startVehicleInfo.dataReceivedMillisUtc

                                        // Cap the animation span at 10 seconds
                                        val diff2 = if (diff >= 10000L) {
                                            10000L
                                        } else {
                                            diff
                                        }

                                        val diff3: Long = diff2 / alDummyLatLng.size

                                        Log.e("diff", "diff : $diff3")

                                        if (diff3 < diff2 / 2) {
                                            updateVehicleMarker2(alTooltipData[tooltipIndex], true)

                                            updateTimeText(
                                                if (binding.panelCustomizeTooltip.panelJobDetail.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                            )
                                            endTripText = tooltip.vehicleInfo?.dataReceivedTime
                                        }

                                        if (diff3 > 1) {
                                            autoFollow = false

                                            seekToTime(diff3)
                                        }
                                    }
                                }
                            } else {
                                // Nothing new to animate yet, so only the time and the marker icon
                                // are refreshed.
                                updateTimeText(
                                    if (binding.panelCustomizeTooltip.panelJobDetail.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                )
                                endTripText = tooltip.vehicleInfo?.dataReceivedTime

                                updateVehicleMarker2(tooltip)
                            }
                        }
                    } else {
                        // Route-drawing branch: every report is queued, joined to the previous
                        // point by a segment and given a new marker, and the camera follows unless
                        // following is off.
                        alTooltipData.add(tooltip)

                        drawRouteSegment(tooltip)

                        removeOverlay(marker)

                        marker = addMarkerWithIcon(
                            it.position,
                            imageHelper.getVehicleIcon(it.vehicleType, it.vehicleStatus),
                            0.5f,
                            0.5f,
                            if (AppUtils.isFixedDirection(it.vehicleType)) 0f else it.angle
                        )

                        updateTimeText(if (binding.panelCustomizeTooltip.panelJobDetail.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime)
                        endTripText = tooltip.vehicleInfo?.dataReceivedTime

                        if (!isMapMoving) {
                            moveCameraSmoothly(it.position)
                            currentLatLng = it.position
                        }
                    }
                } else {
                    // Plain branch: the marker is re-added at the report's position and the camera
                    // follows while following is enabled.
                    removeOverlay(marker)

                    marker = addMarkerWithIcon(
                        it.position,
                        imageHelper.getVehicleIcon(it.vehicleType, it.vehicleStatus),
                        0.5f,
                        0.5f,
                        if (AppUtils.isFixedDirection(it.vehicleType)) 0f else it.angle
                    )

                    updateTimeText(if (binding.panelCustomizeTooltip.panelJobDetail.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime)
                    endTripText = tooltip.vehicleInfo?.dataReceivedTime

                    if (!isMapMoving) moveCameraSmoothly(it.position)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showMessage("Error in Tooltip")
        } finally {
            hideLoading()
        }
    }

    /**
     * Joins the previous route point to this report's position with a segment kept in markerList;
     * the first call after a reset only records the start.
     */
    private fun drawRouteSegment(tooltip: TooltipBean) {
        val vehicleInfo = tooltip.vehicleInfo
        vehicleInfo?.let {
            if (lastRoutePoint != null) {
                getMarkerList().add(addPolyline(lastRoutePoint!!, it.position, Color.BLUE, 8))
            }
            lastRoutePoint = it.position
        }
    }

    /**
     * Adds the vehicle marker at the selected report's position and centres on it, but only when
     * no marker exists; updateTooltip calls this for reports, and only the first call after a
     * reset adds anything.
     */
    private fun placeInitialMarker() {
        selectedTooltip?.let { tooltip ->
            tooltip.vehicleInfo?.let { vehicleInfo ->
                if (marker == null) {
                    marker = addMarkerWithIcon(vehicleInfo.position, imageHelper.getVehicleIcon(vehicleInfo.vehicleType, vehicleInfo.vehicleStatus),
                        0.5f,
                        0.5f,
                        if (AppUtils.isFixedDirection(vehicleInfo.vehicleType)) 0f else vehicleInfo.angle
                    )
                    centerOnLocation(vehicleInfo.position)
                    currentLatLng = vehicleInfo.position
                }
            }
        }
    }

    /**
     * Asks to switch following from the session's current vehicle to this one, and only when the
     * session returns a followed name; confirming while online starts tracking this vehicle with
     * the queued reports and resets the local route.
     */
    private fun confirmUnfollow() {
        try {
            VTSApplication.instance.getVehicleSession()?.getFollowedName()?.let { title ->
                DialogUtils.showConfirmDialog(
                    this,
                    title,
                    "${getString(R.string.are_you_sure_want_to_unfollow)} ${VTSApplication.instance.getVehicleSession()?.getFollowedName()} ${
                        getString(
                            R.string.vehicle
                        )
                    } ?",
                    getString(R.string.yes),
                    getString(R.string.no),
                    false,
                    object : DialogUtils.ActionListener {
                        override fun onPositive() {
                            if (isInternetAvailable()) {
                                VTSApplication.instance.getVehicleSession()?.startTracking(selectedTooltip, alTooltipData)
                                resetTripState()
                            } else showMessage(getString(R.string.no_internet))
                        }

                        override fun onNegative() {

                        }
                    })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Converts each geofence's points to LatLng and draws it with its own colours, passing geotype
     * as the shape type and region as its label; an exception stops the remaining ones from being
     * drawn.
     */
    private fun drawGeofences(list: ArrayList<GeofenceDataBean>) {
        try {
            for (gf in list) {
                val id = gf.geotype
                val name = gf.region
                val pts = ArrayList<LatLng>()
                for (p in gf.geopoint) pts.add(LatLng(p.lat, p.lon))
                drawGeoShape(pts, name, id, gf.fillColor, gf.strokeColor)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    private var startTripDialog: AlertDialog? = null
    private var endTripDialog: AlertDialog? = null
    private var startMarker: Any? = null
    private var priceCalculated: Boolean = true

    // Trip classification: 1 = business, 0 = personal
    private var tripType = 0
    private var tripName: String = ""
    private var tripId = 0

    /**
     * Non-cancelable dialog showing the current time and place; End calls endTrip with the trip id
     * in pathIndex, and Cancel only closes it.
     */
    private fun showEndTripDialog(info: VehicleInfo) {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        val view = View.inflate(this, R.layout.lay_trip_classification_end, null)
        builder.setView(view)
        builder.setTitle(getString(R.string.do_you_want_to_end_this_trip))
        builder.setCancelable(false)
        endTripDialog = builder.create()
        val tvEndTime = view.findViewById<View>(R.id.tvEndTime) as AppCompatTextView
        val tvEndLocation = view.findViewById<View>(R.id.tvEndLocation) as AppCompatTextView
        val btnCancelEndTrip = view.findViewById<View>(R.id.btnCancelEndTrip) as AppCompatButton
        val btnEndTrip = view.findViewById<View>(R.id.btnEndTrip) as AppCompatButton
        tvEndTime.text = info.dataReceivedTime
        tvEndLocation.text = info.location
        btnCancelEndTrip.setOnClickListener {
            endTripDialog?.dismiss()
        }
        btnEndTrip.setOnClickListener {
            endTrip(info)
        }
        endTripDialog?.show()
    }

    /**
     * Releases the helper's own registration first, then listens for connectivity broadcasts with
     * connectivityReceiver.
     */
    private fun registerConnectivityReceiver() {
        connectionHelper?.unregister()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(connectivityReceiver, intentFilter)
    }

    /**
     * Ends the trip identified by pathIndex at the current location; on success the end dialog
     * closes and the server's summary is shown.
     */
    private fun endTrip(info: VehicleInfo) {
        if (isInternetAvailable()) {
            showLoading()
            apiService.endTrip(
                info.imeiNo, pathIndex, info.location, session.userId, "37".toInt()
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<TripClasiificationDetailItem>>(this) {
                    override fun onSuccess(response: ApiResponse<TripClasiificationDetailItem>) {
                        if (response.isSuccess) {
                            endTripDialog?.dismiss()
                            response.data?.let {
                                showTripDetailDialog(it)
                            }
                        }
                    }
                })
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Switches between the options panel and the bottom sheet with a circular reveal. Hiding
     * shrinks the panel from the larger content side down to 0 around its top-right corner and
     * collapses the sheet; showing grows it from the content's top-right corner up to the
     * diagonal, so a 1080 by 1920 content gives 2202 px after truncation, and then hides the
     * sheet. Below Lollipop the change happens without animation.
     */
    private fun toggleTooltipPanel() {
        if (binding.panelVehicleOptions.panelOptions.visibility == View.VISIBLE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                onConfigurationChanged(resources.configuration)
                bsTooltip.isHideable = false
                bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
                binding.panelVehicleOptions.panelOptions.visibility = View.GONE
                return
            }
            val x = binding.panelVehicleOptions.panelOptions.right
            val y = binding.panelVehicleOptions.panelOptions.top
            val startRadius = binding.mainContent.width.coerceAtLeast(binding.mainContent.height)
            val endRadius = 0
            bsTooltip.isHideable = false
            onConfigurationChanged(resources.configuration)
            bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
            val anim: Animator = ViewAnimationUtils.createCircularReveal(
                binding.panelVehicleOptions.panelOptions,
                x,
                y,
                startRadius.toFloat(),
                endRadius.toFloat()
            )
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    binding.panelVehicleOptions.panelOptions.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.start()
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bsTooltip.isHideable = true
                bsTooltip.state = BottomSheetBehavior.STATE_HIDDEN
                return
            }
            val x = binding.mainContent.right
            val y = binding.mainContent.top
            val endRadius = hypot(
                binding.mainContent.width.toDouble(),
                binding.mainContent.height.toDouble()
            ).toInt()
            binding.panelVehicleOptions.panelOptions.visibility = View.VISIBLE
            val anim = ViewAnimationUtils.createCircularReveal(
                binding.panelVehicleOptions.panelOptions, x, y, 0f, endRadius.toFloat()
            )
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // The sheet is hidden only after the panel has finished covering the screen.
                    bsTooltip.isHideable = true
                    bsTooltip.state = BottomSheetBehavior.STATE_HIDDEN
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.start()
        }
    }

    /**
     * Drops the whole local route: queued reports, interpolation points, segment polylines,
     * markers and indexes; it also stops the animation chain and re-enables autoFollow. When a
     * vehicle marker existed, it is removed, geofences are reloaded and a new marker is placed
     * from selectedTooltip. fitBounds is cleared, so later reports only move the marker until
     * showTooltipList sets it again.
     */
    private fun resetTripState() {
        fitBounds = false
        autoFollow = true
        lastRoutePoint = null
        disposeSubscription2()
        startMarker?.let {
            removeMarker(it)
            startMarker = null
        }
        markerList.forEach {
            removeMarker(it)
        }
        endMarker?.let {
            removeMarker(it)
            endMarker = null
        }
        markerList.clear()
        latLngList.clear()
        alTooltipData.clear()
        alDummyLatLng.clear()
        currLatLng = null
        prevLatLng = null
        currentPosition = null
        endPoint = null
        tooltipIndex = 0
        routeIndex = 0
        marker?.let {
            removeOverlay(it)
            marker = null
            clearGeoOverlays()
            ViewModelProvider(this).get(GeofenceViewModel::class.java).refreshGeofences()
            placeInitialMarker()
        }
    }

    /**
     * Non-cancelable dialog; the radio choice sets playbackIndex (business 1, personal 0,
     * unchanged otherwise), and Start needs a non-blank name, stored trimmed in reportType, before
     * startTrip runs.
     */
    private fun showStartTripDialog(bean: TooltipBean?) {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        val view = View.inflate(this, R.layout.lay_trip_classification_start, null)
        builder.setView(view)
        builder.setTitle(getString(R.string.TRIP_SUMMARY))
        builder.setCancelable(false)
        val rgTripType = view.findViewById<View>(R.id.rgTripType) as RadioGroup
        val etTripName = view.findViewById<View>(R.id.etTripName) as TextInputEditText
        val tvStartLocation = view.findViewById<View>(R.id.tvStartLocation) as AppCompatTextView
        val btnCancelTrip = view.findViewById<View>(R.id.btnCancelTrip) as AppCompatButton
        val btnStartTrip = view.findViewById<View>(R.id.btnStartTrip) as AppCompatButton
        rgTripType.setOnCheckedChangeListener { _, checkedId ->
            playbackIndex = when (checkedId) {
                R.id.rbBusiness -> 1
                R.id.rbPersonal -> 0
                else -> return@setOnCheckedChangeListener
            }
        }
        bean?.vehicleInfo?.let {
            tvStartLocation.text = it.location
        }
        btnCancelTrip.setOnClickListener {
            startTripDialog?.dismiss()
        }
        btnStartTrip.setOnClickListener {
            if (etTripName.text.toString().trim().isNotEmpty()) {
                reportType = etTripName.text.toString().trim()
                bean?.vehicleInfo?.let {
                    startTrip(it)
                }
            } else {
                showMessage(getString(R.string.please_enter_trip_name))
            }
        }
        startTripDialog = builder.create()
        startTripDialog?.show()
    }

    /**
     * Requests fine location through RxPermissions. When granted, it fetches the location and,
     * when animating to it, shows the panel and the location icon; when denied with
     * never-ask-again, it offers the app settings page; any other denial does nothing.
     */
    private fun requestLocationPermission() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION

        RxPermissions(this).requestEach(permission)
            .subscribe(object : Observer<Permission> {

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(permission: Permission) {
                    if (permission.granted) {
                        if (infoWindowEnabled) {
                            showLoading()
                            isMapReady = true
                        }
                        getCurrentLocation(isAnimateOnCurrentLocation)
                        if (isAnimateOnCurrentLocation) {
                            setTooltipVisible(true)
                            binding.panelMapOption.ivCurrentLocation.setImageResource(R.drawable.ic_single_vehicle_location)
                        }
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        DialogUtils.showConfirmDialog(
                            this@SingleVehicleActivity,
                            getString(R.string.gps_location_permission),
                            getString(R.string.you_must_enable_current_location_permission),
                            getString(R.string.go_to_settings),
                            getString(R.string.cancel), false, object : DialogUtils.ActionListener {
                                override fun onNegative() {}

                                override fun onPositive() {
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri = Uri.fromParts("package", packageName, null)
                                    intent.data = uri
                                    startActivity(intent)
                                }
                            })
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Shows the server's trip summary; an empty trip name falls back to the generic title.
     */
    private fun showTripDetailDialog(item: TripClasiificationDetailItem) {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        val view = View.inflate(this, R.layout.lay_trip_classification_detail, null)
        builder.setView(view)
        val title = if (item.tripName.isNotEmpty()) {
            item.tripName
        } else {
            getString(R.string.trip_name)
        }
        builder.setTitle(title)
        builder.setCancelable(false)
        val detailDialog: AlertDialog = builder.create()
        val tvDistance = view.findViewById<View>(R.id.tvDistance) as AppCompatTextView
        val tvStartTime = view.findViewById<View>(R.id.tvStartTime) as AppCompatTextView
        val tvEndTime = view.findViewById<View>(R.id.tvEndTime) as AppCompatTextView
        val tvTripType = view.findViewById<View>(R.id.tvTripType) as AppCompatTextView
        val tvStartLocation = view.findViewById<View>(R.id.tvStartLocation) as AppCompatTextView
        val tvEndLocation = view.findViewById<View>(R.id.tvEndLocation) as AppCompatTextView
        val btnCloseTripDetail = view.findViewById<View>(R.id.btnCloseTripDetail) as AppCompatButton
        tvDistance.text = item.distance.toString()
        tvStartTime.text = item.tripStartTime
        tvEndTime.text = item.tripEndTime
        tvTripType.text = item.tripStatus
        tvStartLocation.text = item.tripStartLocation
        tvEndLocation.text = item.tripEndLocation
        btnCloseTripDetail.setOnClickListener {
            detailDialog.dismiss()
        }
        detailDialog.show()
    }

    /**
     * Without fine location it first explains and then requests it; with it, it fetches the
     * current location and, when the info window is enabled, shows the loader and marks the map
     * ready.
     */
    private fun checkLocationPermission() {
        val requestLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        if (!AppUtils.hasPermissions(
                this, arrayOf(
                    requestLocationPermission
                )
            )
        ) {
            DialogUtils.showSingleButtonDialog(
                this,
                getString(R.string.gps_location_permission),
                getString(R.string.you_must_enable_current_location_permission),
                getString(R.string.allow),
                true,
                object : DialogUtils.ClickListener {
                    override fun onConfirm() {
                        requestLocationPermission()
                    }
                })
        } else {
            getCurrentLocation(isAnimateOnCurrentLocation)
            if (infoWindowEnabled) {
                showLoading()
                isMapReady = true
            }
        }
    }

    private var mapOverlay: Any? = null
    private var selectedPosition = 0
    /**
     * Disposable of the 5-minute job polling from startTooltipTimer.
     */
    private var disposable: Disposable? = null
    private var rotationTable: Hashtable<Int, Float>? = null

    // Moves the vehicle marker one interpolated point every period ms and
    // continues with the next tooltip point when the current segment ends.
    private fun seekToTime(period: Long) {
        // Each tick draws one step of the current segment: a polyline from the previous point, the
        // marker moved there and turned toward it, and the point added to latLngList. Segment
        // polylines are merged by flushOverlays after 50, latLngList is capped at 3000
        // oldest-first, and the camera moves only when the point leaves the view while following.
        Observable.interval(0L, period, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    try {
                        if (alDummyLatLng.size > 0) {
                            if (countSmooth < alDummyLatLng.size && marker != null) {
                                startLatLng = alDummyLatLng[countSmooth]
                                selectedLatLng = startLatLng
                                selectedLatLng2 = alDummyLatLng[countSmooth]
                                if (startLatLng != null && vehicleLatLng != null) {
                                    tripMarker?.let {
                                        removeMarker(it)
                                        flushOverlays()
                                        mapObject = null
                                    }
                                    if (markerList.size > 50) {
                                        flushOverlays()
                                    }
                                    markerList.add(
                                        addPolyline(
                                            vehicleLatLng!!,
                                            startLatLng!!, Color.BLUE, 8
                                        )
                                    )
                                    latLngList.add(alDummyLatLng[countSmooth])
                                    // The heading is recomputed only between distinct points, so a
                                    // repeated point keeps the previous rotation.
                                    if (vehicleLatLng != startLatLng) {
                                        mapZoom =
                                            if (vehicleType.isNullOrEmpty()) 0.0 else SphericalUtil.computeHeading(
                                                vehicleLatLng, startLatLng
                                            )
                                    }
                                }
                                vehicleLatLng = startLatLng
                                if (!isLatLngVisible(alDummyLatLng[countSmooth]) &&
                                    followEnabled
                                ) {
                                    if (!isMapMoving) {
                                        moveCameraTo(alDummyLatLng[countSmooth])
                                    }
                                }
                                marker?.let { m ->
                                    updateMarkerIcon(
                                        m, alDummyLatLng[countSmooth],
                                        imageHelper.getVehicleIcon(
                                            selectedTooltip?.vehicleInfo?.vehicleType,
                                            "RUNNING"
                                        ),
                                        if (selectedTooltip?.vehicleInfo?.vehicleType.isNullOrEmpty()) 0.0f else mapZoom.toFloat()
                                    )
                                }
                                countSmooth++
                                if (latLngList.size > 3000) {
                                    latLngList.removeAt(0)
                                }
                                // Segment finished: the camera settles on its last point, and the
                                // next segment, if any, starts a new interval chain.
                                if (countSmooth == alDummyLatLng.size) {
                                    if (!isMapMoving) {
                                        moveCameraSmoothly(alDummyLatLng[alDummyLatLng.size - 1])
                                    }
                                    alDummyLatLng.clear()
                                    // Another segment exists only if there is a tooltip entry
                                    // after tooltipIndex.
                                    if (alTooltipData.size > tooltipIndex + 1) {
                                        disposeSubscription2()
                                        routeIndex = tooltipIndex
                                        tooltipIndex += 1
                                        alTooltipData[routeIndex].vehicleInfo?.let { startInfo ->
                                            alTooltipData[tooltipIndex].vehicleInfo?.let { endInfo ->
                                                alDummyLatLng = intermediatePoints(
                                                    startInfo.position,
                                                    endInfo.position
                                                )
                                                showTooltip(alTooltipData[tooltipIndex])
                                                setSubtitle(
                                                    if (binding.panelCustomizeTooltip.panelJobDetail.root.visibility != View.VISIBLE) endInfo.dataReceivedTime else ""
                                                )
                                                selectedAddress = endInfo.dataReceivedTime
                                                countSmooth = 0
                                                // This period is the real time gap split over 50
                                                // points, without the 10 s cap applied to the first
                                                // segment, so reports 30 s apart give 600 ms steps.
                                                val diff =
                                                    (endInfo.dataReceivedMillisUtc - startInfo.dataReceivedMillisUtc) / alDummyLatLng.size
                                                Log.e("diff", "diff : " + diff)
                                                seekToTime(diff)
                                            }
                                        }
                                    } else {
                                        // Queue used up: tooltipIndex moves to the queue size, so
                                        // the next queued report starts a new chain from
                                        // updateTooltip; for example 5 entries leave routeIndex 4
                                        // and tooltipIndex 5.
                                        autoFollow = true
                                        routeIndex = tooltipIndex
                                        tooltipIndex += 1
                                        showTooltip(alTooltipData[alTooltipData.size - 1])
                                        setSubtitle(
                                            if (binding.panelCustomizeTooltip.panelJobDetail.root.visibility != View.VISIBLE) alTooltipData[alTooltipData.size - 1].vehicleInfo!!.dataReceivedTime else ""
                                        )
                                        selectedAddress = alTooltipData[alTooltipData.size - 1].vehicleInfo!!.dataReceivedTime
                                        disposeSubscription2()
                                    }
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onComplete() {
                }

                // The disposable that disposeSubscription2 stops; each new chain overwrites it.
                override fun onSubscribe(d: Disposable) {
                    subscription = d
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the lite maps package is absent, which
     * leaves the result false.
     */
    private fun isMapsLiteInstalled(): Boolean {
        var installed = false
        try {
            packageManager.getApplicationInfo("com.google.android.apps.mapslite", 0)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return installed
    }

    private fun disposeSubscription() {
        disposable?.dispose()
    }

    /**
     * Swaps the shimmer for the loaded content and then resizes the sheet peek from the vehicle
     * info panel.
     */
    private fun showLoadingView() {
        binding.panelCustomizeTooltip.panelShimmer.visibility = View.GONE
        binding.panelCustomizeTooltip.layoutTooltipContent.root.visibility = View.VISIBLE
        binding.panelCustomizeTooltip.layoutTooltipContent.root.post { refreshVehicleInfoLayout(this) }
        binding.panelCustomizeTooltip.panelShimmer.clearAnimation()
    }
    private lateinit var tripWisePlaybackItem: TripWisePlaybackItem
    private val pathPoints get() = tripPaths
    /**
     * Index of the next interpolated point in alDummyLatLng; 0 at each segment start and equal to
     * its size when the segment ends.
     */
    private var countSmooth = 0
    private var selectedLatLng: LatLng? = null
    private var selectedLatLng2: LatLng? = null
    /**
     * Previous animated point, which starts each drawn step and the heading calculation.
     */
    private var vehicleLatLng: LatLng? = null
    private var tripMarker: Any? = null
    private var selectedAddress: String? = null

    /** True while the camera is being moved, so the vehicle is not followed meanwhile. */
    private val isMapMoving: Boolean get() = !followEnabled

    private fun updateTimeText(text: String?) {
        setSubtitle(text)
    }

    /** Shows one queued report in the tooltip panel without queueing it again. */
    private fun showTooltip(tooltip: TooltipBean) {
        selectedTooltip = tooltip
        customizeTooltip.updateTooltip(tooltip)
    }

    /** The points a marker passes through from start to end, end included (50 steps). */
    private fun intermediatePoints(start: LatLng, end: LatLng): ArrayList<LatLng> {
        val points = ArrayList<LatLng>()
        // Step 1 is 1/50 of the way, so the start point is not repeated and step 50 lands on the
        // end.
        for (step in 1..INTERPOLATION_STEPS) {
            points.add(SphericalUtil.interpolate(start, end, step.toDouble() / INTERPOLATION_STEPS))
        }
        return points
    }

    /** Opens the vehicle's info window with its distance from the user's location. */
    private fun setupMapProviderDependencies() {
        // Needs both a placed marker and a selected position; without either, nothing opens.
        val vehicleMarker = marker ?: return
        val position = selectedTooltip?.vehicleInfo?.position ?: return
        CoroutineScope(Dispatchers.Main).launch {
            MarkerUpdateCoroutine(this@SingleVehicleActivity, vehicleMarker, position).execute()
        }
    }

    private fun setTooltipVisible(visible: Boolean) {
        binding.panelCustomizeTooltip.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showApiError() {
        showMessage(getString(R.string.try_again))
    }

    /**
     * Reads the loaded vehicle options, so it depends on the request made in setupMoreMenu having
     * succeeded.
     */
    private fun hasImmobilizeAccess(): Boolean = mTooltipViewModel.vehicleOptionItem.configData.isImmobilize

    private fun showAccessDeniedDialog() {
        DialogUtils.showSingleButtonDialog(this, getString(R.string.access_denied), getString(R.string.access_denied_message),
            getString(R.string.ok), true, object : DialogUtils.ClickListener {
                override fun onConfirm() {}
            })
    }

    /**
     * Public entry to openDirections for callers outside this class.
     */
    fun openNavigation() {
        openDirections()
    }

    /** The user's own location, the other end of the distance shown in the info window. */
    fun getEndLocation(): LatLng? = destinationLatLng

    /**
     * Public wrapper for calculateDistance, giving the distance in the unit taken from the current
     * speed unit.
     */
    fun computeDistance(vehicleLat: LatLng, playbackLat: LatLng): Double = calculateDistance(vehicleLat, playbackLat)

    companion object {
        // Set by each onCreate to the newest screen; reading it before any onCreate throws
        // UninitializedPropertyAccessException.
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: SingleVehicleActivity

        private fun dismissDetailDialog(detailDialog: AlertDialog, view: View) {
            detailDialog.dismiss()
        }

        // Points per animated segment, used by intermediatePoints and so by every step period.
        private const val INTERPOLATION_STEPS = 50

        // Recomputes the sheet peek from the vehicle info panel once the content is shown.
        private fun refreshVehicleInfoLayout(activity: SingleVehicleActivity) {
            activity.adjustLayoutOnPost(
                activity.resources.configuration,
                activity.binding.panelCustomizeTooltip.panelVehicleInfo.root,
            )
        }
    }
}
