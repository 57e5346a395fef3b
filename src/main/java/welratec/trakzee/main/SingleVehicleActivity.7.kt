package welratec.trakzee.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.api.ApiResponse
import app.common.ConnectionHelper
import app.dialogs.PopupMenuHelper
import app.dialogs.VehicleSession
import app.layout.binding.SingleVehicleBinding
import app.map.ApiClient
import app.map.BaseMapActivity
import app.map.BaseObserver
import app.parking.ParkingRequest
import app.utils.AppPreferences
import app.utils.DateUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.trakzeelocal.R
import tooltip.TooltipViewModel
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.OptionMenuItem
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripWisePlaybackItem
import welratec.trakzee.models.VehicleInfo
import welratec.trakzee.reports.addgeofence.AddGeofenceActivity
import welratec.trakzee.reports.addpoi.AddPOIActivity
import welratec.trakzee.reports.maintenance.MaintenanceDetailActivity
import welratec.trakzee.main.expense.ExpenseDetailActivity
import welratec.trakzee.main.findnearby.FindNearByActivity
import welratec.trakzee.main.livecamera.twog_fourg.Live2g4gImagesActivity
import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.Hashtable
import java.util.Locale
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.gson.JsonObject

class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(), VehicleSession.Callback,
    ConnectionHelper.Listener, View.OnClickListener, OptionAdapter.OptionClickListener,
    TooltipAdapter.TooltipClickListener {

    private var currentPosition: LatLng? = null
    private var vehicleId: Int = 0
    private var speedUnit = "Km/h"
    private var datePosition = -1
    private lateinit var mTooltipViewModel: TooltipViewModel
    private var bearingByVehicleId: Hashtable<Int, Float>? = null
    private var dataSource: Disposable? = null
    private var vehicleType: String? = null
    private var connectionHelper: ConnectionHelper? = null
    private lateinit var alTooltipData: ArrayList<TooltipBean>
    private var selectedTooltip: TooltipBean? = null
    private var playbackItem: TripWisePlaybackItem? = null
    private var isFirstLoad = true
    private var addressCache: Hashtable<Long, String> = Hashtable()
    private var isJobRequested = false

    // Receives the chosen date range and opens the playback screen for it
    private val datePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    // Missing "from" or "to" extras fall back to the current time, so an
                    // incomplete result gives a zero-length range ending now.
                    getFromCalendar().timeInMillis = data.getLongExtra("from", Calendar.getInstance().timeInMillis)
                    getToCalendar().timeInMillis = data.getLongExtra("to", Calendar.getInstance().timeInMillis)
                    // Defaults to 1 when the extra is absent.
                    datePosition = data.getIntExtra("datePosition", 1)
                    // Only positions below the filter list size are logged. Larger positions skip
                    // the log but still go to playback.
                    if (datePosition < DateUtils.getDateFilterList(this).size) {
                        logEvent("playback_date_filter", DateUtils.getDateFilterList(this)[datePosition].getLabel())
                    }
                    if (isInternetAvailable()) {
                        // Playback opens only when a tooltip is selected and it carries vehicle
                        // info. Otherwise the result is dropped without a message.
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
                                intent.putExtra("from", getFromCalendar().timeInMillis)
                                intent.putExtra("to", getToCalendar().timeInMillis)
                                intent.putExtra("datePosition", datePosition)
                                startActivity(intent)
                            }
                        }
                    } else {
                        showNoInternet()
                    }
                    // Reset to -1, its initial value, after every OK result with data, whether or
                    // not playback was opened.
                    datePosition = -1
                }
            }
        }

    // Returns from the overlay permission screen
    private val overlayPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Overlay permission results are only acted on from Android M upward. Below that the
            // callback does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    val isFollowing =
                        VTSApplication.getInstance().getVehicleSession()?.getTrackedVehicleId() == 0
                    val vehicleSession = VTSApplication.getInstance().getVehicleSession()
                    if (isFollowing) {
                        vehicleSession?.startTracking(selectedTooltip, alTooltipData)
                        resetTripState()
                    } else if (vehicleSession?.getTrackedVehicleId() != vehicleId) {
                        confirmUnfollow()
                    }
                } else {
                    // Still not granted, so the permission screen is requested again.
                    requestOverlayPermission()
                }
            }
        }

    /**
     * Scrolls the tooltip content back to the top on collapse, so the next expand starts from the
     * top.
     */
    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                getBinding().layoutTooltip.scrollView.scrollTo(0, 0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * Saves the vehicle's parking mode on the server. Only a successful response changes the icon
     * and the stored list of parked vehicle ids.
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

        // Offline, no request is made and no loading indicator is shown.
        if (!isInternetAvailable()) {
            showNoInternet()
        } else {

            showLoading()

            getApiService()
                .saveParkingMode(
                    ApiClient.buildParams(
                        "fcm_key" to getAppSettings().getFcmKey(),
                        "vehicle_data" to ApiClient.buildDataList(ArrayList<Any>(), request.toParams(), request),
                        "lat" to request.lat,
                        "lng" to request.lng,
                        "parking_mode" to if (parkingMode) 1 else 0
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<JsonObject>>(this@SingleVehicleActivity) {
                    override fun onSuccess(response: ApiResponse<JsonObject>) {
                        // UI & persistence only after API success
                        this@SingleVehicleActivity.applyParkingIcon(parkingMode)

                        val preferences = AppPreferences.getInstance(this@SingleVehicleActivity)
                        // Ids are stored as strings, so the vehicle id is converted with toString
                        // before add and remove.
                        val ids = preferences.getParkingVehicleIds().toMutableList() as ArrayList<String>

                        // add does not check for an existing entry, so enabling twice stores the
                        // id twice. remove drops only the first match.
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
     * Status is lower-cased with Locale.ENGLISH so "IDLE" and "INACTIVE" still match under locales
     * with different i-casing, such as Turkish. Any other status leaves both backgrounds
     * unchanged.
     */
    private fun updateToolbarStatusColor(status: String) {
        when (status.lowercase(Locale.ENGLISH)) {

            "running" -> {
                getBinding().panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_running)
                getBinding().panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.bg_tooltip_toolbar_sub_detail_running
                    )
            }

            "idle" -> {
                getBinding().panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_idle)
                getBinding().panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_sub_detail_idle)
            }

            "stop" -> {
                getBinding().panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_stop)
                getBinding().panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_sub_detail_stop)
            }

            "inactive" -> {
                getBinding().panelVehicleToolbar.toolbarContainer.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_tooltip_toolbar_inactive)
                getBinding().panelVehicleToolbar.subDetailContainer.background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.bg_tooltip_toolbar_sub_detail_inactive
                    )
            }
        }
    }

    /**
     * Every option needs a selected tooltip with vehicle info. Without one the tap is ignored
     * silently.
     */
    private fun handleOptionMenuItem(item: OptionMenuItem) {
        val tooltipBean = selectedTooltip ?: return
        val info = tooltipBean.vehicleInfo ?: return
        when (item.id) {

            1 -> {
                // Android M and up need overlay permission before following. KitKat and older are
                // refused outright. Lollipop versions go straight on without a check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        requestOverlayPermission()
                        return
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    showMessage("This feature isn't available in this OS version.")
                    return
                }
                // The panel is toggled before the follow state is synced.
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
                // The share-location flag is cleared before the share screen opens.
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
                if (!isInternetAvailable()) {showNoInternet();return }
                startActivity(Intent(this, FindNearByActivity::class.java).putExtra("toolTipModel", selectedTooltip))
            }

            6 -> {
                if (!isInternetAvailable()) {showNoInternet();return }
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
                if (!isInternetAvailable()) {showNoInternet();return }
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

            10 -> {
                // Without video data the option does nothing, not even the offline message.
                val videoData = mTooltipViewModel.vehicleOptionItem.videoData ?: return
                if (!isInternetAvailable()) {showNoInternet();return }
                val cameraFeatureIds = videoData.cameraFeatureIds

                // A null or empty id list ends here, before the panel is toggled.
                if (cameraFeatureIds.isNullOrEmpty()) {
                    return
                }
                toggleTooltipPanel()
                // Each comma-separated entry must parse as an Int. For example "1,3" gives [1, 3],
                // and the menu is shown with these ids.
                val ids = cameraFeatureIds.split(",").map { it.toInt() }
                val cameraTypeName = videoData.cameraTypeName

                // Only MDVR and DASHCAM types get the camera menu. Other types just toggle the
                // panel.
                if (cameraTypeName == TripDataHolder.CameraType.MDVR.getTypeName() ||
                    cameraTypeName == TripDataHolder.CameraType.DASHCAM.getTypeName()
                ) {
                    val activity = this
                    PopupMenuHelper.show(
                        this,
                        R.menu.menu_dash_cam,
                        getBinding().panelVehicleToolbar.root,
                        Gravity.END,
                        ids
                    ).setOnMenuItemClick { item ->
                        onCameraMenuItemClick(cameraTypeName, activity, info, item)
                    }
                }
            }
            11 -> {
                try {
                    val uri =
                        "google.streetview:cbll=" + info.lat + "," + info.lng
                    val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    // Targets Maps Lite when it is installed, otherwise Google Maps. If neither
                    // can handle the intent, startActivity throws and the catch below takes it.
                    mapIntent.setPackage(
                        if (isMapsLiteInstalled()) "com.google.android.apps.mapslite" else "com.google.android.apps.maps"
                    )
                    startActivity(mapIntent)
                } catch (e: Exception) {
                    getString(R.string.google_map_not_found)
                    e.printStackTrace()
                }
            }

            12 -> {
                if (!isInternetAvailable()) {showNoInternet();return }
                showLoading()
                getApiService().getClassifyTripStatus(
                    info.imeiNo,
                    getAppSettings().getUserId(),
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
                                    setPathIndex(data.get("trip_id").asInt)
                                }
                            }
                        }

                        // After the base handling runs, date position 0 shows the full tooltip and
                        // any other position shows only the vehicle info.
                        override fun onComplete() {
                            super.onComplete()

                            if (this@SingleVehicleActivity.getDatePosition() == 0) {
                                showTooltipBean(selectedTooltip)
                            } else {
                                showVehicleInfo(info)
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

            15 -> {
                // Options 15 and 16 show the no-internet text as a message instead of calling
                // showNoInternet.
                if (!isInternetAvailable()) {
                    showMessage(getString(R.string.no_internet))
                    return
                }
                mTooltipViewModel.getJobDetailData(vehicleId)
                // Records that job details were requested from this menu, alongside the request
                // and the loading indicator.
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
                if (!isInternetAvailable()) {showNoInternet();return }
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
                if (!isInternetAvailable()) {showNoInternet();return }
                startActivity(Intent(this, Live2g4gImagesActivity::class.java).apply {
                    putExtra("vehicleId", vehicleId)
                    putExtra("imeiNo", info.imeiNo.toString())
                })
            }

            else -> {}
        }
    }

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: SingleVehicleActivity
    }
}
