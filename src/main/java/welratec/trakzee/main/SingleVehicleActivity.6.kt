package welratec.trakzee.main

import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.common.ActionDispatcher
import app.dialogs.TooltipManager
import app.dialogs.VehicleSession
import app.layout.binding.SingleVehicleBinding
import app.map.BaseMapActivity
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.trakzeelocal.R
import app.utils.MarkerIconFactory
import formatting.MessageFormatter
import app.viewmodel.TimerViewModel
import java.util.Hashtable
import java.util.Locale
import tooltip.TooltipViewModel
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.main.livecamera.dashcam.DashCamRecordActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamSnapshotActivity
import welratec.trakzee.main.livecamera.dashcam.DashCamVideoActivity
import welratec.trakzee.main.livecamera.mdvr.LiveVideoPortraitActivity
import welratec.trakzee.main.livecamera.mdvr.LiveVideoSnapshotActivity
import welratec.trakzee.models.LiveTrackingModel
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripWisePlaybackItem
import welratec.trakzee.models.WidgetTooltipData
import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy

class SingleVehicleActivity :
    BaseMapActivity<SingleVehicleBinding>(),
    VehicleSession.SessionListener,
    ActionDispatcher.Listener,
    View.OnClickListener,
    OptionAdapter.OptionClickListener,
    TooltipAdapter.TooltipClickListener {
    /**
     * In this file the key is a refresh interval in milliseconds and the value is the comma-joined
     * category ids for that interval.
     */
    private var addressCache = Hashtable<Long, String>()
    private var isExpired = false
    private lateinit var bearingByVehicleId: Hashtable<Int, Float>
    private var selectedTooltip: TooltipBean? = null
    private lateinit var mTooltipViewModel: TooltipViewModel
    private var prevLatLng: LatLng? = null
    private lateinit var tooltipList: ArrayList<TooltipBean>
    private var vehicleId: Int = 0
    private var lastLatLng: LatLng? = null
    private var latLngList: ArrayList<LatLng> = ArrayList()
    private var isAutoCenter = false
    private var vehicleNumber: String? = null
    private var vehicleType: String? = null
    private var isFirstLoad2 = false
    private var lastLat: Double = 0.0
    private var lastLng: Double = 0.0
    private var subtitle = ""
    private lateinit var lastLatLngByVehicle: Hashtable<Int, LatLng>
    private var currentTooltip: TooltipBean? = null
    private var isDetailShown = true
    private var openFromWindow = false
    private lateinit var customizeTooltip: TooltipManager
    private lateinit var imageHelper: MarkerIconFactory

    private var timerViewModel: TimerViewModel? = null

    private lateinit var bsTooltip: BottomSheetBehavior<ViewGroup>
    private var isFirstLoad = true
    private lateinit var dummyLatLngs: ArrayList<LatLng>
    private var routeIndex = 0
    private val tripPaths = ArrayList<TripWisePlaybackItem.Trip.Path>()
    private var endTripText: String? = ""

    private var fitBounds: Boolean = true

    /**
     * Precondition: customizeTooltip is read here but never assigned in this method, so it must be
     * set before init runs or the first setter call throws UninitializedPropertyAccessException.
     */
    private fun init() {
        mTooltipViewModel = ViewModelProvider(this)[TooltipViewModel::class.java]
        isShowInfoWindow = true
        openFromWindow = intent?.getBooleanExtra("openFromWindow", false) ?: false

        (intent?.getSerializableExtra("openTooltipModel") as? LiveTrackingModel)?.let {
            setToolbarTitle(it.vehicleNumber)
            updateToolbarStatusColor(it.vehicleStatus)
            isExpired = it.isExpire
            vehicleId = it.vehicleId
            title = it.vehicleNumber
            vehicleType = it.vehicleType
            vehicleNumber = it.vehicleNumber
            isFirstLoad2 = preferenceHelper.isFirstLoadEnabled()
            isFirstLoad2 = true
            lastLat = it.lat
            lastLng = it.lon
            // Fit the bounds only when this screen opens for a vehicle other than the one the
            // session already has selected. A vehicleId of 0 never fits. Without the extra, the
            // default of true is kept.
            fitBounds =
                if (vehicleId != 0) {
                    vehicleId != VTSApplication.getInstance().vehicleSession?.getSelectedVehicleId()
                } else {
                    false
                }
        }

        imageHelper = MarkerIconFactory(this)
        lastLatLngByVehicle = Hashtable()
        bearingByVehicleId = Hashtable()
        tooltipList = ArrayList()
        dummyLatLngs = ArrayList()

        // When the session is null no listener is registered, and session callbacks never reach
        // this screen.
        VTSApplication
            .getInstance()
            .vehicleSession
            ?.addListener(this)
        binding.b.setOnClickListener(::onPlaybackTooltipClick)

        // The value is lowercased with Locale.ENGLISH so that matching does not depend on the
        // device locale. Any value other than on or off hides the widget.
        customizeTooltip.setOnImmobilizeChanged { widgetData ->
            when (widgetData.value.lowercase(Locale.ENGLISH)) {
                "on" -> {
                    binding.e.c.visibility = View.VISIBLE
                    binding.e.g.setImageResource(R.drawable.ic_tooltip_map_immobilize_on)
                }

                "off" -> {
                    binding.e.c.visibility = View.VISIBLE
                    binding.e.g.setImageResource(R.drawable.ic_tooltip_map_immobilize_off)
                }

                else -> {
                    binding.e.c.visibility = View.GONE
                }
            }
        }

        customizeTooltip.setOnImmobilizeClicked { widgetData ->
            logAnalyticsEvent("tooltip_detail_widget", "tooltip_immobilize_widget")
            // Nothing happens unless a tooltip with vehicle info is selected. The screen opens
            // only when a connection is available.
            selectedTooltip?.vehicleInfo?.let {
                if (isInternetAvailable()) {

                    Intent(this, ImmobilizeActivity::class.java).apply {
                        // This handler and the boot handler send the activity's vehicleId and
                        // imeiNo as a String. The door handler sends both from vehicleInfo
                        // unconverted.
                        putExtra("vehicleId", this@SingleVehicleActivity.vehicleId)
                        putExtra("imeiNo", it.imeiNo.toString())
                        putExtra("vehicleNumber", it.vehicleName)
                        putExtra("isImmobilize", true)
                        putExtra("isSecurity", false)
                    }.also { intent ->
                        startActivity(intent)
                    }

                } else {
                    showNoInternetMessage()
                }
            }
        }

        customizeTooltip.setOnDoorClicked { widgetData ->
            logAnalyticsEvent("tooltip_detail_widget", "tooltip_door_widget")
            selectedTooltip?.vehicleInfo?.let {
                if (isInternetAvailable()) {

                    Intent(this, DoorActivity::class.java).apply {
                        putExtra("vehicleId", it.vehicleId)
                        putExtra("imeiNo", it.imeiNo)
                        putExtra("vehicleNumber", it.vehicleName)
                    }.also { intent -> startActivity(intent) }

                } else {
                    showNoInternetMessage()
                }
            }
        }

        // Boot action
        customizeTooltip.setOnBootClicked { widgetData ->
            logAnalyticsEvent("tooltip_detail_widget", "tooltip_boot_widget")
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
                    showNoInternetMessage()
                }
            }
        }

        // Camera features (live video, snapshot, records)
        customizeTooltip.setOnCameraFeatureClicked { featureId ->
            mTooltipViewModel.getVehicleOptionItem().videoData?.let { videoData ->

                if (isInternetAvailable()) {

                    // A null cameraFeatureIds throws here, and any entry that is not an integer
                    // throws NumberFormatException from toInt.
                    val cameraFeatures = videoData.cameraFeatureIds!!.split(",")
                        .map {
                            it.toInt()
                        }

                    val cameraType = videoData.cameraTypeName
                    cameraType.replace(" ", "")
                    // The camera type must equal an enum value exactly. If it matches neither, no
                    // screen is opened and nothing is shown.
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
                                                // This return leaves the whole click handler before
                                                // any Intent is built, so an unsupported feature and
                                                // camera pair does nothing.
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

                                        // Recorded video is offered only for dashcams, so an MDVR
                                        // with feature 4111 opens nothing.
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
                                    // The target screen receives the whole option item as well as
                                    // the id and IMEI.
                                    putExtra(
                                        "toolTipModel",
                                        mTooltipViewModel.getVehicleOptionItem(),
                                    )
                                    putExtra("vehicleId", vehicleInfo.vehicleId)
                                    putExtra("imeiNo", vehicleInfo.imeiNo)
                                }
                            startActivity(intent)
                        }
                    }
                } else {
                    showNoInternetMessage()
                }
            }
        }

        // This sends the "Off" e-lock command for the clicked tooltip's vehicle and shows loading.
        // Nothing is sent when the tooltip has no vehicle info.
        customizeTooltip.setOnTooltipClicked {
            it.vehicleInfo?.let { vehicleInfo ->
                mTooltipViewModel.applyElockUnlockCommand(
                    vehicleInfo.vehicleId,
                    vehicleInfo.imeiNo,
                    "Off",
                )
                showLoading()
            }
        }

        // Auto-centering is read before playback loading, which is the last step of init.
        isAutoCenter = preferenceHelper.isAutoCenterEnabled()

        loadTripWisePlayback()
    }

    /** Bottom-sheet tooltip panel ---------------------------------------------------------- */
    private fun switchTooltipPanel(show: Boolean) {
        val fade = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_from_left)
        val slide = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_from_right)
        if (show) {
            bsTooltip.setState(BottomSheetBehavior.STATE_COLLAPSED)
            // 13 dp is converted to pixels and truncated. At density 2.0 that is 26 px, and the 24
            // dp used when hiding is 48 px.
            binding.d.j.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    13.0f,
                    resources.displayMetrics,
                ).toInt(),
            )
            // The view swap runs 250 ms later on binding.d.f's queue. isDetailShown and the
            // options menu are updated before that swap happens.
            binding.d.f.postDelayed({
                binding.d.f.clearAnimation()
                binding.d.f.visibility = View.INVISIBLE
                binding.d.d.root.startAnimation(slide)
                binding.d.d.root.visibility = View.VISIBLE
                binding.d.i.visibility = View.GONE
                setToolbarTitle(MessageFormatter.format(getString(R.string.job_detail)))
                setToolbarSubtitle("")
            }, 250L)
            isDetailShown = false
        } else {
            // The subscription is disposed before the summary views come back.
            this.disposeSubscription()
            binding.d.j.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24.0f,
                    resources.displayMetrics,
                ).toInt(),
            )
            binding.d.d.root.clearAnimation()
            binding.d.d.root.visibility = View.GONE
            binding.d.f.startAnimation(fade)
            binding.d.f.visibility = View.VISIBLE
            binding.d.i.visibility = View.VISIBLE
            // If there is no selected tooltip or vehicle info, the title and subtitle keep the
            // job-detail values. vehicleName!! throws if the name is null.
            selectedTooltip?.vehicleInfo?.let { vehicleInfo ->
                setToolbarTitle(vehicleInfo.vehicleName!!)
                setToolbarSubtitle(
                    if (!endTripText.isNullOrEmpty()) {
                        endTripText
                    } else {
                        vehicleInfo.dataReceivedTime
                    },
                )
            }
            isDetailShown = true
        }
        // The options menu is rebuilt on every switch so it can follow the new isDetailShown
        // value.
        invalidateOptionsMenu()
    }

    private fun loadCameraImage(imageUrl: String) {
        Glide.with(this)
            .load(imageUrl)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_tooltip_camera_placeholder)
            .centerCrop()
            .into(binding.h.d)
    }

    private fun groupRefreshableCategories(trackerList: ArrayList<WidgetTooltipData>?) {
        if (trackerList != null) {
            for (widget in trackerList) {
                // Refreshable widgets are never polled faster than every 5000 ms. For example,
                // 2000 becomes 5000 and 8000 stays. The widgets in the caller's list are changed
                // in place.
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
                // One entry per interval, holding that interval's category ids joined by commas.
                // For example, categories 3 and 7 at 5000 ms give 5000 → "3,7". An entry left from
                // an earlier call for the same interval is overwritten. Non-refreshable widgets
                // never get an entry, and a null list changes nothing.
                addressCache.put(interval, TextUtils.join(",", widgets.map { it.categoryId }))
            }
        }
    }

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: SingleVehicleActivity

        private fun refreshVehicleInfoLayout(activity: SingleVehicleActivity) {
            activity.adjustLayoutOnPost(
                activity.resources.configuration,
                activity.binding.d.h.root,
            )
        }
    }

    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(
            bottomSheet: View,
            newState: Int,
        ) {
            // Collapsing scrolls the sheet content back to the top, so the next expansion starts
            // at the first item.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.d.b.scrollTo(0, 0)
            }
        }

        override fun onSlide(
            bottomSheet: View,
            slideOffset: Float,
        ) {
            // no-op
        }
    }
}
