package welratec.trakzee.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import app.api.ApiResponse
import app.map.BaseMapActivity
import app.map.BaseObserver
import app.map.Resource
import app.layout.binding.SingleVehicleBinding
import app.common.ConnectionHelper
import app.dialogs.TooltipManager
import app.dialogs.VehicleSession
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.trakzeelocal.R
import app.utils.DateUtils
import com.google.gson.JsonObject
import app.viewmodel.TimerViewModel
import tooltip.TooltipViewModel
import welratec.trakzee.models.SingleVehicleOptionItem
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripWisePlaybackItem
import welratec.trakzee.models.VehicleInfo
import welratec.trakzee.widget.filter.datefilter.ReportDateDialogFilter
import adapters.OptionMenuAdapter
import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import java.util.Calendar
import java.util.Collections
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.maps.android.SphericalUtil

class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(),
    VehicleSession.Callback,
    ConnectionHelper.ConnectionListener,
    View.OnClickListener,
    OptionAdapter.OptionClickListener,
    TooltipAdapter.TooltipClickListener {

    private lateinit var customizeTooltip: TooltipManager
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ViewGroup>
    private lateinit var timerViewModel: TimerViewModel
    private lateinit var tooltipViewModel: TooltipViewModel
    private val datePickerLauncher: ActivityResultLauncher<Intent>
    private val overlayPermissionLauncher: ActivityResultLauncher<Intent>
    private val connectivityReceiver: ConnectivityReceiver

    private var vehicleId = 0
    private var vehicleType: String? = null
    private var datePosition = -1
    private var playbackIndex = 0
    private var pathIndex = 0
    private var lastLatLng: LatLng? = null
    private var currentTooltip: TooltipBean? = null
    private var lastDataTimeMillis: Long? = null
    private var followVehicle = false
    private var isExpired = false
    private var connectionHelper: ConnectionHelper? = null
    private var isLocationMode = false
    private var isPlaybackPaused = false
    private var addressCache: Hashtable<Long, String> = Hashtable()
    private var distanceUnit = ""
    private var reportType = ""
    private var endTripText = ""
    private var loadingDialog: AlertDialog? = null
    private var detailDialog: AlertDialog? = null

    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Scrolls back to the top on collapse so the next expand starts at the first tooltip
            // item.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.panelCustomizeTooltip.tooltipScrollView.scrollTo(0, 0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    /**
     * Only "km" (÷1000) and "miles" (÷1609.34) are matched, ignoring case. Any other unit value
     * falls through to nautical miles. For 5000 this gives 5.0 km, about 3.107 miles or about
     * 2.700 nautical miles. The km and miles results pass through Float, so they keep only about 7
     * significant digits.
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
     * Offline, the request is not sent and a no-internet dialog is shown instead.
     */
    private fun startTrip(vehicleInfo: VehicleInfo) {
        if (isInternetAvailable()) {
            showLoading()
            apiService.getClassifyTripStatus(
                vehicleInfo.imeiNo,
                playbackIndex,
                vehicleInfo.location,
                reportType,
                sessionHelper.getUserId(),
                "37".toInt()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<JsonObject>>(
                        this,
                    ) {
                    override fun onResponse(response: ApiResponse<JsonObject>) {
                        if (response.isSuccess) {
                            // Reset only after a successful start. On failure the index sent with
                            // this request is kept.
                            playbackIndex = 0
                            loadingDialog?.dismiss()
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

    private fun loadTripWisePlayback() {
        toCalendar.set(Calendar.SECOND, 0)

        showLoading()
        apiService.getReplay(
            sessionHelper.getUserId(),
            vehicleId,
            sessionHelper.getPlaybackType(),
            DateUtils.getStartCalendar().timeInMillis,
            DateUtils.getEndCalendar().timeInMillis,
            "NO",
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<TripWisePlaybackItem>>(
                    this,
                ) {
                override fun onResponse(response: ApiResponse<TripWisePlaybackItem>) {
                    try {
                        if (response.data != null) {
                            response.data?.let { tripWisePlaybackItem = it }
                            // Cleared before refilling so a repeated response does not append
                            // duplicate points. An empty trip list leaves pathPoints empty and
                            // skips the deferred update.
                            pathPoints.clear()
                            // pathPoints is filled before the trips are sorted, so the points keep
                            // the trip order the response came in.
                            tripWisePlaybackItem.trips.forEach { trip ->
                                trip.path.forEach { pathPoints.add(it) }
                            }
                            if (pathPoints.size > 0) {
                                Collections.sort(tripWisePlaybackItem.trips) { trip1, trip2 ->
                                    trip1.startMillis.compareTo(trip2.startMillis)
                                }

                                runDeferredUpdate()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }
            })
    }

    private fun startTooltipTimer() {
        try {
            Observable.interval(0L, 5L, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        setMarkerOne(d)
                    }

                    override fun onNext(t: Long) {
                        // Offline ticks are skipped, not queued, so the next fetch waits for a
                        // later tick. Errors from the stream are ignored.
                        if (isInternetAvailable())
                            tooltipViewModel.getJobDetailData(vehicleId)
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
        val builder = StringBuilder()
        // A zero mask returns an empty string without looking at the cache.
        if (categoryMask != 0L) {
            var prefix = ""
            addressCache.forEach {
                // The key is the divisor, so a zero key in addressCache throws
                // ArithmeticException. A large mask can overflow 1000 * categoryMask. For example,
                // mask 3 gives 3000, so keys 1000, 1500 and 3000 match and 2000 does not. Output
                // order follows Hashtable iteration order, not key order.
                if ((1000 * categoryMask) % it.key == 0L) {
                    builder.append(prefix)
                    builder.append(it.value)
                    prefix = ","
                }
            }
        }
        return builder.toString()
    }

    private fun setupTimerViewModel() {
        val timerModel: TimerViewModel = ViewModelProvider(this).get(TimerViewModel::class.java)
        // Each non-null tick re-runs the connection helper's refresh callback, if a helper and
        // callback are set.
        timerModel.getTimerLiveData().observe(this) { time ->
            // Handle the timer tick
            if (time != null) {
                connectionHelper?.refreshCallback?.invoke()
            }
        }
        timerViewModel.startTimer(0L, 10000L)
    }

    private fun openPlaybackDateFilter(view: View) {
        logEvent("tooltip", "tooltip_playback")
        // "from" and "to" are epoch milliseconds. datePosition starts at -1 until a range has been
        // chosen.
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

    private fun setupTooltipPanel() {
        customizeTooltip = TooltipManager(this, binding.panelCustomizeTooltip)
        bottomSheetBehavior =
            BottomSheetBehavior.from(binding.panelCustomizeTooltip.panelTrackingTooltip)
        bottomSheetBehavior.addBottomSheetCallback(TooltipSheetCallback())
        showTooltipShimmer()
        ViewCompat.setNestedScrollingEnabled(binding.panelCustomizeTooltip.layoutTooltipContent.rvTooltipItems, false)
        ViewCompat.setNestedScrollingEnabled(binding.panelCustomizeTooltip.layoutTooltipContent.rvTooltipDetails, false)
    }

    private fun showTooltipShimmer() {
        binding.panelCustomizeTooltip.layoutTooltipContent.root.visibility = View.GONE
        binding.panelCustomizeTooltip.panelShimmer.visibility = View.VISIBLE
        // Deferred to a posted message so the adjustment runs after the visibility change above
        // rather than in the same pass.
        binding.panelCustomizeTooltip.panelShimmer.post {
            adjustLayoutOnPost(
                resources.configuration,
                binding.panelCustomizeTooltip.panelShimmer,
            )
        }
    }

    private fun setupMoreMenu() {
        val adMoreMenu = OptionMenuAdapter(this)
        binding.layoutMoreMenu.rvMoreMenu.adapter = adMoreMenu
        adMoreMenu.setOnItemClickListener { _, data ->
            dispatchOptionMenuItem(data)
        }

        tooltipViewModel.getVehicleOptionsLiveData().observe(this) { state ->
            if (state is Resource.Success) {
                // Kept on the view model so other handlers can read the options later. The cast
                // throws if the success data is of another type.
                tooltipViewModel.vehicleOptionItem = state.data as SingleVehicleOptionItem
                adMoreMenu.setOptions((state.data as SingleVehicleOptionItem).options)
            } else if (state is Resource.Error) {
                showMessage(state.message)
            }
        }
        tooltipViewModel.getVehicleMoreOptions(vehicleId)
    }

    companion object {
        lateinit var instance: SingleVehicleActivity

        private fun dismissDetailDialog(detailDialog: AlertDialog, view: View) {
            detailDialog.dismiss()
        }
    }
}
