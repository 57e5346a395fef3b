/*
 * Shows every tracked vehicle on a map and keeps it current by polling the server on a timer. Each
 * timer tick calls loadLiveTrackingData, whose response goes to handleLiveTrackingItems: it flags
 * suspended and expired vehicles, derives headings, stores each model by vehicleId in
 * hashtableLive and then calls refreshFilteredVehicles. That method picks the vehicles matching
 * the chosen status and per-vehicle checks and hands them to refreshVehicleMarkers, which draws
 * them and moves the camera. The needsDataLoad flag allows one request in flight at a time, and
 * firstLoad decides whether the camera is recentred or the markers are only refreshed. The filter
 * dialog, map settings dialog, status dropdown and search box all feed back into this refresh
 * path, while geofences are drawn from an activity-scoped GeofenceViewModel fed by the database.
 */
package welratec.trakzee.fragment

import app.common.DialogUtils
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.VehicleListAdapter
import adapters.VehicleStatusFilterAdapter
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.dialogs.BaseFragment
import app.dialogs.MapSettingsDialog
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.welratec.trakzeelocal.R
import app.filter.LiveTrackingFilterDialog
import app.map.ApiClient
import app.map.BaseObserver
import app.map.BaseMapFragment
import org.osmdroid.views.MapView
import app.logging.Tracker
import app.viewmodel.TimerViewModel
import app.layout.binding.FragmentLiveTrackingBinding
import welratec.trakzee.extra.MapProvider
import welratec.trakzee.extra.ObjectStatus
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.main.AreaMeasurementActivity
import welratec.trakzee.main.ShareLocationActivity
import welratec.trakzee.main.SingleVehicleActivity
import welratec.trakzee.models.FilterLiveTrackingCheck
import welratec.trakzee.models.GeofenceDataBean
import welratec.trakzee.models.LiveTrackingItems
import welratec.trakzee.models.LiveTrackingModel
import welratec.trakzee.models.MapTypeBean
import welratec.trakzee.models.SpinnerItem
import app.utils.AppUtils
import app.utils.MarkerIconFactory
import app.dashboard.GeofenceViewModel
import app.viewmodel.LocateMeViewModel
import java.io.Serializable
import java.util.ArrayList
import java.util.Hashtable
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions

class LiveTracking : BaseMapFragment<FragmentLiveTrackingBinding>(FragmentLiveTrackingBinding::inflate),
    LiveTrackingFilterDialog.LiveItemsListener, MapSettingsDialog.MapSettingsListener {
    private lateinit var mTimerViewModel: TimerViewModel
    /**
     * Positions of the vehicles in alLiveTrackData, in the same order; refreshFilteredVehicles
     * rebuilds both together and refreshVehicleMarkers uses them to fit the camera.
     */
    private var livePositions: ArrayList<LatLng>? = null
    /**
     * False means the next refreshVehicleMarkers call recentres the camera; it is set true there
     * and cleared again by a status pick or by a filter change with resetPosition.
     */
    private var firstLoad = false

    /**
     * Latest model for each vehicleId. Entries are replaced on every poll and not removed, so a
     * vehicle absent from a later response keeps its last model here.
     */
    private lateinit var hashtableLive: Hashtable<Int, LiveTrackingModel>
    /**
     * Copy of alLiveTrackData, taken only when that list is not empty; it feeds the search adapter
     * and the markers.
     */
    private var filteredLiveTrackData: ArrayList<LiveTrackingModel>? = null
    /**
     * Backed by the companion object, so every instance of this fragment shares it; initComponents
     * resets it to ALL each time the view is set up.
     */
    private var selectedStatus: String
        get() {
            return Companion.selectedStatus
        }
        set(value) {
            Companion.selectedStatus = value
        }
    private lateinit var vehicleStatusFilterAdapter: VehicleStatusFilterAdapter

    private var vehicleListAdapter: VehicleListAdapter? = null

    /**
     * Vehicles that passed the status and check filters on the last refresh.
     */
    private lateinit var alLiveTrackData: ArrayList<LiveTrackingModel>
    /**
     * Last position seen for each vehicleId, used to derive a heading from the movement between
     * polls.
     */
    private lateinit var htLastLatLng: Hashtable<Int, LatLng>
    /**
     * Last heading for each vehicleId, reused while a vehicle stands still. It is first filled in
     * the same pass that first fills htLastLatLng, so a key there implies a key here.
     */
    private lateinit var htPrevAngle: Hashtable<Int, Int>
    private var filterDialog: LiveTrackingFilterDialog? = null
    private var filterSpinnerDialog: MapSettingsDialog? = null
    private var liveTrackingItems: LiveTrackingItems? = null
    private lateinit var rxPermissions: RxPermissions
    private lateinit var locateMeViewModel: LocateMeViewModel
    /**
     * Passed to showCurrentLocation; set true by the current-location button or by a locateMe
     * event.
     */
    private var locateMeClicked = false
    /**
     * True until the first successful response; while true the request carries the extra opening
     * parameters.
     */
    private var initialLoad = true
    /**
     * Cleared when a request is sent and set again when it completes or fails, so timer ticks
     * during a request are skipped.
     */
    private var needsDataLoad = true
    /**
     * Per-vehicle visibility flags keyed by vehicleId. New vehicles start checked; the filter
     * dialog can replace the whole table through onItemsChanged.
     */
    private var filterChecks = Hashtable<Int, FilterLiveTrackingCheck>()
    /**
     * Options of the status dropdown; setupStatusFilter leaves out the one currently selected.
     */
    private val statusFilterOptions = arrayOf(
        ObjectStatus.RUNNING,
        ObjectStatus.IDLE,
        ObjectStatus.STOP,
        ObjectStatus.INACTIVE,
        ObjectStatus.ALL
    )

    override fun getScreenName(): String {
        return "live_tracking"
    }

    override fun getMapContainerId(): Int {
        return R.id.map_container
    }

    /**
     * Components are set up before the timer starts because the response handler and onMapLoaded
     * use the lateinit collections created in initComponents.
     */
    override fun onViewReady(rootView: View, bundle: Bundle?) {
        mTimerViewModel = ViewModelProvider(this)[TimerViewModel::class.java]
        initComponents()
        showLoading()
        // Every value the timer posts is handled by onTimerTick, which starts a poll when none is
        // running.
        mTimerViewModel.getTimerLiveData().observe(viewLifecycleOwner) { time: Long? ->
            onTimerTick(
                time
            )
        }
        mTimerViewModel.startTimer(0L, 30000L)
    }

    /**
     * A null value is ignored; that is what onTimerTick writes back after handling a tick.
     */
    private fun onTimerTick(time: Long?) {
        if (time != null) {
            if (isInternetAvailable()) {
                // Only request new data once the previous request has completed
                if (needsDataLoad) {
                    Tracker.logEvent("getLiveTrackingData")
                    loadLiveTrackingData()
                    // Re-armed by the observer's completion or error callback in
                    // loadLiveTrackingData, so at most one live-tracking request is in flight.
                    needsDataLoad = false
                }
                // Resetting the value to null means that if the observer is attached again,
                // LiveData redelivers null rather than the last tick, so no extra request starts.
                mTimerViewModel.getTimerLiveData().value = null
            }
        }
    }

    override fun onMapLoaded() {
        if (filterSpinnerDialog != null) {
            filterSpinnerDialog!!.restoreMapType()
        }
        applyMapType()
        // A poll may finish before the map is ready; those vehicles are drawn now.
        if (alLiveTrackData.size > 0) {
            refreshVehicleMarkers()
        }
        // A marker tap opens the vehicle screen unless the vehicle is expired or suspended, in
        // which case a dialog is shown instead; expiry is checked first.
        setMarkerClickListener { any: Any ->
            if (any is LiveTrackingModel) {
                val model = any
                if (model.isExpire) {
                    AppUtils.showExpiryDialog(
                        requireActivity(),
                        requireActivity().getString(R.string.OBJECT_EXPIRY_SUMMARY),
                        model.vehicleNumber, model.expireDate
                    )
                } else if (model.isVehicleSuspend) {
                    AppUtils.showSuspendDialog(
                        requireActivity(),
                        getString(R.string.object_suspend), model.vehicleNumber
                    )
                } else {
                    startActivity(
                        Intent(
                            requireActivity(),
                            SingleVehicleActivity::class.java
                        ).putExtra(
                            "openTooltipModel",
                            any as Serializable
                        )
                    )
                }
            }
        }
        // Cleared on each map load; the button below and the locateMe observer set it again.
        locateMeClicked = false
        binding.btnCurrentLocation.setOnClickListener { _: View? ->
            logEvent(
                "live_tracking", "live_tracking_current_location"
            )
            locateMeClicked = true
            checkLocationPermission()
        }
        // The area-measurement button stays hidden unless the session's project id equals this
        // value.
        if (session.projectId == 37) {
            binding.btnAreaMeasurement.visibility = View.VISIBLE
        }
        // Clears the shared area points so the measurement screen starts with none.
        binding.btnAreaMeasurement.setOnClickListener { _: View? ->
            TripDataHolder.getAreaPoints().clear()
            logEvent(
                "live_tracking", "live_tracking_area_measurement"
            )
            requireActivity().startActivity(
                Intent(
                    context,
                    AreaMeasurementActivity::class.java
                )
            )
        }
        // Sets the shared share-location flag before opening that screen.
        binding.btnShareLocation.setOnClickListener { _: View? ->
            TripDataHolder.setShareLocationOpen(
                true
            )
            startActivity(Intent(requireActivity(), ShareLocationActivity::class.java))
        }
        // The view model is scoped to the activity, so another screen can ask this map to locate
        // the user; Google maps and osmdroid use different routines.
        locateMeViewModel.locateMe.observe(
            viewLifecycleOwner
        ) { present: Boolean? ->
            if ((present == true)) {
                locateMeClicked = true
                if (VTSApplication.instance.getMapProvider() === MapProvider.MAP_PROVIDER_GOOGLE) {
                    showCurrentLocation(locateMeClicked)
                } else {
                    showOsmCurrentLocation()
                }
            }
        }
        val geofenceViewModel = ViewModelProvider(
            requireActivity()
        )[GeofenceViewModel::class.java]
        // Each list the view model publishes replaces the drawn geofences: the old shapes are
        // cleared first, and an empty list leaves none.
        geofenceViewModel.geofenceData.observe(viewLifecycleOwner)
        { geofenceData: ArrayList<GeofenceDataBean?> ->
            clearGeofences()
            if (geofenceData.size > 0) {
                drawGeofences(geofenceData)
            }
        }
        // Any change to the geofence table triggers a refresh of the view model, which in turn
        // publishes the list drawn by the observer above.
        database.geofenceDao().getAllGeofences().observe(
            viewLifecycleOwner
        ) { _ ->
            val activity = requireActivity()
            ViewModelProvider(activity)[GeofenceViewModel::class.java].refreshGeofences()
        }
    }

    /**
     * Converts each geofence's points to LatLng and adds it with its region, type and colours. The
     * try block encloses the whole loop, so an exception on one geofence, such as a null entry,
     * stops the ones after it from being drawn.
     */
    private fun drawGeofences(geofenceData: ArrayList<GeofenceDataBean?>) {
        try {
            for (data in geofenceData) {
                val geoType = data!!.geotype
                val region = data.region
                val listOfLatLong = ArrayList<LatLng>()
                val geoPoints = data.geopoint
                for (geoPoint in geoPoints) {
                    listOfLatLong.add(LatLng(geoPoint!!.lat, geoPoint.lon))
                }
                addGeofence(
                    listOfLatLong,
                    region,
                    geoType,
                    data.fillColor,
                    data.strokeColor
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestLocationPermission() {
        // requestEach emits one Permission result for each name requested, here only fine
        // location.
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(object : Observer<Permission> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Granted shows the location. A refusal with shouldShowRequestPermissionRationale
                // false leads to the settings dialog; otherwise nothing happens.
                override fun onNext(permission: Permission) {
                    if (permission.granted) {
                        showCurrentLocation(locateMeClicked)
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        val activity = requireActivity()
                        (activity as BaseActivity<*>).showPermissionSettingsDialog(
                            getString(R.string.gps_location_permission),
                            getString(R.string.you_must_enable_current_location_permission),
                            getString(R.string.go_to_settings),
                            getString(R.string.cancel)
                        )
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Without fine location permission the user first sees an explanatory dialog, and the system
     * request follows its confirm button; with it, the location is shown at once.
     */
    private fun checkLocationPermission() {
        if (!AppUtils.hasPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            )
        ) {
            DialogUtils.showSingleButtonDialog(
                requireActivity(),
                getString(R.string.gps_location_permission),
                getString(R.string.you_must_enable_current_location_permission),
                getString(R.string.enable),
                true,
                object : DialogUtils.ClickListener {
                    override fun onConfirm() {
                        requestLocationPermission()
                    }
                }
            )
        } else {
            showCurrentLocation(locateMeClicked)
        }
    }

    /**
     * Results are observed on the main thread; onSuccess hands them to handleLiveTrackingItems,
     * and onComplete or onError re-arms needsDataLoad. Without internet only a message is shown.
     */
    fun loadLiveTrackingData() {
        if (isInternetAvailable()) {
            val apiName = "2032"
            val module = "Overview"
            val action = "Open"
            // The extra request parameters are only sent until the first successful load
            apiService.getLiveTracking(
                session.userId,
                if (initialLoad) action else null,
                if (initialLoad) apiName else null,
                if (initialLoad) module else null,
                if (initialLoad) session.liveTrackingFilter else null,
                if (initialLoad) "0" else null
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<LiveTrackingItems>>(this) {
                    override fun onSuccess(liveTrackingItemsApiResponse: ApiResponse<LiveTrackingItems>) {
                        try {
                            // After one successful response, later polls send null for every
                            // parameter except the user id, and the stored filter becomes the
                            // fixed value written below.
                            initialLoad = false
                            session.liveTrackingFilter = "From Tree"
                            handleLiveTrackingItems(liveTrackingItemsApiResponse)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        Log.e("TAG", "onError: Live Tracking" + e.message)
                        needsDataLoad = true
                    }

                    // Polling is re-armed here and in the error path above.
                    override fun onComplete() {
                        super.onComplete()
                        needsDataLoad = true
                    }
                })
        } else {
            showMessage(getString(R.string.no_internet))
        }
    }

    /**
     * Runs on the main thread for each successful poll. It first sets flags from TripDataHolder,
     * then updates filterChecks, headings and hashtableLive per vehicle, and finally refreshes the
     * filter dialog and the visible vehicles. Any exception shows an error message and returns
     * before hideLoading.
     */
    private fun handleLiveTrackingItems(liveTrackingItemsApiResponse: ApiResponse<LiveTrackingItems>) {
        try {
            // The filter dialog is created on the first response and reused after that.
            if (filterDialog == null) {
                filterDialog = LiveTrackingFilterDialog(
                    requireActivity(),
                    this
                )
            }
            liveTrackingItems = liveTrackingItemsApiResponse.data
            val items = liveTrackingItemsApiResponse.data
            if (items != null) {
                // The share-location screen offers these vehicles.
                VTSApplication.instance.vehicleLists[ALL_VEHICLES] = ArrayList(items.vehicleList)
                for (item: LiveTrackingModel in items.vehicleList) {
                    // A vehicle counts as suspended only when the map from getTalmeRioMap has an
                    // entry for it with the suspend flag set; a suspended vehicle is not checked
                    // for expiry.
                    item.isVehicleSuspend = TripDataHolder.getTalmeRioMap()
                        .containsKey(item.vehicleId) && TripDataHolder.getTalmeRioMap()[item.vehicleId]!!.isVehicleSuspend
                    if (!item.isVehicleSuspend) {
                        // Expired means the entry exists with status 0; its expiry date is then
                        // copied for the dialogs.
                        item.isExpire = TripDataHolder.getTalmeRioMap()
                            .containsKey(item.vehicleId) && TripDataHolder.getTalmeRioMap()[item.vehicleId]!!.status == 0

                        if (item.isExpire) {
                            item.expireDate = TripDataHolder.getTalmeRioMap()[item.vehicleId]!!.expiryDate
                        }
                    }
                }
                for (item: LiveTrackingModel in items.vehicleList) {
                    // Known vehicles keep their checked state and only get the new status; unseen
                    // ones are added as checked.
                    if (filterChecks.containsKey(item.vehicleId)) {
                        filterChecks[item.vehicleId]!!.vehicleStatus = item.vehicleStatus
                    } else {
                        val newObj = FilterLiveTrackingCheck(
                            "" + item.vehicleId, true, item.vehicleStatus
                        )
                        filterChecks[item.vehicleId] = newObj
                    }
                    try {
                        // The heading comes from the movement between polls. Example: a move of
                        // 0.001 degrees of latitude gives about 111 m in distanceMeters, so the
                        // bearing from the last to the new position replaces the reported angle,
                        // and a bearing of -90 is stored as 270.
                        var angle = item.angle
                        if (htLastLatLng.containsKey(item.vehicleId)) {
                            val lastLatLng = htLastLatLng[item.vehicleId]
                            val distance = distanceMeters(
                                lastLatLng!!.latitude, item.lat,
                                lastLatLng.longitude, item.lon
                            )
                            if (distance > 0) {
                                angle = AppUtils.getBearing(
                                    htLastLatLng[item.vehicleId],
                                    item.position
                                ).toInt()
                                if (angle < 0) {
                                    angle = angle + 360
                                }
                                htPrevAngle[item.vehicleId] = angle
                            } else {
                                // The vehicle has not moved: keep its previous heading
                                if (angle == 0) {
                                    angle = htPrevAngle[item.vehicleId]!!
                                }
                                // A negative angle, reported or reused, is shifted into 0 to 359
                                // by adding 360.
                                if (angle < 0) {
                                    angle = angle + 360
                                }
                            }
                        } else {
                            // First sighting: the reported angle is kept and remembered.
                            htPrevAngle[item.vehicleId] = angle
                        }
                        // The new position is remembered for the next poll whether or not the
                        // vehicle moved.
                        htLastLatLng[item.vehicleId] = item.position
                        item.angle = angle
                    } catch (e: Exception) {
                        Log.e("AngleProblem", "" + e.message)
                    }

                    hashtableLive[item.vehicleId] = item
                }
                // The dialog gets the updated checks and the full response before the visible list
                // is rebuilt.
                filterDialog?.updateData(
                    filterChecks,
                    liveTrackingItems
                )
                filterDialog?.setProgressVisible(false)
                // Each poll redraws the markers from the new positions.
                refreshFilteredVehicles()
            }
        } catch (e: Exception) {
            showMessage("error")
            e.printStackTrace()
            return
        }
        // Loading is hidden only after the data has been handled without an exception.
        try {
            hideLoading()
        } catch (e: Exception) {
            showMessage("error")
            e.printStackTrace()
        }
    }

    /**
     * Used after the filter dialog replaces filterChecks: the dialog is given the table back and
     * the visible vehicles are rebuilt.
     */
    private fun applyFilterChange() {
        filterDialog?.updateData(
            filterChecks,
            liveTrackingItems
        )
        refreshFilteredVehicles()
    }

    /**
     * Returns every status option except the selected one, so the dropdown lists only the
     * alternatives, four of the five; it also updates the header that shows the selected status
     * and its colour.
     */
    private fun setupStatusFilter(): ArrayList<String?> {
        val statuses = ArrayList<String?>()
        for (status in statusFilterOptions) {
            if (!status.toString().equals(selectedStatus, ignoreCase = true)) {
                statuses.add(status.toString())
            }
        }
        // The circle drawable is tinted with MULTIPLY using the colour the adapter gives for the
        // selected status.
        val clickStatus =
            ContextCompat.getDrawable(requireActivity(), R.drawable.bg_circle_stroke)
        val colorInt = ContextCompat.getColor(
            requireActivity(),
            vehicleStatusFilterAdapter.getStatusColor(
                selectedStatus
            )
        )
        clickStatus!!.colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.MULTIPLY)
        binding.viewStatusColor.background = clickStatus
        binding.tvStatusName.text = vehicleStatusFilterAdapter.getStatusLabel(selectedStatus)

        return statuses
    }

    /**
     * Rebuilds alLiveTrackData and livePositions from hashtableLive. With ALL selected a vehicle
     * needs only a checked entry in filterChecks; otherwise its vehicleStatus must also equal
     * selectedStatus exactly. A vehicle with no entry in filterChecks is left out in both cases.
     */
    private fun refreshFilteredVehicles() {
        try {
            Log.e("vehicleFilter", "vehicleFilter")
            if (liveTrackingItems != null) {
                // Status counts and the header count come from the whole response, not from the
                // filtered list.
                vehicleStatusFilterAdapter.updateCounts(liveTrackingItems)
                binding.tvVehicleCount.text =
                    liveTrackingItems!!.getVehicleCountByStatus(selectedStatus)
            }
            // After the first call the same livePositions list is cleared and refilled.
            if (livePositions != null) {
                livePositions!!.clear()
            } else {
                livePositions = ArrayList()
            }
            val keys = hashtableLive.keys
            alLiveTrackData.clear()
            for (integer in keys) {
                val liveModel = hashtableLive[integer]
                val filterChecked = filterChecks[integer]
                if (selectedStatus.equals("ALL", ignoreCase = true)) {
                    if (filterChecked != null) {
                        if (filterChecked.isChecked) {
                            alLiveTrackData.add(liveModel!!)
                            livePositions?.add(liveModel.position)
                        }
                    }
                } else if (liveModel != null && liveModel.vehicleStatus == selectedStatus && filterChecked != null) {
                    if (filterChecked.isChecked) {
                        livePositions?.add(liveModel.position)
                        alLiveTrackData.add(liveModel)
                    }
                }
            }
            // Only a non-empty result replaces the adapter list and redraws; otherwise markers are
            // cleared and, once per reset of firstLoad, the camera goes to the default location.
            if (alLiveTrackData.size > 0) {
                if (filteredLiveTrackData != null) {
                    filteredLiveTrackData!!.clear()
                    filteredLiveTrackData!!.addAll(alLiveTrackData)
                }
                // vehicleListAdapter is created in onCreateOptionsMenu, so before the menu exists
                // only the markers are updated.
                if (vehicleListAdapter != null) vehicleListAdapter!!.setList(
                    filteredLiveTrackData!!
                )
                vehicleListAdapter?.notifyDataSetChanged()
                refreshVehicleMarkers()
            } else {
                clearMarkers()
                if (!firstLoad) {
                    firstLoad = true
                    moveToDefaultLocation()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the search box, map-type button and status dropdown. vehicleStatusFilterAdapter,
     * which refreshFilteredVehicles reads, is first assigned here.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_live_tracking, menu)
        val searchItem = menu.findItem(R.id.menu_search)
        val searchMenuItem = menu.findItem(R.id.menu_search)
        val searchView = searchMenuItem!!.actionView as SearchView
        // Lets the expanded search view take the whole toolbar width.
        searchView.maxWidth = Int.MAX_VALUE
        val txtSearch = searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)!!
        txtSearch.threshold = 0
        txtSearch.setDropDownBackgroundResource(android.R.color.transparent)
        txtSearch.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        txtSearch.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        searchView.findViewById<View>(R.id.search_plate)!!
            .background = null //removes underline from the search field
        searchView.queryHint = requireActivity().getString(R.string.search)
        vehicleListAdapter = VehicleListAdapter(requireActivity())
        txtSearch.setAdapter(vehicleListAdapter)
        txtSearch.dropDownVerticalOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4.6f,
            requireActivity().resources.displayMetrics
        ).toInt()
        // The drop-down is widened to the full screen width whenever its anchor view is laid out.
        searchView.findViewById<View>(txtSearch.dropDownAnchor)
            ?.addOnLayoutChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
                txtSearch.dropDownWidth =
                    requireActivity().resources.displayMetrics.widthPixels
            }
        // Picking a suggestion fills the query and then follows the same expiry, suspend or open
        // rule as a marker tap.
        txtSearch.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                AppUtils.hideKeyboard(requireActivity(), searchView)
                // The safe cast with a null check ignores a position whose model is not a
                // LiveTrackingModel.
                val result = vehicleListAdapter?.getModel(position) as? LiveTrackingModel
                if (result != null) {
                    searchView.setQuery(result.vehicleNumber, true)
                    if (result.isExpire) {
                        AppUtils.showExpiryDialog(
                            requireActivity(),
                            requireActivity().getString(R.string.OBJECT_EXPIRY_SUMMARY),
                            result.vehicleNumber, result.expireDate
                        )
                    } else if (result.isVehicleSuspend) {
                        AppUtils.showSuspendDialog(
                            requireActivity(),
                            getString(R.string.object_suspend), result.vehicleNumber
                        )
                    } else {
                        startActivity(
                            Intent(
                                requireActivity(),
                                SingleVehicleActivity::class.java
                            ).putExtra(
                                "openTooltipModel",
                                result
                            )
                        )
                    }
                }
            }

        // Opening the search field hides every other menu item.
        searchView.setOnSearchClickListener { _: View? ->
            setOtherMenuItemsVisible(
                menu,
                searchItem!!,
                false
            )
        }

        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                setOtherMenuItemsVisible(
                    menu,
                    searchItem,
                    true
                )
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                logEvent("live_tracking", "live_tracking_search")
                setOtherMenuItemsVisible(
                    menu,
                    searchItem,
                    true
                )
                return true
            }
        })
        // Map types come from JSON stored in the session; the button is shown only when at least
        // one type is listed.
        val mapTypeBean = Gson().fromJson(
            session.mapTypesJson,
            MapTypeBean::class.java
        )
        if (mapTypeBean != null && mapTypeBean.types.size > 0) {
            binding.btnMapType.visibility = View.VISIBLE
        } else {
            binding.btnMapType.visibility = View.GONE
        }
        binding.btnMapType.setOnClickListener { _: View? ->
            if (mapTypeBean != null) {
                val mapType = arrayOfNulls<String>(mapTypeBean.types.size)
                // The choice list starts on the type whose typeId matches the stored map type, or
                // on the first entry if none matches.
                var checkedValue = 0
                if (mapTypeBean.types.size > 0) {
                    for (i in mapTypeBean.types.indices) {
                        mapType[i] = mapTypeBean.types[i]!!.typeName
                        if (mapTypeBean.types[i]!!.typeId == session.getMapType()) {
                            session.setMapType(mapTypeBean.types[i]!!.typeId)
                            checkedValue = i
                        }
                    }
                }
                MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.MyDialogStyle
                )
                    .setCancelable(false)
                    .setTitle(getString(R.string.map_type))
                    .setSingleChoiceItems(
                        mapType,
                        checkedValue,
                        null
                    )
                    .setPositiveButton(getString(R.string.save)) { dialog: DialogInterface, _: Int ->
                        val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition
                        // The checked row's index picks the typeId to store; the map type is then
                        // applied, logged for Google maps only, and the map layer refreshed.
                        session.setMapType(mapTypeBean.types[selectedPosition]!!.typeId)
                        applyMapType()
                        if (VTSApplication.instance.getMapProvider() === MapProvider.MAP_PROVIDER_GOOGLE) {
                            trackMapTypeChange()
                        }
                        VTSApplication.instance.mapRefreshListener?.refreshMapLayer()
                        dialog.dismiss()
                    }
                    .setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface?, _: Int ->
                        dialog?.dismiss()
                    }.show()
            }
        }

        binding.rvVehicleStatus.layoutManager = LinearLayoutManager(requireActivity())

        vehicleStatusFilterAdapter = VehicleStatusFilterAdapter(
            requireActivity()
        )
        val statusList = setupStatusFilter()
        vehicleStatusFilterAdapter.addAll(statusList)
        binding.rvVehicleStatus.adapter = vehicleStatusFilterAdapter

        val slideDown = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_down)
        val slideUp = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_up)

        binding.llSelectedStatus.setOnClickListener { v: View? ->
            toggleStatusPanel(this, slideDown, slideUp, v!!)
        }

        // Selecting a status clears firstLoad so the next marker refresh recentres, rebuilds the
        // dropdown without the new choice and slides the panel up, with StatusAnimationListener
        // hiding it when the animation ends. This handler does not rebuild the markers itself.
        vehicleStatusFilterAdapter.setOnItemClickListener { _: Int, data: String ->
            firstLoad = false
            selectedStatus = data
            trackStatusChange(selectedStatus)
            filterDialog?.setStatus(selectedStatus)
            vehicleStatusFilterAdapter.clear()
            vehicleStatusFilterAdapter.addAll(setupStatusFilter())
            binding.rvVehicleStatus.startAnimation(slideUp)
            slideUp.setAnimationListener(StatusAnimationListener(this))
        }
    }

    /**
     * Shows the status panel with the slide-down animation if it is not visible; otherwise plays
     * slide-up and leaves hiding to StatusAnimationListener at the animation's end.
     */
    private fun toggleStatusPanel(
        fragment: LiveTracking,
        slideDown: Animation,
        slideUp: Animation,
        v: View
    ) {
        if (fragment.binding.rvVehicleStatus.visibility != View.VISIBLE) {
            fragment.binding.rvVehicleStatus.startAnimation(slideDown)
            fragment.binding.rvVehicleStatus.visibility = View.VISIBLE
        } else {
            fragment.binding.rvVehicleStatus.startAnimation(slideUp)
            slideUp.setAnimationListener(StatusAnimationListener(fragment))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_filter -> {
                logEvent("live_tracking", "live_tracking_filter")
                filterDialog?.show()
            }

            R.id.menu_more -> {
                // The checked geofences are read off the main thread; then the full list is
                // observed once, with the observer removed on its first value, to build the items
                // of the map settings dialog.
                Observable.fromCallable { database.geofenceDao().getCheckedGeofences() }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { data ->
                        val allGeofences = database.geofenceDao().getAllGeofences()
                        allGeofences.observe(viewLifecycleOwner)
                        { objectItemListResponse ->
                            allGeofences.removeObservers(viewLifecycleOwner)
                            val spinnerItems = ArrayList<SpinnerItem>()
                            val allItem = SpinnerItem()
                            allItem.spinnerId = "0"
                            allItem.spinnerText = "All"
                            allItem.imageId = -1
                            // "All" is checked when every geofence is checked
                            if (data != null && data.size == objectItemListResponse.size) {
                                allItem.isChecked = true
                            }
                            spinnerItems.add(allItem)
                            for (geofence in objectItemListResponse) {
                                val spinnerItem = SpinnerItem()
                                spinnerItem.spinnerId = geofence.geofenceId.toString()
                                spinnerItem.spinnerText = geofence.geofenceName
                                spinnerItem.imageId = MarkerIconFactory(requireActivity())
                                    .getIcon(geofence.geoType.toString())
                                spinnerItem.isChecked = geofence.isChecked
                                spinnerItems.add(spinnerItem)
                            }
                            filterSpinnerDialog?.applySelectedItems(spinnerItems)
                        }
                        // The dialog is shown right away; its items are applied when the geofence
                        // list arrives.
                        filterSpinnerDialog?.show()
                    }
            }
        }
        // The item is also passed to the base class after handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets visibility on every menu item except exceptItem, compared by identity.
     */
    private fun setOtherMenuItemsVisible(menu: Menu, exceptItem: MenuItem?, visible: Boolean) {
        for (i in 0 until menu.size()) {
            val item1 = menu.getItem(i)
            if (item1 !== exceptItem) {
                item1.isVisible = visible
            }
        }
    }

    /**
     * The filter dialog's table replaces filterChecks; resetPosition makes the next refresh
     * recentre the camera.
     */
    override fun onItemsChanged(hashtable: Hashtable<Int, FilterLiveTrackingCheck>, resetPosition: Boolean) {
        if (resetPosition) {
            firstLoad = false
        }
        filterChecks = hashtable!!
        applyFilterChange()
    }

    /**
     * The map is cleared and rebuilt so the markers are added again under the new clustering
     * setting.
     */
    override fun onOptionToggled(isCheck: Boolean) {
        if (isCheck) {
            logEvent("live_tracking", "live_tracking_show_cluster")
        }
        clearMap()
        enableClustering(isCheck)
        refreshFilteredVehicles()
    }

    /**
     * Labels change only by redrawing, so the map is cleared and the visible vehicles are drawn
     * again.
     */
    override fun onLabelToggled(isCheck: Boolean) {
        if (isCheck) {
            logEvent("live_tracking", "live_tracking_show_label")
        }
        clearMap()
        refreshFilteredVehicles()
    }

    /**
     * Sends the session's showTodayPath value to the server; the reply is ignored and loading is
     * hidden when the call completes. Nothing is sent without internet.
     */
    override fun onTodayPathToggled(isCheck: Boolean) {
        if (isCheck) {
            logEvent(
                "live_tracking", "live_tracking_show_today_path"
            )
        }
        if (isInternetAvailable()) {
            showLoading()
            apiService.updateShowTodayPath(
                ApiClient.buildRequest(
                    Pair(
                        "user_id", session.userId
                    ),
                    Pair(
                        "project_id", session.projectId
                    ),
                    Pair(
                        "show_today_path", session.showTodayPath
                    )
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<JsonObject>>(this) {
                    override fun onSuccess(response: ApiResponse<JsonObject>) {
                    }

                    override fun onComplete() {
                        super.onComplete()
                        hideLoading()
                    }
                })
        }
    }

    /**
     * checkId is the selection from the map settings dialog. Example: "4,7" unchecks every
     * geofence and then checks ids 4 and 7. The database work runs on an IO thread, and the view
     * model refresh after it redraws the shapes through the observer set in onMapLoaded.
     */
    override fun onGeofenceSelected(checkId: String) {
        logEvent("live_tracking", "live_tracking_geofence")
        Observable.fromCallable {
            // An empty id unchecks every geofence, "0" checks all of them
            val geofenceDao = database.geofenceDao()
            if (checkId == "") {
                geofenceDao.setAllChecked(false)
            } else if (checkId == "0") {
                geofenceDao.setAllChecked(true)
            } else {
                geofenceDao.setAllChecked(false)
                val regionIds = checkId.split(",")
                geofenceDao.setChecked(true, regionIds)
            }
            Unit
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Unit> {
                override fun onNext(unit: Unit) {
                    val activity = requireActivity()
                    ViewModelProvider(activity)[GeofenceViewModel::class.java].refreshGeofences()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                }
            })
        // The dialog is dismissed at once, without waiting for the database update.
        if (filterSpinnerDialog != null) {
            filterSpinnerDialog?.dismiss()
        }
    }

    /**
     * Restores the dialog's map type, applies the stored type and asks the application-wide
     * listener, if set, to refresh the map layer.
     */
    override fun onMapTypeChanged() {
        if (filterSpinnerDialog != null) {
            filterSpinnerDialog?.restoreMapType()
        }
        applyMapType()
        VTSApplication.instance.mapRefreshListener?.refreshMapLayer()
    }

    /**
     * Creates the collections and dialogs the rest of the fragment reads, so it must run before
     * the first poll or map callback. locateMe is set to false so a true left in the
     * activity-scoped view model does not trigger a location lookup when the observer attaches.
     */
    fun initComponents() {
        selectedStatus = ObjectStatus.ALL.toString()
        initMap()
        hashtableLive = Hashtable()
        alLiveTrackData = ArrayList()
        filteredLiveTrackData = ArrayList()
        htLastLatLng = Hashtable()
        htPrevAngle = Hashtable()
        val spinnerDialog = MapSettingsDialog(requireActivity(), R.style.FullScreenDialogFilter)
        filterSpinnerDialog = spinnerDialog
        spinnerDialog.setListener(this)
        rxPermissions = RxPermissions(requireActivity())
        locateMeViewModel = ViewModelProvider(requireActivity())[LocateMeViewModel::class.java]
        locateMeViewModel.locateMe.value = false
    }

    /**
     * Logs the stored map type under a fixed event name; values other than 1 to 4 log nothing.
     */
    private fun trackMapTypeChange() {
        when (session.getMapType()) {
            1 -> logEvent(
                "live_tracking_map_type", "live_tracking_inactive_roadmap"
            )

            2 -> logEvent(
                "live_tracking_map_type", "live_tracking_inactive_satellite"
            )

            3 -> logEvent(
                "live_tracking_map_type", "live_tracking_inactive_terrian"
            )

            4 -> logEvent(
                "live_tracking_map_type", "live_tracking_inactive_hybrid"
            )
        }
    }

    /**
     * Matches the status case-insensitively in the English locale; an unknown status logs nothing.
     */
    private fun trackStatusChange(status: String) {
        val event = when (status.lowercase(Locale.ENGLISH)) {
            "all" -> "live_tracking_total_vehicle"
            "idle" -> "live_tracking_idle_vehicle"
            "stop" -> "live_tracking_stop_vehicle"
            "inactive" -> "live_tracking_inactive_vehicle"
            "running" -> "live_tracking_running_vehicle"
            else -> return
        }
        logEvent("live_tracking_vehicle_status", event)
    }

    /**
     * Draws a marker for each non-expired vehicle in filteredLiveTrackData, then updates the
     * Google cluster manager or, failing that, the osmdroid clusterer. The camera is recentred
     * only when firstLoad is false; otherwise the existing markers are refreshed in place.
     */
    private fun refreshVehicleMarkers() {
        try {
            clearMarkers()
            if (filteredLiveTrackData != null) {
                for (liveModel in filteredLiveTrackData!!) {
                    if (!liveModel.isExpire) {
                        addMarker(liveModel)
                    }
                }
            }
            if (clusterManager != null) {
                // Clustering is turned off when zoomed in closely
                if (currentZoom > 14.6) {
                    clusterRenderer?.setClusteringEnabled(false)
                } else {
                    clusterRenderer?.setClusteringEnabled(
                        session.isShowCluster
                    )
                }
                clusterManager?.cluster()
            } else if (osmMapView != null) {
                // For osmdroid the clusterer overlay is added and the map invalidated so it
                // redraws.
                val osmMap = osmMapView as MapView
                osmMap.overlays.add(osmClusterer)
                enableClustering(
                    session.isShowCluster
                )
                osmClusterer?.refresh(osmMap)
                osmMap.invalidate()
            }
            if (alLiveTrackData.size == 0) {
                firstLoad = false
                val message = requireActivity().getString(R.string.no_vehicle_found)
                showMessage(message)
            }
            if (!firstLoad) {
                firstLoad = true
                // One vehicle centres the camera on it, several fit all positions with a padding
                // of 200, and none falls back to the default location.
                if (alLiveTrackData.size == 1) {
                    if (!alLiveTrackData[0].isExpire) {
                        moveCamera(alLiveTrackData[0].position)
                    }
                } else if (alLiveTrackData.size > 0) {
                    zoomToBounds(200, livePositions!!, true)
                } else {
                    moveToDefaultLocation()
                }
            } else {
                refreshMarkers()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Haversine distance in metres on a sphere of radius 6371 km. The parameters take both
     * latitudes first and then both longitudes. Example: a difference of 0.001 degrees of latitude
     * is about 1.745e-5 radians, which gives about 111 m.
     */
    private fun distanceMeters(
        startLatitude: Double,
        endLatitude: Double,
        startLongitude: Double,
        endLongitude: Double
    ): Double {
        val radius = 6371 // radius of earth in Km
        val latDistance = Math.toRadians(endLatitude - startLatitude)
        val lonDistance = Math.toRadians(endLongitude - startLongitude)
        val a = sin(latDistance / 2) * sin(latDistance / 2) + cos(
            Math.toRadians(startLatitude)
        ) * cos(Math.toRadians(endLatitude)) * sin(lonDistance / 2) * sin(lonDistance / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        var distance = radius * c * 1000 // convert to meters
        // Squaring and then taking the root leaves the non-negative distance unchanged.
        distance = distance.pow(2.0)
        return sqrt(distance)
    }

    companion object {
        /** The key of every live vehicle in VTSApplication.vehicleLists. */
        const val ALL_VEHICLES = 3
        /**
         * Shared by every instance of the fragment through the selectedStatus property.
         */
        private var selectedStatus = "ALL"
    }
}
