package welratec.trakzee.main

import android.Manifest
import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.api.ApiResponse
import app.dialogs.VehicleSession
import app.layout.binding.SingleVehicleBinding
import io.reactivex.rxjava3.schedulers.Schedulers
import app.utils.AppUtils
import app.utils.MarkerIconFactory
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import app.common.ConnectivityHelper
import app.common.DialogUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tbruyelle.rxpermissions3.Permission
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripClasiificationDetailItem
import welratec.trakzee.models.VehicleInfo
import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import app.map.BaseMapActivity
import app.map.BaseObserver
import kotlin.math.hypot

class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(),
    VehicleSession.SessionListener,
    ConnectivityHelper.ConnectionListener,
    View.OnClickListener,
    OptionAdapter.OptionClickListener, TooltipAdapter.TooltipClickListener {
    private var currLatLng: LatLng? = null
    private var prevLatLng: LatLng? = null
    private var fitBounds = true
    private var autoFollow = true
    private var markerList = ArrayList<Any>()
    private var marker: Any? = null
    private var startTripDialog: AlertDialog? = null
    private var endTripDialog: AlertDialog? = null
    private var isDetailShown: Boolean = false
    private var connectionHelper: ConnectivityHelper? = null

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: SingleVehicleActivity
    }

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    private var latLngList = ArrayList<LatLng>()
    private var currentLatLng: LatLng? = null
    private lateinit var alTooltipData: ArrayList<TooltipBean>
    private var endPoint: LatLng? = null
    private var tooltipIndex = 0
    private var routeIndex = 0
    private var startMarker: Any? = null
    private var endMarker: Any? = null
    private var destinationLatLng: LatLng? = null
    private var imageHelper: MarkerIconFactory? = null

    private var isMapReady = false

    private lateinit var alDummyLatLng: ArrayList<LatLng>
    private var currentPosition: LatLng? = null
    private var lastUpdateTime: Long = 0L
    private var currentLatLng2: LatLng? = null
    private lateinit var bsTooltip: BottomSheetBehavior<ViewGroup>
    private var priceCalculated: Boolean = true
    private var reportType: String = ""
    private var mapZoom: Double = 0.0

    // Trip classification: 1 = business, 0 = personal
    private var tripType = 0
    private var tripName: String = ""
    private var tripId = 0

    private var distanceUnit = ""

    /**
     * registerForActivityResult must be called before the activity is started, which is why the
     * launcher is created as a property.
     */
    private val overlayPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    private fun showEndTripDialog(info: VehicleInfo) {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        val view = View.inflate(this, R.layout.lay_trip_classification_end, null)
        builder.setView(view)
        builder.setTitle(getString(R.string.do_you_want_to_end_this_trip))
        builder.setCancelable(false)
        // Kept in a field so endTrip's success callback can dismiss it; the cancel button uses the
        // same field.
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

    private fun registerConnectivityReceiver() {
        // The helper is unregistered before the broadcast receiver is registered; with a null
        // helper that step is skipped.
        connectionHelper?.unregister()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(connectivityReceiver, intentFilter)
    }

    private fun endTrip(info: VehicleInfo) {
        // With no network nothing is sent and the end-trip dialog stays open for a retry.
        if (isNetworkAvailable()) {
            showLoader()
            apiService().endTrip(
                info.imeiNo, tripId, info.location, preferences().userId, "37".toInt()
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<TripClasiificationDetailItem>>(this) {
                    override fun onSuccess(response: ApiResponse<TripClasiificationDetailItem>) {
                        // On a failed or unsuccessful response the end-trip dialog stays open; the
                        // detail dialog appears only when data is present.
                        if (response.isSuccess) {
                            endTripDialog?.dismiss()
                            response.data?.let {
                                showTripDetailDialog(it)
                            }
                        }
                    }
                })
        } else {
            showNoNetwork()
        }
    }

    private fun toggleOptionsPanel() {
        if (binding.panelVehicleOptions.panelOptions.visibility == View.VISIBLE) {
            // ViewAnimationUtils.createCircularReveal needs API 21, so older devices close the
            // panel at once with no animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                onConfigurationChanged(resources.configuration)
                bsTooltip.isHideable = false
                bsTooltip.state = BottomSheetBehavior.STATE_COLLAPSED
                binding.panelVehicleOptions.panelOptions.visibility = View.GONE
                return
            }
            // The closing circle is centred on the panel's top-right corner and shrinks from the
            // larger side of mainContent to zero. For 1080x1920 the start radius is 1920.
            val x = binding.panelVehicleOptions.panelOptions.right
            val y = binding.panelVehicleOptions.panelOptions.top
            val startRadius = binding.mainContent.width.coerceAtLeast(binding.mainContent.height)
            val endRadius = 0
            // The tooltip sheet is made non-hideable and collapsed while the panel closes, so it
            // is back on screen once the panel is gone.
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
                // The panel is set to GONE only when the shrink ends; hiding it earlier would cut
                // the animation off.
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
            // Opening grows from mainContent's top-right corner to its diagonal, so the circle
            // covers the whole content. For 1080x1920 the end radius is hypot(1080, 1920) ≈ 2202.
            val x = binding.mainContent.right
            val y = binding.mainContent.top
            val endRadius = hypot(
                binding.mainContent.width.toDouble(),
                binding.mainContent.height.toDouble()
            ).toInt()
            val anim = ViewAnimationUtils.createCircularReveal(
                binding.panelVehicleOptions.panelOptions, x, y, 0f, endRadius.toFloat()
            )
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The sheet is hidden only after the reveal finishes. isHideable must be true
                // before STATE_HIDDEN is set, because BottomSheetBehavior refuses the hidden state
                // on a non-hideable sheet.
                override fun onAnimationEnd(animation: Animator) {
                    bsTooltip.isHideable = true
                    bsTooltip.state = BottomSheetBehavior.STATE_HIDDEN
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.start()
        }
    }

    private fun trackCoordinate() {
        // Live tracking follows the vehicle instead of fitting the camera to a whole route.
        fitBounds = false
        autoFollow = true
        currentLatLng2 = null
        stopPlayback()
        startMarker?.let {
            removeMarker(it)
            startMarker = null
        }
        // Each marker is taken off the map before markerList is cleared; clearing first would
        // leave them drawn with no reference to remove them.
        markerList.forEach {
            removeMarker(it)
        }
        endMarker?.let {
            removeMarker(it)
            endMarker = null
        }
        markerList.clear()
        latLngList.clear()
        // alTooltipData and alDummyLatLng are lateinit, so this method must not run before both
        // are assigned, or it throws.
        alTooltipData.clear()
        alDummyLatLng.clear()
        currLatLng = null
        prevLatLng = null
        currentPosition = null
        endPoint = null
        tooltipIndex = 0
        routeIndex = 0
        // Overlays are cleared and the initial marker placed again only when a vehicle marker
        // existed; with no marker the map layers are left as they are.
        marker?.let {
            removeOverlay(it)
            marker = null
            clearGeoOverlays()
            refreshLayers()
            placeInitialMarker()
        }
    }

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
        // An id other than the two buttons, such as -1 after clearCheck, returns without
        // assigning, so tripType keeps its previous value.
        rgTripType.setOnCheckedChangeListener { _, checkedId ->
            tripType = when (checkedId) {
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
            // The name is trimmed, so a name made only of spaces is rejected with the toast.
            if (etTripName.text.toString().trim().isNotEmpty()) {
                tripName = etTripName.text.toString().trim()
                // Without vehicleInfo on the bean the name is stored but no trip is started and
                // the dialog stays open.
                bean?.vehicleInfo?.let {
                    startTrip(it)
                }
            } else {
                showToast(getString(R.string.please_enter_trip_name))
            }
        }
        // The cancel listener reads startTripDialog when clicked, so assigning it after the
        // listeners are set still works.
        startTripDialog = builder.create()
        startTripDialog?.show()
    }

    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Scroll is reset on collapse so the sheet opens again at its top.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.layoutTooltip.scrollView.scrollTo(0, 0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    private fun requestLocationPermission() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION

        RxPermissions(this).requestEach(permission)
            .subscribe(object : Observer<Permission> {

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(permission: Permission) {
                    if (permission.granted) {
                        if (isInfoWindowEnabled()) {
                            showLoader()
                            setMapReady(true)
                        }
                        requestCurrentLocation(isAnimateOnCurrentLocation())
                        if (isAnimateOnCurrentLocation()) {
                            setTooltipVisible(true)
                            binding.toolbarLayout.ivMapMode.setImageResource(R.drawable.ic_single_vehicle_location)
                        }
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        DialogUtils.showConfirmDialog(
                            this@SingleVehicleActivity,
                            getString(R.string.gps_location_permission),
                            getString(R.string.you_must_enable_current_location_permission),
                            getString(R.string.go_to_settings),
                            getString(R.string.cancel), false, object : DialogUtils.ClickListener {

                                override fun onConfirm() {
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    // The "package" scheme URI points the details screen at this
                                    // app.
                                    val uri = Uri.fromParts("package", packageName, null)
                                    intent.data = uri
                                    overlayPermissionLauncher.launch(intent)
                                }
                            })
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    private fun showTripDetailDialog(item: TripClasiificationDetailItem) {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        val view = View.inflate(this, R.layout.lay_trip_classification_detail, null)
        builder.setView(view)
        // An empty trip name falls back to the generic trip-name label as the title.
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

    private fun checkLocationPermission() {
        val requestLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        // When the permission is missing, an explanation dialog is shown first; the system prompt
        // comes only after the user taps allow.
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
            requestCurrentLocation(isAnimateOnCurrentLocation())
            // The loader is shown and the map marked ready only when the info window is enabled;
            // the location request runs either way.
            if (isInfoWindowEnabled()) {
                showLoader()
                isMapReady = true
            }
        }
    }
}
