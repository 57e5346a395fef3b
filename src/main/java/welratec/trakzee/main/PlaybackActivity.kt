/*
 * Three things can finish in any order: the user's saved playback settings and the replay history,
 * both requested in onCreate, and the map callback setupMap. drawPlayback returns early until the
 * map is ready and a history item exists, so whichever finishes last produces the first drawing,
 * and every later settings change redraws. routePoints holds every trip's path in time order,
 * while playPoints is what the play loop walks: all of routePoints after a load, or one trip after
 * onTripClick. A main-thread Handler posts playStep every PLAY_STEP_MS to move the vehicle marker
 * one point, until pause or the end of the points stops it. The companion exposes the latest
 * created instance.
 */
package welratec.trakzee.main

import adapters.TripPlaybackAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.api.ApiResponse
import app.dashboard.PlaybackViewModel
import app.dialogs.PlaybackSettingsDialog
import app.layout.binding.ActivityPlaybackBinding
import app.map.BaseMapActivity
import app.map.BaseObserver
import app.map.Resource
import app.utils.AppUtils
import app.utils.BitmapHelper
import app.utils.DateUtils
import app.utils.MarkerIconFactory
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.PlayBackMarkerDetail
import welratec.trakzee.models.PlaybackSettingItem
import welratec.trakzee.models.TripWisePlaybackItem
import java.util.Calendar

/**
 * Plays back a vehicle's history between "from" and "to" (epoch ms): the route, its stops, idle
 * periods and alerts on the map, a timeline of trips, stops and idles, and a marker that runs
 * along the route. The playback preferences (PlaybackSettingsDialog) filter what is drawn.
 */
class PlaybackActivity : BaseMapActivity<ActivityPlaybackBinding>(ActivityPlaybackBinding::inflate),
    TripPlaybackAdapter.PlaybackTripClickListener, PlaybackSettingsDialog.PlaybackSettingsListener {

    private lateinit var playbackViewModel: PlaybackViewModel
    private lateinit var timelineAdapter: TripPlaybackAdapter
    private var settingsDialog: PlaybackSettingsDialog? = null
    private var playbackItem: TripWisePlaybackItem? = null
    /**
     * Trips are ordered by startMillis and the points inside each trip by time. This list is drawn
     * as the route, after the speed filter, and read by getDefaultSpeed.
     */
    private val routePoints = ArrayList<TripWisePlaybackItem.Trip.Path>()
    /**
     * The points the play loop walks; playIndex indexes into this list, not into routePoints.
     */
    private var playPoints: List<TripWisePlaybackItem.Trip.Path> = emptyList()
    /**
     * Polylines and markers from the last drawPlayback, kept so the next draw can remove them.
     * They are typed Any because both kinds share one list.
     */
    private val overlays = ArrayList<Any>()
    private var vehicleMarker: Any? = null
    private var isMapReady = false
    /**
     * Index of the next point playStep shows. It is reset to 0 on load, on trip selection and when
     * playback runs past the end.
     */
    private var playIndex = 0
    private var isPlaying = false
    /**
     * Bound to the main looper, so playStep updates views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var vehicleId = 0
    private var speedUnit = ""
    private var vehicleType: String? = null
    private var showRoute = true
    private var showAlert = true
    private var showStoppage = true
    private var minStoppage = 0
    private var showIdle = true
    private var minIdle = 0
    /**
     * first = true keeps points at or above the speed, false keeps points at or below it, and null
     * applies no filter. Only the drawn route and the zoom are filtered, never playPoints.
     */
    private var speedFilter: Pair<Boolean, Int>? = null

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored in the companion so getInstance can return this screen.
        instance = this
        vehicleId = intent.getIntExtra("vehicleId", 0)
        speedUnit = intent.getStringExtra("speedUnit") ?: ""
        vehicleType = intent.getStringExtra("vehicleType")
        fromCalendar.timeInMillis = intent.getLongExtra("from", fromCalendar.timeInMillis)
        // A missing "to" falls back to now; a missing "from" keeps fromCalendar's current time.
        toCalendar.timeInMillis = intent.getLongExtra("to", Calendar.getInstance().timeInMillis)
        setupToolbar(getString(R.string.lbl_playback))
        setSubtitle(getHeaderText(intent.getIntExtra("datePosition", 0), fromCalendar, toCalendar))

        timelineAdapter = TripPlaybackAdapter(this, this, speedUnit)
        binding.rvTimeline.adapter = timelineAdapter
        binding.btnPlay.setOnClickListener { if (isPlaying) pause() else play() }
        binding.btnSettings.setOnClickListener { openSettings() }
        markerClickListener = { _, detail -> showMessage(describe(detail)) }

        playbackViewModel = ViewModelProvider(this)[PlaybackViewModel::class.java]
        playbackViewModel.playbackResult.observe(this) { result ->
            if (result is Resource.Success) {
                // The raw JSON text is kept on the view model next to the parsed object.
                playbackViewModel.settingsJson = result.data.toString()
                val settings = Gson().fromJson(result.data, PlaybackSettingItem::class.java)
                // applySettings redraws; the parsed settings are published to the view model only
                // after that.
                applySettings(settings)
                playbackViewModel.playbackSettings.value = settings
            }
        }
        // The settings request and the history request run concurrently; drawPlayback copes with
        // either arriving first.
        playbackViewModel.loadUserPlaybackSettings()
        loadPlayback()
    }

    override fun onDestroy() {
        // Drops a queued playStep so it cannot run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun setupMap() {
        // Marks the map usable and draws whatever history has already arrived.
        isMapReady = true
        drawPlayback()
    }

    /** Loads the history again, e.g. after the playback preferences were saved. */
    fun reloadPlayback() {
        loadPlayback()
    }

    /** The speed the speed filter starts from: the highest recorded speed, in steps of 5, else 60. */
    fun getDefaultSpeed(): Int {
        // Meaningful only after a load. For example, a top speed of 87 gives 85, a top speed of 3
        // gives 0, and no points or no positive speed gives 60.
        val max = routePoints.maxOfOrNull { it.speed } ?: 0
        return if (max > 0) (max / 5) * 5 else 60
    }

    private fun loadPlayback() {
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        apiService.getReplay(
            session.userId, vehicleId, session.getPlaybackType(), fromCalendar.timeInMillis, toCalendar.timeInMillis, "YES"
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<TripWisePlaybackItem>>(this) {
                override fun onSuccess(response: ApiResponse<TripWisePlaybackItem>) {
                    val item = response.data
                    // A failed response or one without data shows the server message and leaves
                    // any earlier playback on screen.
                    if (!response.isSuccess() || item == null) {
                        showMessage(response.message)
                        return
                    }
                    showPlayback(item)
                }
            })
    }

    private fun showPlayback(item: TripWisePlaybackItem) {
        playbackItem = item
        // Sorts the response's own trip list in place. Trips are ordered before their paths are
        // appended, so routePoints runs forward in time across trips.
        item.trips.sortWith(Comparator { a, b -> a.startMillis.compareTo(b.startMillis) })
        routePoints.clear()
        item.trips.forEach { trip -> routePoints.addAll(trip.path.sortedWith(TripPathComparator())) }
        playPoints = routePoints
        // The index is reset, but isPlaying is left unchanged.
        playIndex = 0
        val timeline = ArrayList<PlayBackMarkerDetail<*>>()
        item.trips.forEach { trip ->
            timeline.add(PlayBackMarkerDetail("typeTrip", trip.startMillis, trip, showAlert))
            trip.idles.forEach { timeline.add(PlayBackMarkerDetail("typeIdle", it.startDateTime, it, showAlert)) }
        }
        item.stoppages.forEach { timeline.add(PlayBackMarkerDetail("typeStop", it.arrivalMillis, it)) }
        // The sort is stable, so entries with equal dates keep insertion order: each trip, then
        // its idles, then the stoppages.
        timeline.sortWith(MarkerDateComparator())
        timelineAdapter.setTripData(item, timeline)
        drawPlayback()
    }

    /**
     * Reads the text as a number and multiplies it by 60; for example, "1.5" gives 90.0.
     * Unparseable text gives 0.0, which passes only a minimum of 0.
     */
    private fun minutes(text: String): Double = text.toDoubleOrNull()?.times(60) ?: 0.0

    private fun keepsSpeed(point: TripWisePlaybackItem.Trip.Path): Boolean {
        // For example, filter (true, 60) keeps 72 and drops 40, while (false, 60) does the
        // opposite; 60 itself passes either way.
        val (atLeast, speed) = speedFilter ?: return true
        return if (atLeast) point.speed >= speed else point.speed <= speed
    }

    /** Draws the route and the markers the preferences allow, and puts the vehicle at its start. */
    private fun drawPlayback() {
        if (!isMapReady) return
        val item = playbackItem ?: return
        // Each overlay goes to both removal calls, because the list mixes polylines and markers.
        overlays.forEach { removeOverlay(it); removeMarker(it) }
        overlays.clear()
        // The vehicle marker is removed here and created again by moveVehicle at the current
        // index.
        vehicleMarker?.let { removeOverlay(it) }
        vehicleMarker = null
        val shown = routePoints.filter { keepsSpeed(it) }
        // A polyline needs at least two points.
        if (showRoute && shown.size > 1) {
            overlays.add(addPolylineWithPoints(Color.BLUE, 8, ArrayList(shown.map { it.position() })))
        }
        val icon = BitmapHelper.getBitmap(this, R.drawable.ic_icon_default)
        if (showStoppage) {
            // With minStoppage 30, a halt of "0.5" (30.0) is kept and "0.4" (24.0) is dropped.
            item.stoppages.filter { minutes(it.halt) >= minStoppage }.forEach {
                overlays.add(addPlaybackMarker(PlayBackMarkerDetail("typeStop", it.arrivalMillis, it), LatLng(it.lat, it.lon), icon, 0.5f, 1f, 0f))
            }
        }
        item.trips.forEach { trip ->
            if (showIdle) {
                trip.idles.filter { minutes(it.duration) >= minIdle }.forEach {
                    overlays.add(addPlaybackMarker(PlayBackMarkerDetail("typeIdle", it.startDateTime, it), LatLng(it.lat, it.lon), icon, 0.5f, 1f, 0f))
                }
            }
            if (showAlert) {
                trip.alerts.forEach {
                    // Alerts have no duration filter; showAlert alone decides whether they are
                    // drawn.
                    overlays.add(addPlaybackMarker(PlayBackMarkerDetail("typeAlert", it.alertDate, it, true), LatLng(it.lat, it.lon), icon, 0.5f, 1f, 0f))
                }
            }
        }
        // Uses the current playIndex, so a redraw during playback keeps the vehicle where it was;
        // after a load this is the first point.
        playPoints.getOrNull(playIndex)?.let { moveVehicle(it) }
        // Zooms to the filtered points with 100 px padding; nothing happens if the filter removed
        // them all.
        if (shown.isNotEmpty()) zoomToFitBounds(100, ArrayList(shown.map { it.position() }), false)
    }

    private fun moveVehicle(point: TripWisePlaybackItem.Trip.Path) {
        val icon = MarkerIconFactory(this).getVehicleIcon(vehicleType, "RUNNING")
        // playStep calls this before incrementing playIndex, so this is the point just before the
        // one being shown.
        val previous = playPoints.getOrNull(playIndex - 1)
        val bearing = if (previous == null || AppUtils.isFixedDirection(vehicleType)) 0f
        else AppUtils.getBearing(previous.position(), point.position())
        val marker = vehicleMarker
        // The marker is created once and then moved and rotated in place.
        if (marker == null) vehicleMarker = addMarkerWithIcon(point.position(), icon, 0.5f, 0.5f, bearing)
        else updateMarkerIcon(marker, point.position(), icon, bearing)
        binding.tvPlaybackTime.text = DateUtils.formatDate("dd-MM-yyyy HH:mm:ss", point.time) + "  ${point.speed} $speedUnit"
    }

    private val playStep = object : Runnable {
        override fun run() {
            // Stops a run that was already dispatched when pause cleared the flag.
            if (!isPlaying) return
            val point = playPoints.getOrNull(playIndex)
            // Past the last point, playback pauses and rewinds, so the next play starts from the
            // beginning.
            if (point == null) {
                pause()
                playIndex = 0
                return
            }
            moveVehicle(point)
            playIndex++
            handler.postDelayed(this, PLAY_STEP_MS)
        }
    }

    private fun play() {
        if (playPoints.isEmpty()) return
        isPlaying = true
        binding.btnPlay.setText(R.string.lbl_pause)
        // post runs the first step on the next loop turn instead of waiting one interval.
        handler.post(playStep)
    }

    private fun pause() {
        isPlaying = false
        handler.removeCallbacks(playStep)
        binding.btnPlay.setText(R.string.lbl_play)
    }

    private fun openSettings() {
        // Built on first use and reused, so the dialog keeps its state between openings.
        val dialog = settingsDialog ?: PlaybackSettingsDialog(this, R.style.FullScreenDialogFilter, speedUnit).also {
            it.setListener(this)
            settingsDialog = it
        }
        dialog.show()
    }

    private fun applySettings(settings: PlaybackSettingItem) {
        showRoute = settings.showRoute
        showAlert = settings.showAlert
        showStoppage = settings.showStoppage
        minStoppage = settings.stoppage
        showIdle = settings.showIdle
        minIdle = settings.idle
        // Any non-zero speedType means "at least". For example, speedType 1 with speed 80 keeps
        // points at or above 80, and speedType 0 keeps points at or below 80.
        speedFilter = if (settings.applySpeed) Pair(settings.speedType != 0, settings.speed) else null
        drawPlayback()
    }

    @SuppressLint("DefaultLocale")
    private fun describe(detail: PlayBackMarkerDetail<*>): String = when (val data = detail.data) {
        is TripWisePlaybackItem.Stoppage -> "${data.arrivalTime} - ${data.departureTime}\n${data.location}"
        is TripWisePlaybackItem.Trip.Idle -> "${data.startTime} - ${data.endTime}\n${data.location}"
        is TripWisePlaybackItem.Trip.Alert -> "${data.alertName} ${data.alertTime}\n${data.location}"
        else -> ""
    }

    /**
     * Stoppages and idles zoom the map, while other types only show describe's text, which may be
     * empty.
     */
    override fun onTimelineClick(item: PlayBackMarkerDetail<*>) {
        when (val data = item.data) {
            is TripWisePlaybackItem.Stoppage -> zoomToLocation(LatLng(data.lat, data.lon))
            is TripWisePlaybackItem.Trip.Idle -> zoomToLocation(LatLng(data.lat, data.lon))
        }
        showMessage(describe(item))
    }

    /**
     * Plays only this trip's points from its start; the drawn route still covers every trip.
     */
    override fun onTripClick(item: TripWisePlaybackItem, trip: TripWisePlaybackItem.Trip) {
        pause()
        playPoints = trip.path.sortedWith(TripPathComparator())
        playIndex = 0
        play()
    }

    override fun onAlertClick(alertId: Int) {
        // Searches the alerts of every trip by index. An unknown id does nothing.
        val alert = playbackItem?.trips?.flatMap { it.alerts }?.firstOrNull { it.index == alertId } ?: return
        zoomToLocation(LatLng(alert.lat, alert.lon))
        showMessage("${alert.alertName} ${alert.alertTime}")
    }

    override fun onSpeedFilterApplied(isApplied: Boolean, isGreater: Boolean, speedValue: String) {
        // A non-numeric speedValue clears the filter even when isApplied is true.
        speedFilter = if (isApplied) speedValue.toIntOrNull()?.let { Pair(isGreater, it) } else null
        drawPlayback()
    }

    override fun onShowRouteChanged(isChecked: Boolean) {
        showRoute = isChecked
        drawPlayback()
    }

    /**
     * Data-point, inactive and toll toggles are accepted but change nothing on this screen.
     */
    override fun onShowDataPointsChanged(isChecked: Boolean) {}

    override fun onShowAlertChanged(isChecked: Boolean) {
        showAlert = isChecked
        drawPlayback()
    }

    override fun onShowInactiveChanged(isChecked: Boolean) {}

    override fun onShowTollChanged(isChecked: Boolean) {}

    override fun onStoppageFilterChanged(minDuration: Int, show: Boolean) {
        showStoppage = show
        minStoppage = minDuration
        drawPlayback()
    }

    override fun onIdleFilterApplied(show: Boolean, threshold: Int) {
        showIdle = show
        minIdle = threshold
        drawPlayback()
    }

    /**
     * Both arguments are cast to PlayBackMarkerDetail, so it fits only such lists. Entries are
     * ordered by ascending date, and a null date sorts first.
     */
    class MarkerDateComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as PlayBackMarkerDetail<*>).date, (o2 as PlayBackMarkerDetail<*>).date)
        }
    }

    /**
     * Orders exactly like MarkerDateComparator.
     */
    class MarkerDateSortComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as PlayBackMarkerDetail<*>).date, (o2 as PlayBackMarkerDetail<*>).date)
        }
    }

    /**
     * Orders idles by startDateTime; the argument casts limit it to idle lists.
     */
    class TripIdleComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Idle).startDateTime, (o2 as TripWisePlaybackItem.Trip.Idle).startDateTime)
        }
    }

    /**
     * Orders path points by time. Both showPlayback and onTripClick sort paths with it before
     * playing.
     */
    class TripPathComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Path).time, (o2 as TripWisePlaybackItem.Trip.Path).time)
        }
    }

    /**
     * Orders alerts by alertDate, as TripAlertComparator does.
     */
    class TripAlertDateComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Alert).alertDate, (o2 as TripWisePlaybackItem.Trip.Alert).alertDate)
        }
    }

    class TripAlertComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Trip.Alert).alertDate, (o2 as TripWisePlaybackItem.Trip.Alert).alertDate)
        }
    }

    /**
     * Orders toll entries by arrivalMillis, ascending.
     */
    class TollInfoComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.TollInfo).arrivalMillis, (o2 as TripWisePlaybackItem.TollInfo).arrivalMillis)
        }
    }

    /**
     * Orders inactive entries by inactiveDateTime, ascending.
     */
    class InactiveComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Inactive).inactiveDateTime, (o2 as TripWisePlaybackItem.Inactive).inactiveDateTime)
        }
    }

    /**
     * Orders stoppages by arrivalMillis, ascending.
     */
    class StoppageComparator<T> : Comparator<T> {
        override fun compare(o: T, o2: T): Int {
            return compareValues((o as TripWisePlaybackItem.Stoppage).arrivalMillis, (o2 as TripWisePlaybackItem.Stoppage).arrivalMillis)
        }
    }

    companion object {
        /**
         * Two points per second, so a 600-point route plays in 300 seconds.
         */
        private const val PLAY_STEP_MS = 500L

        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: PlaybackActivity

        /** The playback screen on display, for its settings dialog. */
        fun getInstance(): PlaybackActivity = instance
    }
}
