package welratec.trakzee.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import async.TaskHandle
import app.map.BaseMapActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.trakzeelocal.R
import app.layout.binding.SingleVehicleBinding
import app.dialogs.VehicleSession
import com.google.gson.Gson
import app.common.ConnectionHelper
import app.viewmodel.TimerViewModel
import tooltip.TooltipViewModel

import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.LiveTrackingModel
import welratec.trakzee.models.MqttInfo
import welratec.trakzee.models.MqttLiveData
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.WidgetTooltipData

import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.MarkerIconFactory
import app.utils.NetworkUtils

class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(), VehicleSession.SessionListener,
    ConnectionHelper.Listener, View.OnClickListener, OptionAdapter.OptionClickListener, TooltipAdapter.TooltipClickListener
{
    private lateinit var mTimerViewModel: TimerViewModel
    private lateinit var imageHelper: MarkerIconFactory
    private var lastDataTimeMillis: Long? = null
    private var vehicleId: Int = 0
    private var vehicleNumber: String? = null
    private var lastUpdateTime: Long = 0
    private var followVehicle = false
    private var currentMarkerIcon = 0
    private lateinit var bsTooltip: BottomSheetBehavior<ViewGroup>
    private var isExpired = false

    private lateinit var mTooltipViewModel: TooltipViewModel
    private var currentPosition: LatLng? = null
    private var selectedTooltip: TooltipBean? = null
    private var vehicleType: String? = null
    private var currentTooltip: TooltipBean? = null

    fun getMarkerList(): ArrayList<Any> = markerList
    private var marker: Any? = null
    private var currentLatLng2: LatLng? = null
    private var routeIndex = 0
    private var isPlaybackPaused = false
    private var connectionHelper: ConnectionHelper? = null
    private lateinit var alTooltipData: ArrayList<TooltipBean>
    private var tooltipIndex = 0
    private var mapObject: Any? = null
    private var subscription: TaskHandle? = null
    fun getLatLngList():ArrayList<LatLng> = latLngList
    private var latLngList: ArrayList<LatLng> = arrayListOf()
    private var markerList: ArrayList<Any> = arrayListOf()
    private var fitBounds: Boolean = true
    private var isDetailShown2 = true


    fun getSelectedIndex() : Int = currentMarkerIcon

    fun isFollowVehicle(): Boolean = followVehicle

    private var lastLatLng: LatLng? = null

    fun showTooltipList(tooltipModelList: ArrayList<TooltipBean>, tooltipBean: TooltipBean) {
        try {
            val vehicleInfo = tooltipBean.vehicleInfo
            if (vehicleInfo != null) {

                // Trip state is reset only while fitBounds is true. It is set back to true below,
                // so a following call resets again unless something clears it first.
                if (fitBounds)
                    resetTripState()
                switchTooltipPanel(false)
                vehicleInfo.vehicleName?.let { setToolbarTitle(it) }

                fitBounds = true


                if (vehicleId != vehicleInfo.vehicleId) {
                    marker?.let { removeOverlay(it) }
                    vehicleId = vehicleInfo.vehicleId
                }
                // lastUpdateTime comes from the last item only. An empty list or a null
                // vehicleInfo leaves it unchanged.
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
                    // routeIndex counts every item, including those skipped for a null
                    // vehicleInfo. Five items give routeIndex 4 and tooltipIndex 5. An empty list
                    // gives 0 and 1.
                    routeIndex = tooltipModelList.size - 1
                    currentLatLng2 = vehicleInfo.position

                } else {
                    routeIndex = 0
                }
                tooltipIndex = routeIndex + 1
                // The polyline is drawn from every point gathered so far, since this list is only
                // appended to here.
                mapObject = addPolylineWithPoints(Color.BLUE, 8, getLatLngList())

                if (bsTooltip.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
                }

                VTSApplication.getInstance().getVehicleSession()?.resetAnimation()

                // Without a marker a fresh one is placed. Otherwise it is replaced at the new
                // position, centred on its anchor, with no rotation for fixed-icon vehicle types.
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
                        if (AppUtils.isFixedIconVehicle(vehicleInfo.vehicleType)) 0f else vehicleInfo.angle
                    )

                    centerOnLocation(vehicleInfo.position)
                }


            }}
        catch (e:Exception) {e.printStackTrace()}
    }

    // RESULT_OK clears the current tooltip, which stops live updates. Any other result restarts
    // the session animation instead.
    private val datePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                currentTooltip = null
            } else
                VTSApplication.getInstance().getVehicleSession()?.resetAnimation()

        }

    // The result is ignored. The overlay permission is checked again on the next Follow tap.
    private val overlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }



    companion object {
        /**
         * This holds the most recently created instance and is reassigned in each onCreate.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: SingleVehicleActivity
    }
    override fun getFragmentContainerId() = R.id.map_container


    override fun onCreate(savedInstanceState: Bundle?) {

      super.onCreate(savedInstanceState)
        window.setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        mTimerViewModel = ViewModelProvider(this).get(TimerViewModel::class.java)
        sessionManager.reset()
        instance = this@SingleVehicleActivity
        binding.layoutTrackingHistory.ivBack.setOnClickListener( this::onBackClick )
        if (intent != null)
        {
                // The extra must be present and be a LiveTrackingModel, or this cast throws and
                // creation fails.
                val vehicleData : LiveTrackingModel = intent.getSerializableExtra("openTooltipModel") as LiveTrackingModel
                setToolbarTitle(vehicleData.vehicleNumber)
                updateToolbarStatusColor(vehicleData.vehicleStatus)
                isExpired = vehicleData.isExpire
        }

        val displayMetrics = resources.displayMetrics
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics)
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)




        setupTooltipPanel()
        init()
        setupMoreMenu()

        binding.tooltipLayout.layoutWidgets.llvisitjob.setOnClickListener(this::onVisitedJobClick)
        binding.tooltipLayout.layoutWidgets.lldispatchjob.setOnClickListener(this::onUpcomingJobClick)

        val mqttInfo = Gson().fromJson(prefObject.getMqttInfo(),
            MqttInfo::class.java)
        if (mqttInfo != null ) {
            // This flag follows the preference even when no connection is built. The receiver
            // pairing in onResume and onPause depends on it staying fixed after this point.
            isPlaybackPaused = prefObject.isPlayLiveData()
            // A live connection is made only when live play is enabled and both server IP and port
            // are non-empty. Null credentials become empty strings, and the address takes the form
            // "ip:port".
            if (prefObject.isPlayLiveData() && mqttInfo.serverIp?.isNotEmpty() == true && mqttInfo.serverPort?.isNotEmpty() == true) {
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
        mTimerViewModel.getTimerData().observe(this)
        {
            onTrackingTimeChanged(this,it)
        }


        // Expired vehicles never start the periodic timer.
        if (!isExpired)
        mTimerViewModel.startTimer(0L, 5000L)

    }

    // Back presses unwind in a fixed order: expired vehicles leave at once, then the fragment back
    // stack, the more-options panel, an open sheet and a hidden tooltip layout. Only after all of
    // these does the activity close.
    override fun onBackPressed() {

        if (isExpired) {
            super.onBackPressed()

             return
        }

        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        else {
            if (binding.layoutMore.clMoreOptions.isVisible) {
              toggleTooltipPanel()
            } else {
                if (bsTooltip.state != BottomSheetBehavior.STATE_COLLAPSED) {
                    bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    if (!binding.tooltipLayout.clMainLayout.isVisible) {
                        switchTooltipPanel(false)
                    } else {
                        super.onBackPressed()


                    }
                }
            }

        }
    }

    override fun onLiveDataReceived(response: MqttLiveData) {
        Log.e("TIME", response.timeInMillis.toString())

        // Updates arrive only while a tooltip is current; the date picker clears it on RESULT_OK,
        // so every later live message is dropped.
        val tooltip = currentTooltip ?: return
        // The update goes into a new bean with fresh lists, so adding or removing entries never
        // changes the current tooltip's lists. The list elements are still shared.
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
            // Both the local and the UTC receive times take the same feed timestamp.
            dataReceivedMillisUtc = response.timeInMillis
            lastLatLng = LatLng(response.latlng.lat, response.latlng.lng)
            lastDataTimeMillis = response.timeInMillis
            // The feed's "Stopped" status is stored as "Stop" before the tooltip is rebuilt.
            if (vehicleStatus.equals("Stopped", ignoreCase = true)) vehicleStatus = "Stop"
        }

       updateTooltip(newTooltip)

    }

    override fun onVehicleChanged(tooltip: TooltipBean?)
    {
        tooltip?.apply {
            try {
                // This return leaves only the apply block, not the method.
                val vehicle = vehicleInfo ?: return@apply
                val vehicleSession = VTSApplication.getInstance().getVehicleSession()
                // The change applies only when the session's vehicle matches this screen's
                // vehicle. The marker is nulled so that placeInitialMarker creates a new one.
                if (vehicleSession?.vehicleId == this@SingleVehicleActivity.vehicleId) {
                    fitBounds = true
                    marker?.let {
                        removeOverlay(it)
                        marker = null
                    }
                    this@SingleVehicleActivity.vehicleId = vehicle.vehicleId
                    VTSApplication.getInstance().getVehicleSession()?.resetAnimation()

                    selectedTooltip = tooltip
                    placeInitialMarker()
                    title = vehicle.vehicleName
                }
            }
            catch (e:Exception) {e.printStackTrace()}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.menu_single_vehicle, menu)
        menu.apply {
                // The more item shows only while isDetailShown2 is true.
                findItem(R.id.menu_more_single_vehicle).isVisible = isDetailShown2
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy()
    {
        // The session's view is unbound so that it no longer points at this activity after it is
        // destroyed.
        VTSApplication.getInstance().vehicleSessionHistory.clear()
        disposeSubscription2()
        VTSApplication.getInstance().getVehicleSession()?.apply {
            bindView(null)
        }

        overlayPermissionLauncher.unregister()
        datePickerLauncher.unregister()
        super.onDestroy()
    }

    fun disposeSubscription2() {
        subscription?.cancel()
    }

    override fun onClick(view: View?) {


        when (view?.id) {
            R.id.btnParking -> {
                logEvent("tooltip", "tooltip_parking")
                val tooltip = selectedTooltip ?: return
                val info = tooltip.vehicleInfo ?: return
                // This toggles parking: a vehicle not in the saved parking set turns parking on,
                // and one in the set turns it off.
                val isParking = !AppPreferences.getInstance(this).getParkingVehicleIds().contains(info.vehicleId.toString())
                updateParkingMode(isParking, info)
            }

            R.id.btnImmobilize -> {
                logEvent("tooltip", "tooltip_immobilize")
                val tooltip = selectedTooltip ?: return
                val info = tooltip.vehicleInfo ?: return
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
                // From M on, Follow needs the overlay permission. KitKat and older are refused.
                // Versions in between go straight to syncing.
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
                // The flag is cleared before the null checks, so it resets even when no tooltip is
                // selected.
                TripDataHolder.singleUserTrackingMapClick = false
                val tooltip = selectedTooltip ?: return
                val info = tooltip.vehicleInfo ?: return
                startActivity(
                    Intent(this, ShareLocationActivity::class.java)
                        .putExtra("isEmail",mTooltipViewModel.getVehicleOptionItem().configData.isEmailConfig)
                        .putExtra("isSMS",mTooltipViewModel.getVehicleOptionItem().configData.isSmsConfig)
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
        // The receiver is registered only under the same condition onPause uses to unregister it,
        // so calls stay paired.
        if (isPlaybackPaused)
            registerConnectivityReceiver()
    }
    override fun onPause() {
        super.onPause()
        if (isPlaybackPaused) {
            unregisterReceiver(connectivityReceiver)
            connectionHelper?.disconnect()
        }

    }

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_more_single_vehicle -> {
                toggleTooltipPanel()
            }
        }
        // The superclass result is returned even after the more item was handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onConnectivityChanged(isConnected: Boolean)
    {
        // A reconnect is tried only when the callback reports a lost connection while the device
        // still has internet.
        if (!isConnected && NetworkUtils.isInternetAvailable(this))
            connectionHelper?.connect()
    }

    override fun onTooltipSelected(widgetData: WidgetTooltipData) {

        when (widgetData.categoryId) {
            -1 -> {
                logEvent("tooltip_detail_widget", "tooltip_engine_parameter_detail")
                startActivity(
                    Intent(this, OBDParameterActivity::class.java)
                        .putExtra("ObdParameterItem",selectedTooltip)
                        .putExtra("ObdParameterTitle",AppUtils.getLabelText("2032",widgetData.label))
                )
                return
            }

            else -> {
                // Ids not listed here are not logged, but they still open the detail screen.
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
                // The IMEI is added only when a selected vehicle exists.
                selectedTooltip?.vehicleInfo?.let { intent.putExtra("imeiNo", it.imeiNo) }
                startActivity(intent)

            }
        }


    }


    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {

            if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                // Collapsing scrolls the sheet back to the top, so it reopens at its first row.
                binding.tooltipLayout.scrollView.scrollTo(0,0)
        }
    }

}
