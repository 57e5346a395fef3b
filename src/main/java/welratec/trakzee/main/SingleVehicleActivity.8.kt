package welratec.trakzee.main

import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import app.map.BaseMapActivity
import app.map.Resource
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.trakzeelocal.R
import app.layout.binding.SingleVehicleBinding
import app.dialogs.TooltipManager
import app.dialogs.VehicleSession
import app.errors.ErrorHandler
import app.dashboard.GeofenceViewModel
import java.util.Hashtable
import jobpoints.PointFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.utils.MarkerIconFactory
import app.common.FragmentHistory
import navigation.FragmentListener
import app.osm.OsmMarker
import io.reactivex.rxjava3.disposables.Disposable
import app.viewmodel.TimerViewModel
import app.logging.Tracker
import tooltip.TooltipViewModel
import welratec.trakzee.extra.MapProvider
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.main.findnearby.FindNearByActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamRecordActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamSnapshotActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamVideoActivity
import welratec.trakzee.main.livecamera.mdvr.LiveVideoPortraitActivity
import welratec.trakzee.main.livecamera.mdvr.LiveVideoSnapshotActivity
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.VehicleInfo
import welratec.trakzee.reports.addgeofence.AddGeofenceActivity
import welratec.trakzee.reports.addpoi.AddPOIActivity

/**
 * A map screen for one vehicle that shows its tooltip, job details, command results, geofences and
 * camera options.
 */
class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(), VehicleSession.Callback,
    FragmentListener.Listener, View.OnClickListener, OptionAdapter.OptionClickListener,
    TooltipAdapter.TooltipClickListener {

    private var vehicleId = 0
    private var addressCache: Hashtable<Long, String?> = Hashtable()
    private var followVehicle = false
    private var isLocationMode = false
    private lateinit var mTooltipViewModel: TooltipViewModel
    private lateinit var mTimerViewModel: TimerViewModel
    private var selectedTooltip: TooltipBean? = null
    private var isJobRequested = false
    private var customizeTooltip: TooltipManager? = null
    private var currentTooltip: TooltipBean? = null
    private var isFirstLoad = true
    private var isAutoCenter = false
    private var imageHelper: MarkerIconFactory? = null
    private var isExpired = false
    private var currentMarkerIcon = 0
    private var markerList: ArrayList<Any> = arrayListOf()
    private var mapObject: Any? = null
    private var mapZoom: Double = 0.0
    private var currLatLng: LatLng? = null
    private var isMapReady = false
    private var currentLatLng: LatLng? = null
    private var endMarker: Any? = null
    private var destinationLatLng: LatLng? = null
    private var distanceUnit: String = ""
    private var endTripText: String = ""
    private var dummyLatLngs: ArrayList<LatLng>? = null
    private var playbackIndex = 0
    private var lastDataTimeMillis: Long? = null
    private var lastLatLng: LatLng? = null
    private var dataSource: Disposable? = null
    private var secondaryDataSource: Disposable? = null

    private fun onCameraMenuItemClick(cameraTypeName: String, info: VehicleInfo, item: MenuItem): Boolean {
        val id = item.itemId
        // This is an exact, case-sensitive match on the camera type name.
        val isDashcam = cameraTypeName.equals(TripDataHolder.CameraType.DASHCAM.getName())
        val isMdvr = cameraTypeName.equals(TripDataHolder.CameraType.MDVR.getName())

        // An unknown menu item, or a camera type with no screen for that item, still returns true.
        // The click is consumed and nothing starts.
        val targetClass = when (id) {
            R.id.menu_live -> {
                when {
                    isMdvr -> LiveVideoPortraitActivity::class.java
                    isDashcam -> DashCamVideoActivity::class.java
                    else -> return true // No class to start
                }
            }
            // Recording exists only for dashcam. MDVR has no recording screen here.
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
                .putExtra("toolTipModel", mTooltipViewModel.getVehicleOptionItem())
                .putExtra("vehicleId", info.vehicleId)
                .putExtra("imeiNo", info.imeiNo)
        )

        return true
    }

    private fun onLocateClickBody(view: View) {
        setInfoWindowEnabled(false)
        // Each click toggles between following the device location and showing the vehicle.
        if (!isLocationMode) {
            setTrackingEnabled(true)
            setAnimateOnCurrentLocation(true)
            checkLocationPermission()
            isLocationMode = true

            binding.panelMapOption.ivCurrentLocation.setImageResource(R.drawable.ic_single_vehicle_location)
        } else {
            isLocationMode = false
            setTrackingEnabled(false)
            setAnimateOnCurrentLocation(false)

            binding.panelMapOption.ivCurrentLocation.setImageResource(R.drawable.ic_single_vehicle_current_location)

            if (isFollowEnabled()) {
                moveCameraTo(currentLatLng!!)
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

    override fun setupMap() {
        // An expired session registers no listeners or observers and shows no progress dialog.
        if (isExpired) return
        setMarkerSelectedCallback {
            setInfoWindowEnabled(true)

            requestLocationAccessFor()
            // Map provider setup waits until both a tooltip and a current location are known.
            // Whichever arrives last triggers it.
            if (selectedTooltip != null && destinationLatLng != null) {
                setupMapProviderDependencies()
                isMapReady = true
            }
        }
        followVehicle = false
        // Followed by a reset of following and animation, so each map setup starts with the
        // vehicle in view.
        setAnimateOnCurrentLocation(false)
        binding.panelMapOption.clCurrentLocation.setOnClickListener(::onLocateClickBody)

        // Only the top is padded, by the scale margin dimension truncated to whole pixels.
        val mapScaleOffset = resources.getDimension(R.dimen.multiple_map_scale_top_margin).toInt()

        setFragmentPadding(
            left = 0,
            top = mapScaleOffset,
            right = 0,
            bottom = 0
        )
        val geofenceViewModel =
            ViewModelProvider(this).get(GeofenceViewModel::class.java)
        geofenceViewModel.geofenceLiveData.observe(this) { list ->
            clearGeoOverlays()
            if (list.size > 0) {
                drawGeofences(list)
            }
        }
        showProgressDialog()

        setOnCurrentLocationListener { latLng ->
            destinationLatLng = latLng

            if (isLocationMode) {
                // In location mode the marker animates only when both the marker and its previous
                // position exist. Otherwise the update is skipped, though destinationLatLng is
                // still stored.
                val marker = mapObject ?: return@setOnCurrentLocationListener
                val startPos = currLatLng ?: return@setOnCurrentLocationListener

                CoroutineScope(Dispatchers.Main).launch {
                    MarkerUpdateCoroutine(this@SingleVehicleActivity, marker, startPos)
                }

            } else if (isAnimateOnCurrentLocation()) {
                setTooltipVisible(true)
                binding.panelMapOption.ivCurrentLocation.setImageResource(R.drawable.ic_single_vehicle_location)
            }
        }

        setOnLocationChangeListener { location ->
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

        mTooltipViewModel.tooltipLiveData.observe(this) { result ->
            isFirstLoad = true
            when (result) {
                is Resource.Success -> {
                    val data = result.data
                    // The first successful result only records its timestamp; later results are
                    // checked against it, and a stale one has its coordinates replaced by
                    // lastLatLng before it is shown.
                    lastDataTimeMillis?.let { lastTooltipTime ->
                        data.vehicleInfo?.apply {
                            // Data that is not newer keeps the last known position
                            if (dataReceivedMillisUtc <= lastTooltipTime) {
                                lastDataTimeMillis = dataReceivedMillisUtc
                                lastLatLng?.let { latLng ->
                                    lat = latLng.latitude
                                    lng = latLng.longitude
                                }
                            }
                        }
                    } ?: run {
                        // Seeds the comparison time. This stays null when the result has no
                        // vehicleInfo, so the next result seeds it again.
                        lastDataTimeMillis = data.vehicleInfo?.dataReceivedMillisUtc
                    }
                    groupRefreshableCategories(data.widgetTooltipData)

                    updateTooltip(data)
                    currentTooltip = data
                    showLoadingView()
                }

                is Resource.Error -> {
                    hideProgressDialog()
                    showApiError()
                }
            }
        }

        mTooltipViewModel.jobDetailLiveData.observe(this) { result ->
            hideProgressDialog()
            when (result) {
                is Resource.Success -> {
                    // The panel opens only after an explicit job request. Later job results just
                    // refresh the counts, because the flag is cleared after the first response.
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
                    // A null jobData leaves the previously shown job values in place.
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
        mTooltipViewModel.commandResultLiveData.observe(this) { result ->
            hideProgressDialog()
            when (result) {
                is Resource.Success -> {
                    showMessage(getString(R.string.command_added_successfully))
                }

                is Resource.Error -> {
                    ErrorHandler.handleError(result, this)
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

    override fun onOptionClick(id: Int) {
        // Options 2 and 5 launch on their own and return. Options 1, 3 and 4 fall through to the
        // shared launch below, which adds toolTipModel.
        val intent: Intent = when (id) {
            1 -> {
                sendAnalyticsEvent("tooltip_location_option", "tooltip_find_near_by")

                // The analytics event is sent before this check, so it is logged even when
                // offline.
                if (!isInternetAvailable()) {
                    showNoInternetDialog()
                    return
                }
                Intent(this@SingleVehicleActivity, FindNearByActivity::class.java)
            }
            2 -> {
                sendAnalyticsEvent("tooltip_location_option", "tooltip_street_view")
                // Street view needs a selected tooltip with vehicle info. Without either, the
                // option does nothing.
                val toolTipBean = selectedTooltip ?: return
                val vehicleInfo = toolTipBean.vehicleInfo ?: return
                try {
                    val uri = "google.streetview:cbll=${vehicleInfo.lat},${vehicleInfo.lng}"
                    val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    // A fixed package is set, so if that app is missing startActivity throws. The
                    // catch below absorbs that.
                    mapIntent.setPackage(
                        if (this@SingleVehicleActivity.isMapsLiteInstalled()) "com.google.android.apps.mapslite"
                        else "com.google.android.apps.maps"
                    )
                    startActivity(mapIntent)
                    return
                } catch (ex: Exception) {
                    getString(R.string.google_map_not_found)
                    ex.printStackTrace()
                    return
                }
            }
            3 -> {
                sendAnalyticsEvent("tooltip_location_option", "tooltip_add_geofence")
                Intent(
                    this@SingleVehicleActivity,
                    AddGeofenceActivity::class.java
                ).putExtra("isFromTracking", true)
            }
            4 -> {
                sendAnalyticsEvent("tooltip_location_option", "tooltip_add_address")
                Intent(this@SingleVehicleActivity, AddPOIActivity::class.java)
                    .putExtra("poiDataIU", "insert")
                    .putExtra("isFromTracking", true)
            }
            5 -> {
                sendAnalyticsEvent("tooltip_location_option", "tooltip_driver_navigate")
                openDirections()
                return
            }
            else -> return
        }
        startActivity(intent.putExtra("toolTipModel", selectedTooltip))
    }

    private fun showPointFragment(pointStatus: Int, tag: String?, textView: AppCompatTextView) {
        // The fragment opens only for a non-empty count other than "0". For example, "0" visited
        // points opens nothing.
        if (textView.text?.isNotEmpty() == true && textView.text != "0") {
            val bundle = Bundle()
            bundle.putInt("pointStatus", pointStatus)
            val pointFragment = PointFragment()
            pointFragment.arguments = bundle
            FragmentHistory.addFragment(
                supportFragmentManager,
                pointFragment,
                R.id.container,
                tag,
                true
            )
        }
    }

    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Resetting the scroll on collapse makes the next expand start at the top.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.panelCustomizeTooltip.scrollView.scrollTo(0, 0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // No operation needed for this implementation
        }
    }

    private fun onTrackingTimeChanged(timeInSeconds: Long?) {
        timeInSeconds?.let {
            if (isInternetAvailable()) {
                val id = vehicleId
                Tracker.logEvent("getTrackingWidgets")
                // Only the first tick after a tooltip result sends a request. Later ticks are
                // skipped until tooltipLiveData emits again and sets the flag back to true.
                if (isFirstLoad) {
                    mTooltipViewModel.getVehicleToolTipDataForMobile(
                        id,
                        buildCategoryIds(it),
                        currentTooltip?.vehicleData
                    )
                    isFirstLoad = false
                }
                // Clearing the value to null means the let above ignores this emission.
                mTimerViewModel.getTimerLiveData().value = null
            }
        }
    }

    fun flushOverlays() {
        // Point markers are removed every time. The route polyline is reused if it exists and
        // created once otherwise.
        for (marker in markerList) {
            removeMarker(marker)
        }
        markerList.clear()

        endMarker?.let {
            updatePolyline(getLatLngList(), it)
        } ?: run {
            endMarker = addPolylineWithPoints(Color.BLUE, 8, getLatLngList())
        }
    }

    companion object Holder {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: SingleVehicleActivity
    }
}
