package welratec.trakzee.main

import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.map.BaseMapActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.dialogs.VehicleSession
import app.layout.binding.SingleVehicleBinding
import dialogs.DialogActions
import app.utils.AppUtils
import playback.PlaybackController
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripWisePlaybackItem
import app.viewmodel.TimerViewModel
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.maps.android.SphericalUtil

class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(),
    VehicleSession.Callback, DialogActions.Listener, View.OnClickListener,
    OptionAdapter.OptionClickListener, TooltipAdapter.TooltipClickListener {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: SingleVehicleActivity
    }

    private var playbackController: PlaybackController? = null
    private var mapOverlay: Any? = null
    private var lastLatLng: LatLng? = null
    private var selectedPosition = 0
    private var loadingDialog: AlertDialog? = null
    private var detailDialog: AlertDialog? = null
    private var disposable: Disposable? = null
    private var isPlaybackPaused = false
    private var isFirstLoad = false
    private var tripIndex = 0
    private var playbackItem: TripWisePlaybackItem? = null
    private var timerViewModel: TimerViewModel? = null
    private var rotationTable: Hashtable<Int, Float>? = null
    private var marker: Any? = null
    private var bottomSheetBehavior: BottomSheetBehavior<ViewGroup>? = null
    private var nextIndex = 0
    private val tripPaths = ArrayList<TripWisePlaybackItem.Trip.Path>()
    private var addressCache: Hashtable<Long, String?> = Hashtable()

    private inner class BottomSheetStateCallback : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Scroll the sheet content back to the top once it collapses
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.bottomSheet.scrollView.scrollTo(0, 0)
            }
        }
    }

    // Moves the vehicle marker one interpolated point every period ms and
    // continues with the next tooltip point when the current segment ends.
    private fun seekToTime(period: Long) {
        Observable.interval(0L, period, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    try {
                        if (alDummyLatLng.size > 0) {
                            if (countSmooth < alDummyLatLng.size && marker != null) {
                                selectedLatLng = startLatLng
                                selectedLatLng2 = alDummyLatLng[countSmooth]
                                if (startLatLng != null && vehicleLatLng != null) {
                                    tripMarker?.let {
                                        removeMarker(it)
                                        flushOverlays()
                                        mapObject = null
                                    }
                                    // Once more than 50 polylines are tracked, the overlays are
                                    // flushed before another one is added.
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
                                    vehicleLatLng = startLatLng
                                    if (vehicleLatLng != startLatLng) {
                                        mapZoom =
                                            if (AppUtils.isEmpty(vehicleLabel)) 0.0 else SphericalUtil.computeHeading(
                                                vehicleLatLng, startLatLng
                                            )
                                    }
                                }
                                // The camera moves only when the new point is outside the visible
                                // bounds, following is enabled and the user is not moving the map.
                                if (!isLocationInBounds(alDummyLatLng[countSmooth]) &&
                                    isFollowEnabled
                                ) {
                                    if (!isMapMoving) {
                                        moveCameraTo(alDummyLatLng[countSmooth])
                                    }
                                }
                                marker?.let { m ->
                                    updateMarkerIcon(
                                        m, alDummyLatLng[countSmooth],
                                        imageHelper.getIconRes(
                                            selectedTooltip?.vehicleInfo?.vehicleType,
                                            "RUNNING"
                                        ),
                                        if (AppUtils.isEmpty(selectedTooltip?.vehicleInfo?.vehicleType)) 0.0f else totalDistance.toFloat()
                                    )
                                }
                                countSmooth++
                                if (latLngList.size > 3000) {
                                    latLngList.removeAt(0)
                                }
                                // The last interpolated point of this segment has been drawn, so
                                // either chain on to the next tooltip point or finish playback.
                                if (countSmooth == alDummyLatLng.size) {
                                    if (!isMapMoving) {
                                        moveCameraSmoothly(alDummyLatLng[alDummyLatLng.size - 1])
                                    }
                                    // Emptied here so the next segment's points replace these
                                    // rather than being appended to them.
                                    alDummyLatLng.clear()
                                    // Another segment exists only if there is a tooltip entry
                                    // after nextIndex.
                                    if (alTooltipData.size > nextIndex + 1) {
                                        // Called before seekToTime starts the timer for the next
                                        // segment.
                                        disposeSubscription2()
                                        routeIndex = nextIndex
                                        nextIndex += 1
                                        alTooltipData[panelState].vehicleInfo?.let { startInfo ->
                                            alTooltipData[nextIndex].vehicleInfo?.let { endInfo ->
                                                alDummyLatLng = getRouteUtils().getIntermediatePoints(
                                                    startInfo.position,
                                                    endInfo.position
                                                )
                                                showTooltip(alTooltipData[nextIndex])
                                                setToolbarSubTitle(
                                                    if (binding.bottomSheet.infoLayout.root.visibility != View.VISIBLE) endInfo.dataReceivedTime else ""
                                                )
                                                selectedAddress = endInfo.dataReceivedTime
                                                // The new segment must start from its first
                                                // interpolated point.
                                                countSmooth = 0
                                                // Gives each interpolated step an equal share of the
                                                // time between the two readings, so playback keeps
                                                // the recorded pace. For example, readings 10,000 ms
                                                // apart with 20 intermediate points give a 500 ms
                                                // period.
                                                val diff =
                                                    (endInfo.dataReceivedMillisUtc - startInfo.dataReceivedMillisUtc) / alDummyLatLng.size
                                                Log.e("diff", "diff : " + diff)
                                                seekToTime(diff)
                                            }
                                        }
                                    } else {
                                        // Final tooltip point reached: follow mode is switched
                                        // back on, the last entry is shown, and no further timer
                                        // is started.
                                        autoFollow = true
                                        routeIndex = nextIndex
                                        nextIndex += 1
                                        showTooltip(alTooltipData[alTooltipData.size - 1])
                                        setToolbarSubTitle(
                                            if (binding.bottomSheet.infoLayout.root.visibility != View.VISIBLE) alTooltipData[alTooltipData.size - 1].vehicleInfo!!.dataReceivedTime else ""
                                        )
                                        selectedAddress = alTooltipData[alTooltipData.size - 1].vehicleInfo!!.dataReceivedTime
                                        disposeSubscription2()
                                    }
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // Any exception is printed and swallowed inside this tick, so it never
                        // reaches the error callback and later ticks still run.
                        ex.printStackTrace()
                    }
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    markerTwo = d
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    private fun isMapsLiteInstalled(): Boolean {
        var installed = false
        try {
            // Throws NameNotFoundException when the named package is absent, which leaves
            // installed false.
            packageManager.getApplicationInfo("com.google.android.apps.mapslite", 0)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return installed
    }

    private fun disposeSubscription() {
        disposable?.dispose()
    }

    private fun showLoadingView() {
        binding.bottomSheet.shimmerLayout.visibility = View.GONE
        binding.bottomSheet.contentLayout.root.visibility = View.VISIBLE
        // Posting defers the refresh until the newly visible content has been laid out.
        binding.bottomSheet.contentLayout.root.post { refreshVehicleInfoLayout() }
        binding.bottomSheet.shimmerLayout.stopShimmer()
    }
}
