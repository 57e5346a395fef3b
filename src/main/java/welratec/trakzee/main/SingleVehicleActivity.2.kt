package welratec.trakzee.main

import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.common.DialogUtils
import common.ItemPicker
import app.dialogs.TooltipPanelController
import app.dialogs.VehicleSession
import app.layout.binding.SingleVehicleBinding
import app.map.BaseMapActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.utils.MarkerIconFactory
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Hashtable
import kotlin.math.roundToInt
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.GeofenceDataBean
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.TripWisePlaybackItem
import widget.adapters.OptionAdapter
import widget.adapters.TooltipAdapter

class SingleVehicleActivity : BaseMapActivity<SingleVehicleBinding>(), VehicleSession.Callback,
    ItemPicker.Listener, View.OnClickListener, OptionAdapter.OptionClickListener,
    TooltipAdapter.TooltipClickListener {

    private var endTripText: String? = ""
    private var speedUnit = "Km/h"
    private var distanceUnit = ""

    private var fitBounds = true
    private var vehicleType: String? = null
    private var isFirstLoad2 = false
    private var currentLatLng: LatLng? = null
    private var currLatLng: LatLng? = null
    private var destinationLatLng: LatLng? = null
    private lateinit var bsTooltip: BottomSheetBehavior<ViewGroup>
    private var openFromWindow = false

    private var selectedTooltip: TooltipBean? = null
    private var lastLat = 0.0
    private var lastLng = 0.0
    private var currentPosition: LatLng? = null
    private lateinit var alTooltipData: ArrayList<TooltipBean>

    private var routeIndex = 0
    private var tooltipIndex = 0
    private var lastUpdateTime: Long = 0
    private lateinit var customizeTooltip: TooltipPanelController
    private lateinit var imageHelper: MarkerIconFactory
    private var addressCache = Hashtable<Long, String>()
    private lateinit var alDummyLatLng: ArrayList<LatLng>
    private var endPoint: LatLng? = null
    private var currentLatLng2: LatLng? = null
    private val tripPaths = ArrayList<TripWisePlaybackItem.Trip.Path>()
    private var marker: Any? = null
    private var followVehicle = false
    private var autoFollow = true
    private var endMarker: Any? = null
    private var mapHelper: Disposable? = null


    private inner class TooltipSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Scroll the tooltip content back to the top once the sheet is collapsed
            if (newState == 4) {
                binding.layTooltip.scrollTooltip.scrollTo(0, 0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Not needed
        }
    }

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: SingleVehicleActivity
    }

    /**
     * Runs after layout so the panel height is measured. For example, a 200 px panel at density 2
     * gives a peek of 200 + 32 = 232 px and a map bottom padding of 232 - 8 = 224 px.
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
            // Posted again so the header height is measured before it becomes the top map padding.
            binding.layHeader.root.post {
                updateMapPadding(
                    0, binding.layHeader.root.height, 0, peek - defaultMapPadding2
                )
            }

            val params = binding.btnPlayback.layoutParams as ConstraintLayout.LayoutParams
            val margin = resources.getDimension(R.dimen.tooltip_playback_button_margin).toInt()
            // The bottom margin adds the peek height so the button stays above the collapsed
            // sheet.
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

                if (it.vehicleStatus == "stop") {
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

                binding.layHeader.ivMode.setImageResource(MarkerIconFactory.PortIconResolver.getIconRes(it.modeId))

                loadCameraImage(it.vehicleImage)

                selectedTooltip = tooltip
                lastLat = it.lat
                lastLng = it.lng
                speedUnit = it.speedUnit.toString()
                // The unit before "/" is kept, so "Km/h" gives "Km". A unit without "/" is kept
                // whole.
                distanceUnit = speedUnit.split("/")[0]

                updateVehicleAngle(tooltip)

                if (openFromWindow) {
                    showTooltipList(
                        VTSApplication.instance.vehicleSession?.getTooltipList()!!,
                        VTSApplication.instance.vehicleSession?.getCurrentTooltip()!!
                    )
                    // Cleared so the tooltip list is shown only for the first update after
                    // opening.
                    openFromWindow = false

                    endTripText = tooltip.vehicleInfo?.dataReceivedTime
                    // The time text is blanked while the trip timeline is visible. The same rule
                    // applies to every call below.
                    updateTimeText(if (binding.layTooltip.layTripTimeline.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime)
                } else {
                    placeInitialMarker()
                }

                vehicleType = it.vehicleType

                if (fitBounds) {

                    if (isFirstLoad2) {
                        endPoint = currentPosition
                        currentPosition = it.position
                        if (endPoint != null) {


                            // A report is queued only when both the position and the timestamp
                            // changed, so repeated reports are dropped.
                            if (endPoint != currentPosition && lastUpdateTime != it.dataReceivedMillisUtc) {
                                alTooltipData.add(tooltip)
                                lastUpdateTime = it.dataReceivedMillisUtc
                            } else {
                                // A repeated report only redraws the marker while fewer than two
                                // points are queued, so it cannot disturb a running animation.
                                if (alTooltipData.size < 2) {
                                    updateTimeText(
                                        if (binding.layTooltip.layTripTimeline.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                    )
                                    endTripText = tooltip.vehicleInfo?.dataReceivedTime

                                    updateVehicleMarker2(tooltip)
                                }
                            }
                        } else {
                            // On the first report there is no previous position, so it seeds the
                            // queue only when the queue is empty.
                            if (alTooltipData.size == 0) {
                                lastUpdateTime = it.dataReceivedMillisUtc

                                alTooltipData.add(tooltip)

                                updateVehicleMarker2(tooltip)

                                updateTimeText(
                                    if (binding.layTooltip.layTripTimeline.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                )
                                endTripText = tooltip.vehicleInfo?.dataReceivedTime
                            }
                        }
                        // At least two queued reports are needed for a segment, and autoFollow
                        // must still be set.
                        if (alTooltipData.size > 1 && autoFollow) {
                            if (alTooltipData.size > tooltipIndex + 1) {
                                setCurrentMarkerIcon(0)

                                // tooltipIndex starts at 0, so it is moved to 1 and the first
                                // animated segment ends at the second queued report.
                                if (tooltipIndex == 0) {
                                    tooltipIndex = tooltipIndex + 1
                                }

                                val start: TooltipBean = alTooltipData[routeIndex]
                                val startVehicleInfo = start.vehicleInfo

                                startVehicleInfo?.let { startVehicleInfo ->
                                    val end: TooltipBean = alTooltipData[tooltipIndex]
                                    val endVehicleInfo = end.vehicleInfo

                                    endVehicleInfo?.let { endVehicleInfo ->
                                        alDummyLatLng = routeHelper.interpolate(
                                            startVehicleInfo.position, endVehicleInfo.position
                                        )

                                        // If the end report is older than the start, diff is
                                        // negative and no animation is scheduled.
                                        val diff: Long =
                                            endVehicleInfo.dataReceivedMillisUtc - startVehicleInfo.dataReceivedMillisUtc

                                        // Cap the animation span at 10 seconds
                                        val diff2 = if (diff >= 10000L) {
                                            10000L
                                        } else {
                                            diff
                                        }

                                        // diff3 is the delay per interpolated step. For example, a
                                        // 4000 ms gap over 50 points gives 80 ms per step, and a
                                        // 30000 ms gap is capped to 10000, giving 200 ms per step.
                                        val diff3: Long = diff2 / alDummyLatLng.size

                                        Log.e("diff", "diff : $diff3")

                                        // With integer division this holds only for three or more
                                        // interpolated points and a large enough gap. For example,
                                        // 3000 ms over 3 points gives 1000, which is below 1500,
                                        // while 2 points give 1500, which is not.
                                        if (diff3 < diff2 / 2) {
                                            updateVehicleMarker2(alTooltipData[tooltipIndex], true)

                                            updateTimeText(
                                                if (binding.layTooltip.layTripTimeline.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                            )
                                            endTripText = tooltip.vehicleInfo?.dataReceivedTime
                                        }

                                        // Steps of 0 or 1 ms, including any zero or negative time
                                        // gap, schedule no animation. autoFollow is cleared first,
                                        // so later updates only queue points and never start a
                                        // second animation here.
                                        if (diff3 > 1) {
                                            autoFollow = false

                                            scheduleAnimation(diff3)
                                        }
                                    }
                                }
                            } else {
                                updateTimeText(
                                    if (binding.layTooltip.layTripTimeline.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime
                                )
                                endTripText = tooltip.vehicleInfo?.dataReceivedTime

                                updateVehicleMarker2(tooltip)
                            }
                        }
                    } else {
                        // Without fitBounds-first-load handling, every report is queued and joined
                        // to the previous one by a blue segment.
                        alTooltipData.add(tooltip)

                        drawRouteSegment(tooltip)

                        // The marker is replaced rather than moved, so its icon and angle follow
                        // the latest status.
                        removeOverlay(marker)

                        marker = addMarkerWithIcon(
                            it.position,
                            imageHelper.getIconResource(it.vehicleType, it.vehicleStatus),
                            0.5f,
                            0.5f,
                            if (AppUtils.AppUtilsHelper.isAngleFixed(it.vehicleType)) 0f else it.angle
                        )

                        updateTimeText(if (binding.layTooltip.layTripTimeline.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime)
                        endTripText = tooltip.vehicleInfo?.dataReceivedTime

                        // The camera follows only while the user is not moving the map, and
                        // currentLatLng is updated only then.
                        if (!isMapMoving()) {
                            moveCameraSmoothly(it.position)
                            currentLatLng = it.position
                        }
                    }
                } else {
                    // With fitBounds off, only the marker is refreshed. No route is drawn and
                    // nothing is queued.
                    removeOverlay(marker)

                    marker = addMarkerWithIcon(
                        it.position,
                        imageHelper.getIconResource(it.vehicleType, it.vehicleStatus),
                        0.5f,
                        0.5f,
                        if (AppUtils.AppUtilsHelper.isAngleFixed(it.vehicleType)) 0f else it.angle
                    )

                    updateTimeText(if (binding.layTooltip.layTripTimeline.root.isVisible) "" else tooltip.vehicleInfo?.dataReceivedTime)
                    endTripText = tooltip.vehicleInfo?.dataReceivedTime

                    if (!isMapMoving()) moveCameraSmoothly(it.position)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showToast("Error in Tooltip")
        } finally {
            // Progress is hidden even when the update throws.
            hideProgress()
        }
    }

    /**
     * The first call only records the start point. Each later call adds one segment from the
     * previous point.
     */
    private fun drawRouteSegment(tooltip: TooltipBean) {
        val vehicleInfo = tooltip.vehicleInfo
        vehicleInfo?.let {
            if (currentLatLng2 != null) {
                getMarkerList().add(addPolyline(currentLatLng2!!, it.position, Color.BLUE, 8))
            }
            currentLatLng2 = it.position
        }
    }

    private fun placeInitialMarker() {
        // Adds the marker and centres the map only once, while no marker exists.
        selectedTooltip?.let { tooltip ->
            tooltip.vehicleInfo?.let { vehicleInfo ->
                if (marker == null) {
                    marker = addMarkerWithIcon(vehicleInfo.position, imageHelper.getIconResource(vehicleInfo.vehicleType, vehicleInfo.vehicleStatus),
                        0.5f,
                        0.5f,
                        if (AppUtils.AppUtilsHelper.isAngleFixed(vehicleInfo.vehicleType)) 0f else vehicleInfo.angle
                    )
                    centerOnLocation(vehicleInfo.position)
                    currentLatLng = vehicleInfo.position
                }
            }
        }
    }

    private fun confirmUnfollow() {
        try {
            // No dialog is shown when there is no followed name.
            VTSApplication.instance.vehicleSession?.getFollowedName()?.let { title ->
                DialogUtils.showConfirmDialog(
                    this,
                    title,
                    "${getString(R.string.are_you_sure_want_to_unfollow)} ${VTSApplication.instance.vehicleSession?.getFollowedName()} ${
                        getString(
                            R.string.vehicle
                        )
                    } ?",
                    getString(R.string.yes),
                    getString(R.string.no),
                    false,
                    object : DialogUtils.ActionListener {
                        override fun onPositive() {
                            // State is saved before the refresh so the queued reports survive it.
                            // Nothing happens without internet.
                            if (isInternetAvailable()) {
                                VTSApplication.instance.vehicleSession?.saveTooltipState(selectedTooltip, alTooltipData)
                                onMapRefresh()
                            } else showToast(getString(R.string.no_internet))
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
     * One bad geofence stops drawing of the rest, because the loop sits inside the try.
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
}
