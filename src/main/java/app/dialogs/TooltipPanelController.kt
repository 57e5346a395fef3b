/*
 * Builds and refreshes the tooltip panel of the single-vehicle screen from a TooltipBean. Sensors
 * and options go into two lists on the vehicle-info panel, and each WidgetTooltipData category is
 * routed by its category id to a binder that fills one card. updateTooltip is the only public
 * entry point: it moves categories listed in priorityCategoryIds ahead of the others and calls
 * bindTooltipCategory for each one. That method inflates a card only once, caches its root in
 * addedViews and rebinds the cached card on later updates. Categories without a card of their own
 * collect in widgetTooltipMap and share one OBD list, and clicks the host must handle leave
 * through the public callback properties.
 */
package app.dialogs

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.api.ApiResponse
import app.api.ApiClientProvider
import app.api.MobileApiService
import app.utils.AppUtils
import app.utils.AppPreferences
import app.layout.binding.LayTooltipAddressBinding
import app.layout.binding.LayTooltipAverageBinding
import app.layout.binding.LayTooltipCameraInfoBinding
import app.layout.binding.LayTooltipDriverListBinding
import app.layout.binding.LayTooltipEfficiencyBinding
import app.layout.binding.LayTooltipElockBinding
import app.layout.binding.LayTooltipExpenseBinding
import app.layout.binding.LayTooltipFuelBinding
import app.layout.binding.LayTooltipHumidityBinding
import app.layout.binding.LayTooltipMiniListBinding
import app.layout.binding.LayTooltipObdBinding
import app.layout.binding.LayTooltipWorkhourBinding
import app.layout.binding.MainViewBinding
import app.layout.binding.TooltipImmobilizeInfoBinding
import app.map.BaseObserver
import app.map.ApiClient
import app.utils.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welratec.trakzeelocal.R
import java.util.Hashtable
import java.util.Locale
import kotlin.math.roundToInt
import tooltip.TooltipViewModel
import welratec.trakzee.main.SingleVehicleActivity
import welratec.trakzee.main.TooltipWidgetDetailActivity
import welratec.trakzee.main.expense.ExpenseDetailActivity
import welratec.trakzee.main.livecamera.twog_fourg.Live2g4gImagesActivity
import welratec.trakzee.models.Live2g4gImageItem
import welratec.trakzee.models.SensorData
import welratec.trakzee.models.TooltipBean
import welratec.trakzee.models.VehicleInfo
import welratec.trakzee.models.WidgetTooltipData
import welratec.trakzee.models.Widgets
import widget.adapters.FuelPriceWidgetAdapter
import widget.adapters.OptionAdapter
import widget.adapters.SensorAdapter
import widget.adapters.TemperatureAdapter
import widget.adapters.TooltipAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The context must be a SingleVehicleActivity, because construction casts it. mainViewBinding
 * supplies the vehicle-info panel and the container that receives every tooltip card.
 */
class TooltipPanelController(
    private val context: Context,
    private val mainViewBinding: MainViewBinding
) {
    /**
     * Companion state is shared by every instance. It holds the vehicle id last seen by
     * updateTooltip and the view model fetched in init, so a newer controller replaces the values
     * an older one reads.
     */
    companion object {
        private var selectedVehicleId: Int = 0
        private lateinit var mTooltipViewModel: TooltipViewModel

        /**
         * updateTooltip moves categories with these ids ahead of the rest. Only membership counts:
         * among themselves they keep their incoming order, not the order of this list.
         */
        private val priorityCategoryIds = arrayListOf(
            60,
            62,
            63,
            68,
            64,
            78,
            76,
            75,
            70,
            83,
            84,
            80,
            93
        )
    }

    /**
     * Construction throws ClassCastException if context is any other kind of Context.
     */
    private val activity = context as SingleVehicleActivity

    /**
     * Each adapter is created once and reused on every update. The sensor and option adapters are
     * attached in init; the others are attached when their card is first bound.
     */
    private val sensorAdapter = SensorAdapter(context)
    private val optionsAdapter = OptionAdapter(context, activity)
    private val widgetListAdapter = TemperatureAdapter(context)
    private val obdAdapter = TooltipAdapter(context, activity)
    private val miniListAdapter = FuelPriceWidgetAdapter(context)
    /**
     * Maps a category id to the root view already added to tooltipContainer, so each card is
     * inflated and added only once. The key 100000 belongs to the shared OBD card.
     */
    private val addedViews = Hashtable<Int, View>()

    /**
     * Gates the camera thumbnail request in loadCameraThumbnail. The first successful response
     * clears it, so later rebinds make no new request unless a caller sets it back to true.
     */
    var live2g4gRequestPending = true

    private val vehicleInfoBinding = mainViewBinding.panelVehicleInfo
    private val tooltipContainer = mainViewBinding.panelTooltip

    /**
     * Callbacks to the host. Each may stay null, and then the related click does nothing. The
     * three port callbacks are read when the immobilize card is bound, not when it is clicked, so
     * they must be assigned before updateTooltip runs.
     */
    var onImmobilizeClicked: ((Widgets) -> Unit)? = null
    var onDoorClicked: ((Widgets) -> Unit)? = null
    var onBootClicked: ((Widgets) -> Unit)? = null
    var onCameraFeatureClicked: ((Int) -> Unit)? = null
    var onTooltipClicked: ((TooltipBean) -> Unit)? = null
    /**
     * Invoked during binding, not on a click, each time a widget keyed immobilize is found. The
     * host therefore learns the current state on every update.
     */
    var onImmobilizeChanged: ((Widgets) -> Unit)? = null

    /**
     * Accumulates OBD-panel categories across updates, keyed by category id. A later update
     * replaces an entry with the same id, but no entry is ever removed.
     */
    private val widgetTooltipMap = Hashtable<Int, WidgetTooltipData>()
    /**
     * Holds the bean from the latest updateTooltip call. The elock action button reads it at click
     * time, so a click acts on current data.
     */
    private var tooltipBean: TooltipBean? = null

    init {
        // Capture root view snapshot
        mainViewBinding.root.post {
            // Posting to the root runs the capture on a later pass of the main thread, after the
            // current layout work, instead of during construction. The processed bitmap is then
            // shown in mapSnapshot.
            val snapshot = AppUtils.captureView(mainViewBinding.root, context)
            val pinnedBitmap = AppUtils.processSnapshot(context, snapshot)
            mainViewBinding.mapSnapshot.setImageBitmap(pinnedBitmap)
        }

        // Scoped to the activity, so this is the same instance the activity itself uses.
        // bindCameraTooltip reads its vehicleOptionItem.
        mTooltipViewModel = ViewModelProvider(activity).get(TooltipViewModel::class.java)

        // Only these two adapters are attached up front, because their lists live in
        // mainViewBinding from the start rather than in a card inflated later.
        vehicleInfoBinding.sensorList.apply {
            setAdapter(sensorAdapter)
        }

        vehicleInfoBinding.optionsList.apply {
            setAdapter(optionsAdapter)
        }

    }

    /**
     * Applies one bean to the whole panel. A null section is skipped and leaves the views from the
     * previous call in place. Calling this again reuses cards already in addedViews rather than
     * adding new ones.
     */
    fun updateTooltip(tooltipBean: TooltipBean) {
        this.tooltipBean = tooltipBean

        // Kept in the companion so the expense card's add button sends the latest vehicle id.
        tooltipBean.vehicleInfo?.let { vehicleInfo ->
            selectedVehicleId = vehicleInfo.vehicleId
        }

        // Vehicle sensor info
        tooltipBean.sensorData?.let { sensors ->
            if (sensors.size > 1) {
                // Move health monitor sensors before all other sensors
                sensors.sortWith(SensorComparator())
            }
            // setItems receives the same list that was sorted in place, so the bean's own
            // sensorData is reordered as well. With one sensor or none, no sort runs.
            sensorAdapter.setItems(sensors)
        }

        // Vehicle option info
        optionsAdapter.setItems(tooltipBean.options)

        // Widget tooltip data
        tooltipBean.widgetTooltipData?.let { list ->
            var categoryIds = LinkedHashSet<WidgetTooltipData>()
            // Two ordered sets: entries whose category is in priorityCategoryIds, and all others.
            // Each set keeps input order and drops entries equal to one it already holds, as
            // judged by WidgetTooltipData's equals.
            val unReadList = LinkedHashSet<WidgetTooltipData>()

            // re-arranging the display view items
            list.forEach {
                // Example: incoming categories 65, 62, 60 come out as 62, 60, 65. The ids 62 and
                // 60 are found in the priority list and 65 is not.
                for (categoryId in priorityCategoryIds) {
                    if (it.categoryId == categoryId) {
                        categoryIds.add(it)
                        // Returning from the forEach lambda ends work on this item, so a priority
                        // entry is never also added to the second set.
                        return@forEach
                    }
                }
                unReadList.add(it)
            }

            // Priority entries come first, then the rest, each group still in its incoming order.
            val updatedList = ArrayList<WidgetTooltipData>()
            updatedList.addAll(categoryIds)
            updatedList.addAll(unReadList)


            // Each entry is routed by its category id. An id that matches no branch in
            // bindTooltipCategory is ignored.
            if (updatedList.size > 0) {
                updatedList.forEach { data ->
                    bindTooltipCategory(tooltipBean, data)
                }
            }

            // OBD data
            tooltipBean.obdData?.let { data ->
                val obdData = WidgetTooltipData()
                // The OBD block, when present, becomes one more entry in widgetTooltipMap, keyed
                // by its own id, with an empty label when it has none.
                obdData.categoryId = data.id
                obdData.label = data.label ?: ""
                widgetTooltipMap[obdData.categoryId] = obdData
            }
            // The adapter receives every accumulated entry. Hashtable values come back in hash
            // order, not in the order they were added. This step runs only when widgetTooltipData
            // is non-null, so a bean without it leaves the OBD list as it was.
            obdAdapter.setItems(ArrayList(widgetTooltipMap.values))

        }
    }

    /**
     * Each card branch follows one pattern. It reuses the cached root from addedViews or inflates
     * a new one, and wraps that root in a binding. It adds the root to tooltipContainer and caches
     * it only the first time, then calls the card's binder. Categories 60 and 61 fill the
     * vehicle-info panel instead of a card, and the OBD categories share one card.
     */
    private fun bindTooltipCategory(tooltipBean: TooltipBean, data: WidgetTooltipData) {
        var tooltipBinding: ViewBinding? = null
        when (data.categoryId) {
            // Both ids write to the same vehicle-info views, so a later category in the same
            // update overwrites the text left by an earlier one.
            60, 61 -> {
                data.widgets?.let { list ->
                    vehicleInfoBinding.driverGroup.visibility = View.GONE
                    // The driver and geofence groups start hidden and are shown again only when
                    // their key appears. A vehicle without a driver or geofence therefore does not
                    // keep showing the previous group.
                    vehicleInfoBinding.groupGeofence.visibility = View.GONE

                    // Filled while scanning and captured by the two button listeners below. It
                    // stays empty when no driver_mobile_number widget is present.
                    var mobileNo = ""
                    list.forEach { widget ->
                        when (widget.keyItem) {
                            "status" -> {

                            }

                            "driver_name" -> {
                                vehicleInfoBinding.driverGroup.visibility = View.VISIBLE
                                vehicleInfoBinding.driverName.text = widget.value

                                // Initials take the first character of each space-separated word,
                                // so Alpha Beta gives AB. A double space produces an empty word
                                // whose first character throws; the catch prints the stack trace
                                // and leaves the initials unchanged. The -- placeholder is shown
                                // as it is.
                                if (widget.value != "--") {
                                    try {
                                        var initial = ""
                                        widget.value.split(" ").forEach {
                                            initial += it[0]
                                        }
                                        vehicleInfoBinding.driverInitials.text = initial
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    vehicleInfoBinding.driverInitials.text = widget.value
                                }
                            }

                            "driver_mobile_number" -> {
                                mobileNo = widget.value
                            }

                            "geofence_name" -> {
                                vehicleInfoBinding.groupGeofence.visibility = View.VISIBLE
                                vehicleInfoBinding.geofenceName.text = widget.label
                                vehicleInfoBinding.geofenceValue.text = " - ${widget.value}"
                            }

                            "location" -> {
                                vehicleInfoBinding.location.text = widget.value
                            }
                        }
                    }

                    // Both buttons are rebound on every update so they use the latest number. A
                    // missing number, or the -- placeholder, shows a toast instead of opening
                    // another app.
                    vehicleInfoBinding.messageButton.setOnClickListener {
                        activity.logEvent("tooltip_driver_info", "tooltip_driver_message")

                        if (mobileNo.isNotEmpty() && mobileNo != "--") {
                            // ACTION_VIEW on an sms: URI opens a messaging app with the number
                            // already filled in.
                            val uri = Uri.parse("sms:$mobileNo")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            context.startActivity(intent)
                        } else {
                            Toast.makeText(
                                context,
                                context.getString(R.string.mobile_number_not_available),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    vehicleInfoBinding.callButton.setOnClickListener {
                        activity.logEvent("tooltip_driver_info", "tooltip_driver_call")

                        if (mobileNo.isNotEmpty() && mobileNo != "--") {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so no call permission is needed.
                            val callIntent = Intent(Intent.ACTION_DIAL)
                            callIntent.data = Uri.parse("tel:$mobileNo")
                            context.startActivity(callIntent)
                        } else {
                            Toast.makeText(
                                context,
                                context.getString(R.string.mobile_number_not_available),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }

            62 -> {
                // bind wraps the cached root when one exists, otherwise a freshly inflated root.
                // Only a fresh root is added to the container below.
                tooltipBinding = LayTooltipWorkhourBinding.bind(addedViews[data.categoryId] ?: LayTooltipWorkhourBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    // Guarding on addedViews stops the same card from being added twice when
                    // updateTooltip runs again.
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindWorkHourTooltip(data, it)
                }
            }

            64 -> {
                tooltipBinding = LayTooltipAverageBinding.bind(addedViews[data.categoryId] ?: LayTooltipAverageBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindAverageMaxTooltip(data, it)
                }
            }

            63 -> {
                tooltipBinding = LayTooltipFuelBinding.bind(addedViews[data.categoryId] ?: LayTooltipFuelBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindFuelTooltip(data, it)
                }
            }

            93 -> {
                tooltipBinding = LayTooltipEfficiencyBinding.bind(addedViews[data.categoryId] ?: LayTooltipEfficiencyBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindEfficiencyTooltip(data, it)
                }
            }

            83 -> {
                tooltipBinding = LayTooltipHumidityBinding.bind(addedViews[data.categoryId] ?: LayTooltipHumidityBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindHumidityTooltip(data, it)
                }
            }

            80 -> {
                tooltipBinding = LayTooltipElockBinding.bind(addedViews[data.categoryId] ?: LayTooltipElockBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindElockTooltip(data, it)
                }
            }

            68 -> {
                tooltipBinding = LayTooltipDriverListBinding.bind(addedViews[data.categoryId] ?: LayTooltipDriverListBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindDriverListTooltip(data, it)
                }
            }

            76 -> {
                tooltipBinding =
                    TooltipImmobilizeInfoBinding.bind(addedViews[data.categoryId] ?: TooltipImmobilizeInfoBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindImmobilizePortsTooltip(data, it)
                }
            }

            70 -> {
                tooltipBinding = LayTooltipAddressBinding.bind(addedViews[data.categoryId] ?: LayTooltipAddressBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindAddressTooltip(data, it)
                }
            }

            78 -> {
                tooltipBinding =
                    LayTooltipCameraInfoBinding.bind(addedViews[data.categoryId] ?: LayTooltipCameraInfoBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    // The camera card is bound from the whole bean, not from data. It needs the
                    // vehicle info and the view model's options, and it never reads data's
                    // widgets.
                    bindCameraTooltip(tooltipBean, it)
                }
            }

            75 -> {
                tooltipBinding = LayTooltipExpenseBinding.bind(addedViews[data.categoryId] ?: LayTooltipExpenseBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root
                    }

                    bindExpenseTooltip(data, it)
                }
            }

            84 -> {
                // Unlike the other cards, this one also attaches miniListAdapter, and only on
                // first inflation, because the cached root keeps the adapter it was given.
                tooltipBinding = LayTooltipMiniListBinding.bind(addedViews[data.categoryId] ?: LayTooltipMiniListBinding.inflate(LayoutInflater.from(context)).root)

                tooltipBinding.let {
                    if (!addedViews.containsKey(data.categoryId)) {
                        tooltipContainer.addView(it.root)
                        addedViews[data.categoryId] = it.root

                        it.miniList.apply {
                            setAdapter(miniListAdapter)
                        }
                    }

                    // A non-empty list shows the mini list and an empty one shows emptyText
                    // instead. A null list leaves the card exactly as it was.
                    data.widgets?.let { widgets ->
                        if (widgets.size > 0) {
                            it.miniList.visibility = View.VISIBLE
                            it.emptyText.visibility = View.GONE
                        } else {
                            it.miniList.visibility = View.GONE
                            it.emptyText.visibility = View.VISIBLE
                        }
                        miniListAdapter.setItems(widgets)
                    }
                }
            }

            // Categories listed in the shared OBD panel
            65, 66, 67, 69, 71, 72, 89, 96, 97 -> {
                // All of these categories share one card stored under key 100000. It is created,
                // and given obdAdapter, only for the first such category.
                if (!addedViews.containsKey(100000)) {
                    tooltipBinding = LayTooltipObdBinding.inflate(LayoutInflater.from(context))
                    tooltipContainer.addView(tooltipBinding.root)
                    addedViews[100000] = tooltipBinding.root

                    tooltipBinding.obdList.apply {
                        setAdapter(obdAdapter)
                    }
                }

                // Only the map changes here. The adapter sees these entries when updateTooltip
                // calls obdAdapter.setItems after every category has been bound.
                widgetTooltipMap[data.categoryId] = data
            }
        }
    }

    /**
     * Hides every optional group first, then shows each group whose key is present. A key missing
     * from this update therefore hides the group it filled before. The keys running, idle, stop
     * and inactive are collected and drawn together as one bar chart.
     */
    private fun bindWorkHourTooltip(data: WidgetTooltipData, binding: LayTooltipWorkhourBinding) {
        data.widgets?.let { widgets ->
            binding.odometerGroup.visibility = View.GONE
            binding.firstIgnGroup.visibility = View.GONE
            binding.workhourGroup.visibility = View.GONE
            binding.barChartTodayActivity.visibility = View.GONE

            // Chart entries keep the order in which they arrive in the widget list.
            var chartWidgets = ArrayList<Widgets>()
            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "first_ign" -> {
                        binding.firstIgnGroup.visibility = View.VISIBLE
                        binding.firstIgnLabel.text = widget.label
                        binding.firstIgnValue.text = widget.value
                        binding.firstIgnDescription.text = widget.description
                    }

                    "odometer" -> {
                        binding.odometerGroup.visibility = View.VISIBLE
                        // A value that is not an integer throws in toLong and is caught. The
                        // odometer group stays visible with whatever digits an earlier bind set.
                        try {
                            var odometer = widget.value.toLong()
                            showOdometerDigits(odometer, binding)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    "workhour_label" -> {
                        binding.workhourLabel.text = widget.label
                    }

                    "distance" -> {
                        binding.distanceValue.text = widget.value
                        binding.distanceUnit.text = widget.unit
                    }

                    "running", "idle", "stop", "inactive" -> {
                        chartWidgets.add(widget)
                    }

                    "total_workhour" -> {
                        // Both total_workhour and today_workhour reveal workhourGroup, so either
                        // key alone makes it visible.
                        binding.workhourGroup.visibility = View.VISIBLE
                        binding.totalLabel.text = widget.label
                        binding.totalValue.text = widget.value
                        binding.totalUnit.text = widget.unit
                    }

                    "today_workhour" -> {
                        binding.workhourGroup.visibility = View.VISIBLE
                        binding.todayLabel.text = widget.label
                        binding.todayValue.text = widget.value
                        binding.todayUnit.text = widget.unit
                    }
                }
            }

            // A new BarChartHelper draws the chart on each update. With no chart keys present, the
            // chart stays hidden.
            if (chartWidgets.size > 0)
            {
                binding.barChartTodayActivity.visibility = View.VISIBLE
                BarChartHelper(context, binding.barChartTodayActivity).show(chartWidgets)
            }
        }
    }

    /**
     * Splits the value into decimal digits, least significant first, and writes them to digit0
     * through digit6. Example: 1234 puts 4, 3, 2 and 1 into digit0 to digit3. Digits past the
     * seventh are dropped, and digit views beyond the value's length keep their earlier text. Zero
     * or a negative value produces no digits, so nothing is written.
     */
    private fun showOdometerDigits(odometer: Long, binding: LayTooltipWorkhourBinding) {
        val digits = ArrayList<String>()
        var value = odometer
        // Each pass takes value % 10 as the next digit and divides by 10, stopping once the value
        // reaches zero.
        while (value > 0) {
            digits.add((value % 10).toString())
            value /= 10
        }
        digits.forEachIndexed { index, label ->
            when (index) {
                0 -> {
                    binding.digit0.text = label
                }

                1 -> {
                    binding.digit1.text = label
                }

                2 -> {
                    binding.digit2.text = label
                }

                3 -> {
                    binding.digit3.text = label
                }

                4 -> {
                    binding.digit4.text = label
                }

                5 -> {
                    binding.digit5.text = label
                }

                6 -> {
                    binding.digit6.text = label
                }
            }
        }
    }

    /**
     * Hides five groups, then shows each group whose key appears. refill and waste also reveal the
     * outer fuelGroup. drain and bottom only write text and never change visibility.
     * fuel_available picks its icon from the widget's percentage.
     */
    private fun bindFuelTooltip(data: WidgetTooltipData, binding: LayTooltipFuelBinding) {
        data.widgets?.let { widgets ->
            binding.fuelGroup.visibility = View.GONE
            binding.refillGroup.visibility = View.GONE
            binding.wasteGroup.visibility = View.GONE
            binding.topGroup.visibility = View.GONE
            binding.extraGroup.visibility = View.GONE

            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "fuel_available" -> {
                        binding.fuelIcon.setImageResource(fuelIndicatorIcon(widget.percentage))
                        binding.fuelAvailableValue.text = widget.value
                        binding.fuelAvailableUnit.text = widget.unit
                    }

                    "refill" -> {
                        binding.fuelGroup.visibility = View.VISIBLE
                        binding.refillGroup.visibility = View.VISIBLE
                        binding.refillLabel.text = widget.label
                        binding.refillValue.text = widget.value
                        binding.refillUnit.text = widget.unit
                    }

                    "waste" -> {
                        binding.fuelGroup.visibility = View.VISIBLE
                        binding.wasteGroup.visibility = View.VISIBLE
                        binding.wasteLabel.text = widget.label
                        binding.wasteValue.text = widget.value
                        binding.wasteUnit.text = widget.unit
                    }

                    "drain" -> {
                        binding.drainLabel.text = widget.label
                        binding.drainValue.text = widget.value
                        binding.drainUnit.text = widget.unit
                    }

                    "top" -> {
                        binding.topGroup.visibility = View.VISIBLE
                        binding.topLabel.text = widget.label
                        binding.topValue.text = widget.value
                        binding.topUnit.text = widget.unit
                    }

                    "bottom" -> {
                        binding.bottomLabel.text = widget.label
                        binding.bottomValue.text = widget.value
                        binding.bottomUnit.text = widget.unit
                    }

                    "note" -> {
                        binding.noteText.text = " (${widget.value})"
                    }

                    "blind_area" -> {

                    }
                }

                // Matched by widget id rather than key, and checked for every widget in the list.
                // The value is parsed as a double and rounded, so 12.6 shows 13; text that does
                // not parse shows 0.
                if (widget.widgetId == 111) {
                    binding.numericValue.text = (
                        widget.value.toDoubleOrNull() ?: 0.0
                    ).roundToInt().toString()
                }

                // Also matched by widget id. The extra group becomes visible only when this widget
                // is present.
                if (widget.widgetId == 112) {
                    binding.extraGroup.visibility = View.VISIBLE
                    binding.extraValue.text = widget.value
                    binding.extraUnit.text = widget.unit
                }
            }
        }
    }

    /**
     * Maps a fill percentage to one of nine icons in steps of about an eighth. For example, 40
     * falls in 38..50 and picks indicator 4. Any value above 87, and any negative value, reaches
     * the else branch and picks indicator 8.
     */
    private fun fuelIndicatorIcon(percentage: Int): Int {
        return when (percentage) {
            0 -> R.drawable.ic_tooltip_fuel_indicator_0
            in 1..12 -> R.drawable.ic_tooltip_fuel_indicator_1
            in 13..25 -> R.drawable.ic_tooltip_fuel_indicator_2
            in 26..37 -> R.drawable.ic_tooltip_fuel_indicator_3
            in 38..50 -> R.drawable.ic_tooltip_fuel_indicator_4
            in 51..62 -> R.drawable.ic_tooltip_fuel_indicator_5
            in 63..75 -> R.drawable.ic_tooltip_fuel_indicator_6
            in 76..87 -> R.drawable.ic_tooltip_fuel_indicator_7
            else -> R.drawable.ic_tooltip_fuel_indicator_8
        }
    }

    /**
     * The driver list adapter is attached again each time the list is non-empty. An empty list
     * shows emptyText but leaves the list view and its earlier rows untouched, and a null list
     * changes nothing.
     */
    private fun bindDriverListTooltip(data: WidgetTooltipData, binding: LayTooltipDriverListBinding) {
        data.widgets?.let { widgets ->
            if (widgets.size > 0) {
                binding.emptyText.visibility = View.GONE
                binding.driverList.apply {
                    setAdapter(widgetListAdapter)
                }
                widgetListAdapter.setItems(widgets)
            } else {
                binding.emptyText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Writes label, value and unit for the average and max keys. Other keys are ignored, and a
     * missing key leaves the text from an earlier bind.
     */
    private fun bindAverageMaxTooltip(data: WidgetTooltipData, binding: LayTooltipAverageBinding) {
        data.widgets?.let { widgets ->
            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "average" -> {
                        binding.averageLabel.text = widget.label
                        binding.averageValue.text = widget.value
                        binding.averageUnit.text = widget.unit
                    }

                    "max" -> {
                        binding.maxLabel.text = widget.label
                        binding.maxValue.text = widget.value
                        binding.maxUnit.text = widget.unit
                    }
                }
            }
        }
    }

    /**
     * The title is set even when widgets is null. The content group and the no-data text are
     * toggled by list size, so an empty list shows only the no-data text. Lock state comes from
     * the valueId of the elock_since widget and drives the icon, colours and action button.
     */
    private fun bindElockTooltip(data: WidgetTooltipData, binding: LayTooltipElockBinding) {
        binding.title.text = data.label
        data.widgets?.let { widgets ->
            ViewUtils.setVisible(binding.groupElock, (data.widgets?.size ?: 0) > 0)
            ViewUtils.setVisible(binding.tvElockNoData, (data.widgets?.size ?: 0) <= 0)
            // Captured by the violations button listener. It ends holding the state of the last
            // elock_since widget, or false when there is none.
            var isLocked = false
            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "elock_since" -> {
                        binding.sinceText.text = widget.value
                        // valueId 4993 takes the locked branch and shows the action button. 4994
                        // takes the unlocked branch and hides it. Any other id leaves the icon,
                        // colours and button from the previous bind.
                        when (widget.valueId) {
                            4993 -> {
                                isLocked = true
                                binding.icon.setImageResource(R.drawable.ic_tooltip_elock_lock)
                                binding.container.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.colorTooltipElockLockBackground
                                    )
                                )

                                binding.statusText.text = widget.label
                                binding.statusText.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.colorTooltipElockLock
                                    )
                                )

                                binding.actionButton.visibility = View.VISIBLE
                                binding.actionButton.text = "fli_elock_unlocked"
                            }

                            4994 -> {
                                isLocked = false
                                binding.icon.setImageResource(R.drawable.ic_tooltip_elock_unlock)
                                binding.container.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.colorTooltipElockUnLockBackground
                                    )
                                )

                                binding.statusText.text = widget.label
                                binding.statusText.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.colorTooltipElockUnLock
                                    )
                                )

                                binding.actionButton.visibility = View.GONE
                            }

                        }
                    }

                    "elock_violations" -> {
                        binding.violationsText.text = "${widget.value} ${AppUtils.getLabelFromMemory("2032", widget.label)}"
                    }

                    "elock_battery" -> {
                        binding.batteryText.text = "${widget.value}${widget.unit}"
                    }
                }
            }

            // Reads the tooltipBean field at click time, so the host receives the latest bean. An
            // inactive vehicle or a missing vehicleInfo makes the click do nothing.
            binding.actionButton.setOnClickListener {
                tooltipBean?.let { listBean ->
                    listBean.vehicleInfo?.let { vehicleInfo ->
                        if (vehicleInfo.vehicleStatus != "inactive") {
                            onTooltipClicked?.invoke(listBean)
                        }
                    }
                }
            }

            binding.violationsDetailButton.setOnClickListener {

                // Filters the list captured at bind time. Repeated clicks therefore see all the
                // original widgets, even though data.widgets is replaced below.
                val list = ArrayList<Widgets>()
                widgets.forEach {
                    if (it.keyItem.equals(
                            "elock_violations_item",
                            true
                        )) {
                        list.add(it)
                    }
                }
                // Overwrites the widgets on the shared WidgetTooltipData object before it is sent
                // as an extra, and adds the lock state for the detail screen. Nothing opens when
                // no elock_violations_item widget exists.
                data.widgets = list
                data.widgetStatusValue = isLocked
                if ((data.widgets?.size ?: 0) > 0)
                {
                    val intent = Intent(context, TooltipWidgetDetailActivity::class.java)
                    intent.putExtra("tooltipWidgetData", data)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Has two independent parts. The image section shows only when the view model's options
     * include id 18, and each of the three feature buttons shows according to the camera feature
     * ids. Both parts read mTooltipViewModel, so it must hold the vehicle options before this
     * runs.
     */
    private fun bindCameraTooltip(tooltipBean: TooltipBean, binding: LayTooltipCameraInfoBinding) {
        binding.cameraInfoGroup.visibility = View.GONE
        if (mTooltipViewModel.vehicleOptionItem.options.any { it.id == 18 })
        {
            binding.cameraInfoGroup.visibility = View.VISIBLE
            val vehicleInfo = tooltipBean.vehicleInfo
            if (vehicleInfo != null) {
                loadCameraThumbnail(vehicleInfo, binding)
                // Opens the image gallery for this vehicle, passing vehicleId and imeiNo as a
                // string. Without a connection, the activity's no-internet dialog is shown
                // instead.
                binding.cameraImagesButton.setOnClickListener {
                    if (activity.isInternetAvailable()) {
                        activity.logEvent("tooltip_camera_widget", "tooltip_2g_4g_camera_image_widget")
                        val intent = Intent(context, Live2g4gImagesActivity::class.java)
                        intent.putExtra("vehicleId", vehicleInfo.vehicleId)
                        intent.putExtra("imeiNo", vehicleInfo.imeiNo.toString())

                        context.startActivity(intent)
                    } else {
                        activity.showNoInternetDialog()
                    }
                }
            }
        }

        binding.streamingButton.visibility = View.GONE
        binding.snapshotButton.visibility = View.GONE
        binding.playbackButton.visibility = View.GONE

        // Both ids start at 0 and take the id of the last matching feature. When no streaming or
        // snapshot feature exists, that button stays hidden and its id stays 0.
        var liveCameraId = 0
        var snapshotCameraId = 0

        mTooltipViewModel.vehicleOptionItem.videoData?.let { videoData ->
            videoData.cameraFeature.forEach {
                // Streaming and snapshot each accept two feature ids and remember the one found.
                // Playback matches a single id, so its listener passes that id as a constant.
                when (it.featureId) {
                    4109, 4112 -> {
                        binding.streamingButton.visibility = View.VISIBLE
                        binding.streamingLabel.text = it.featureName
                        liveCameraId = it.featureId
                    }

                    4111 -> {
                        binding.playbackButton.visibility = View.VISIBLE
                        binding.playbackLabel.text = it.featureName
                    }

                    4110, 4113 -> {
                        binding.snapshotButton.visibility = View.VISIBLE
                        binding.snapshotLabel.text = it.featureName
                        snapshotCameraId = it.featureId
                    }
                }
            }
        }

        // Listeners are set even on hidden buttons. Each one logs an event and hands the chosen
        // feature id to onCameraFeatureClicked.
        binding.streamingButton.setOnClickListener {
            activity.logEvent("tooltip_camera_widget", "tooltip_streaming_widget")
            onCameraFeatureClicked?.invoke(liveCameraId)
        }
        binding.snapshotButton.setOnClickListener {
            activity.logEvent("tooltip_camera_widget", "tooltip_snapshot_widget")
            onCameraFeatureClicked?.invoke(snapshotCameraId)
        }
        binding.playbackButton.setOnClickListener {
            activity.logEvent("tooltip_camera_widget", "tooltip_history_playback_widget")
            onCameraFeatureClicked?.invoke(4111)
        }
    }

    /**
     * Builds a Retrofit service from the stored base URL, user and project, then requests the
     * vehicle's live images. The request runs on the IO scheduler and its result is handled on the
     * main thread. There the first image, if any, is loaded into ivCameraImage with Glide.
     */
    private fun loadCameraThumbnail(vehicleInfo: VehicleInfo, binding: LayTooltipCameraInfoBinding) {
        val prefs = AppPreferences.getInstance(context)
        val mobileApiService = ApiClientProvider.provideRetrofit(
            prefs.baseUrl,
            prefs.userId,
            prefs.projectId
        ).create(MobileApiService::class.java)

        // When the gate is closed or the activity reports no connection, the progress bar and
        // image keep their current state.
        if (live2g4gRequestPending && activity.isInternetAvailable()) {
            binding.pbCameraMoreImages.visibility = View.VISIBLE
            val params = ApiClient.buildRequest(
                "user_id" to prefs.userId,
                "project_id" to prefs.projectId,
                "vehicle_id" to vehicleInfo.vehicleId,
                "imei_no" to vehicleInfo.imeiNo
            )
            mobileApiService.getLive2g4gImages(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<Live2g4gImageItem>>(activity) {
                    override fun onSuccess(response: ApiResponse<Live2g4gImageItem>) {
                        // Cleared on any successful response, even an empty one. No further
                        // request is made until live2g4gRequestPending is set back to true.
                        live2g4gRequestPending = false
                        // A null data or an empty image list hides the progress bar here, because
                        // the Glide listener below never runs in that case.
                        if (response.data?.images.isNullOrEmpty()) {
                            binding.pbCameraMoreImages.visibility = View.GONE
                        }

                        response.data?.let { data ->
                            if (data.images.size > 0) {
                                binding.ivCameraImage.visibility = View.VISIBLE
                                // The image URL is appended to the stored base URL, and only the
                                // first image in the list is loaded.
                                Glide.with(this@TooltipPanelController.context)
                                    .load(prefs.baseUrl + data.images[0].imageUrl)
                                    .centerCrop()
                                    .listener(object : RequestListener<Drawable> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Drawable>,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            binding.pbCameraMoreImages.visibility = View.GONE
                                            binding.ivCameraImage.visibility = View.GONE
                                            // Returning false lets Glide carry on with its normal
                                            // failure handling after the views are hidden.
                                            return false
                                        }

                                        override fun onResourceReady(
                                            resource: Drawable,
                                            model: Any,
                                            target: Target<Drawable>?,
                                            dataSource: DataSource,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            binding.pbCameraMoreImages.visibility = View.GONE
                                            // Returning false lets Glide set the drawable into the
                                            // target itself.
                                            return false
                                        }
                                    })
                                    .into(binding.ivCameraImage)
                            } else {
                                binding.ivCameraImage.visibility = View.GONE
                            }
                        }
                    }
                })
        }
    }

    /**
     * Sets the title from the category label and the text from the address key. With a null widget
     * list nothing changes, not even the title.
     */
    private fun bindAddressTooltip(data: WidgetTooltipData, binding: LayTooltipAddressBinding) {
        data.widgets?.let { widgets ->
            binding.title.text = data.label
            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "address" -> {
                        binding.address.text = widget.value
                    }
                }
            }
        }
    }

    /**
     * Finds the immobilize, door and boot widgets, then picks a panel layout from the total widget
     * count. A count of 2 shows the second and third panels, 3 shows all three, and any other
     * count shows only the first. Each widget found is bound to a panel and to its host callback.
     */
    private fun bindImmobilizePortsTooltip(
        data: WidgetTooltipData,
        binding: TooltipImmobilizeInfoBinding
    ) {
        data.widgets?.let { widgets ->
            var immobilizeWidget: Widgets? = null
            var doorWidget: Widgets? = null
            var bootWidget: Widgets? = null

            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "immobilize" -> {
                        immobilizeWidget = widget
                        onImmobilizeChanged?.invoke(widget)
                    }

                    "door" -> {
                        doorWidget = widget
                    }

                    "boot" -> {
                        bootWidget = widget
                    }
                }
            }
            var panelsVisibility = 0
            // The count covers all widgets in the category, not only the three recognised keys.
            when (widgets.size) {
                2 -> {
                    panelsVisibility = 1
                    binding.panelWidgetFirst.visibility = View.GONE
                    binding.panelWidgetSecond.visibility = View.VISIBLE
                    binding.panelWidgetThird.visibility = View.VISIBLE
                }
                3 -> {
                    panelsVisibility = 2
                    binding.panelWidgetFirst.visibility = View.VISIBLE
                    binding.panelWidgetSecond.visibility = View.VISIBLE
                    binding.panelWidgetThird.visibility = View.VISIBLE
                }
                else -> {
                    panelsVisibility = 0
                    binding.panelWidgetFirst.visibility = View.VISIBLE
                    binding.panelWidgetSecond.visibility = View.GONE
                    binding.panelWidgetThird.visibility = View.GONE
                }
            }

            // With one panel, every widget found is written to the first panel. When several are
            // present, the last one bound is shown, so boot wins over door and door wins over
            // immobilize.
            if (panelsVisibility == 0) {
                immobilizeWidget?.let { widget ->
                    bindPortStatus(
                        R.color.colorImmobilize,
                        R.drawable.ic_tooltip_immobilize,
                        widget.label,
                        widget.value,
                        binding
                    )
                    bindWidgetClick(widget, onImmobilizeClicked, binding)
                }

                doorWidget?.let { widget ->
                    bindPortStatus(R.color.colorDoor, R.drawable.ic_tooltip_door, widget.label, widget.value, binding)
                    bindWidgetClick(widget, onDoorClicked, binding)
                }

                bootWidget?.let { widget ->
                    bindPortStatus(R.color.colorBoot, R.drawable.ic_tooltip_boot, widget.label, widget.value, binding)
                    bindWidgetClick(widget, onBootClicked, binding)
                }
            } else if (panelsVisibility == 1) {
                // With two panels, widgets fill the second panel first and the third next, in the
                // order immobilize, door, boot. Example: door and boot put door on the second
                // panel and boot on the third. Immobilize and boot put immobilize on the second
                // and boot on the third.
                var isImmobilize = false
                immobilizeWidget?.let { widget ->
                    isImmobilize = true
                    bindSecondPortStatus(
                        R.color.colorImmobilize,
                        R.drawable.ic_tooltip_immobilize,
                        widget.label,
                        widget.value,
                        binding
                    )
                    bindSecondPortClick(widget, onImmobilizeClicked, binding)
                }

                var isDoor = false
                doorWidget?.let { widget ->
                    isDoor = true
                    // Door takes the third panel only when immobilize already holds the second.
                    if (isImmobilize) {
                        bindThirdPortStatus(
                            R.color.colorDoor,
                            R.drawable.ic_tooltip_door,
                            widget.label,
                            widget.value,
                            binding
                        )
                        bindThirdPortClick(widget, onDoorClicked, binding)
                    } else {
                        bindSecondPortStatus(
                            R.color.colorDoor,
                            R.drawable.ic_tooltip_door,
                            widget.label,
                            widget.value,
                            binding
                        )
                        bindSecondPortClick(widget, onDoorClicked, binding)
                    }
                }

                bootWidget?.let { widget ->
                    // The second panel is already taken when any earlier widget was bound
                    if (isImmobilize || isDoor) {
                        bindThirdPortStatus(
                            R.color.colorBoot,
                            R.drawable.ic_tooltip_boot,
                            widget.label,
                            widget.value,
                            binding
                        )
                        bindThirdPortClick(widget, onBootClicked, binding)
                    } else {
                        bindSecondPortStatus(
                            R.color.colorBoot,
                            R.drawable.ic_tooltip_boot,
                            widget.label,
                            widget.value,
                            binding
                        )
                        bindSecondPortClick(widget, onBootClicked, binding)
                    }
                }
            } else {
                // With three panels, each widget has a fixed place: immobilize first, door second,
                // boot third.
                immobilizeWidget?.let { widget ->
                    bindPortStatus(
                        R.color.colorImmobilize,
                        R.drawable.ic_tooltip_immobilize,
                        widget.label,
                        widget.value,
                        binding
                    )
                    bindWidgetClick(widget, onImmobilizeClicked, binding)
                }

                doorWidget?.let { widget ->
                    bindSecondPortStatus(
                        R.color.colorDoor,
                        R.drawable.ic_tooltip_door,
                        widget.label,
                        widget.value,
                        binding
                    )
                    bindSecondPortClick(widget, onDoorClicked, binding)
                }

                bootWidget?.let { widget ->
                    bindThirdPortStatus(
                        R.color.colorBoot,
                        R.drawable.ic_tooltip_boot,
                        widget.label,
                        widget.value,
                        binding
                    )
                    bindThirdPortClick(widget, onBootClicked, binding)
                }
            }
        }
    }

    /**
     * Sets the colour, icon, title, status text and check box of the first panel. The second and
     * third variants below differ only in which views they write.
     */
    private fun bindPortStatus(
        portColor: Int,
        portIcon: Int,
        portName: String,
        statusValue: String?,
        binding: TooltipImmobilizeInfoBinding
    ) {
        binding.panelWidgetFirst.setCardBackgroundColor(
            ContextCompat.getColor(
                context, portColor
            )
        )
        binding.ivFirstPortIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context, portIcon
            )
        )
        binding.tvFirstPortTitle.text = portName
        binding.tvFirstPortStatus.text = statusValue
        setPortStatusCheckBox(binding.cbFirstPortStatus, statusValue)
    }

    private fun bindSecondPortStatus(
        portColor: Int,
        portIcon: Int,
        portName: String,
        statusValue: String?,
        binding: TooltipImmobilizeInfoBinding
    ) {
        binding.panelWidgetSecond.setCardBackgroundColor(
            ContextCompat.getColor(
                context, portColor
            )
        )
        binding.ivSecondPortIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context, portIcon
            )
        )
        binding.tvSecondPortTitle.text = portName
        binding.tvSecondPortStatus.text = statusValue
        setPortStatusCheckBox(binding.cbSecondPortStatus, statusValue)
    }

    private fun bindThirdPortStatus(
        portColor: Int,
        portIcon: Int,
        portName: String,
        statusValue: String?,
        binding: TooltipImmobilizeInfoBinding
    ) {
        binding.panelWidgetThird.setCardBackgroundColor(
            ContextCompat.getColor(
                context, portColor
            )
        )
        binding.ivThirdPortIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context, portIcon
            )
        )
        binding.tvThirdPortTitle.text = portName
        binding.tvThirdPortStatus.text = statusValue
        setPortStatusCheckBox(binding.cbThirdPortStatus, statusValue)
    }

    /**
     * Shows the box and sets its checked state from the status, compared in lowercase with the
     * English locale so On and ON also match. off unchecks the box, on checks it, and na hides it.
     * Any other text leaves the box visible with its previous state. statusValue must not be null,
     * because the !! throws NullPointerException.
     */
    private fun setPortStatusCheckBox(
        portCheckBox: AppCompatCheckBox,
        statusValue: String?
    ) {
        portCheckBox.visibility = View.VISIBLE
        when (statusValue!!.lowercase(Locale.ENGLISH)) {
            "off" -> {
                portCheckBox.isChecked = false
            }

            "on" -> {
                portCheckBox.isChecked = true
            }

            "na" -> {
                portCheckBox.visibility = View.GONE
            }
        }
    }

    /**
     * Shows value and unit for the work_efficiency key. The progress comes from the unit text with
     * percent signs removed. toInt throws NumberFormatException if what remains is not an integer,
     * and nothing here catches it.
     */
    private fun bindEfficiencyTooltip(data: WidgetTooltipData, binding: LayTooltipEfficiencyBinding) {
        data.widgets?.let { widgets ->
            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "work_efficiency" -> {
                        binding.efficiencyValue.text = widget.value
                        binding.efficiencyUnit.text = widget.unit
                        binding.efficiencyProgress.progress = widget.unit.replace("%","").toInt()
                    }
                }
            }
        }
    }

    /**
     * Shows the value and unit separated by a space, so 45 and % give 45 %. The label comes from
     * the same widget.
     */
    private fun bindHumidityTooltip(data: WidgetTooltipData, binding: LayTooltipHumidityBinding) {
        data.widgets?.let { widgets ->
            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "humidity_level" -> {
                        binding.humidityLabel.text = widget.label
                        binding.humidityValue.text = "${widget.value} ${widget.unit}"
                    }
                }
            }
        }
    }

    /**
     * The callback arrives as a value, so a host callback assigned after binding is not seen until
     * the next update. A status of na, in any letter case, makes the click do nothing; any other
     * status forwards the widget.
     */
    private fun bindWidgetClick(
        widgets: Widgets,
        function: ((Widgets) -> Unit)?,
        binding: TooltipImmobilizeInfoBinding
    ) {
        binding.panelWidgetFirst.setOnClickListener {
            val statusValue = widgets.value.lowercase(Locale.ENGLISH)
            when (statusValue) {
                "na" -> {

                }

                else -> {
                    function?.invoke(widgets)
                }

            }

        }
    }

    private fun bindSecondPortClick(
        widgets: Widgets,
        function: ((Widgets) -> Unit)?,
        binding: TooltipImmobilizeInfoBinding
    ) {
        binding.panelWidgetSecond.setOnClickListener {
            // The status is read at click time from the widget captured at bind time, not from any
            // newer data.
            val statusValue = widgets.value
                .lowercase(Locale.ENGLISH)
            when (statusValue) {
                "na" -> {

                }
                else -> {
                    function?.invoke(widgets)
                }
            }
        }
    }

    private fun bindThirdPortClick(
        widgets: Widgets,
        function: ((Widgets) -> Unit)?,
        binding: TooltipImmobilizeInfoBinding
    ) {
        binding.panelWidgetThird.setOnClickListener {
            val statusValue = widgets.value
                .lowercase(Locale.ENGLISH)
            when (statusValue) {
                "na" -> {

                }
                else -> {
                    function?.invoke(widgets)
                }
            }
        }
    }

    /**
     * Sets the title and the expense_info amount, then rebinds the add button. The button opens
     * ExpenseDetailActivity marked as coming from the single-vehicle screen.
     */
    private fun bindExpenseTooltip(data: WidgetTooltipData, binding: LayTooltipExpenseBinding) {
        data.widgets?.let { widgets ->
            binding.title.text = data.label
            widgets.forEach { widget ->
                when (widget.keyItem) {
                    "expense_info" -> {
                        binding.amount.text = widget.value
                        binding.amountLabel.text = widget.label
                    }
                }
            }

            binding.addButton.setOnClickListener {
                activity.logEvent("tooltip", "tooltip_add_expense")
                val intent = Intent(context, ExpenseDetailActivity::class.java)
                intent.putExtra("isFromSingleVehicle",true)
                // selectedVehicleId is read from the companion at click time, so it is the vehicle
                // from the latest updateTooltip call.
                intent.putExtra("vehicleId",selectedVehicleId)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Orders sensors labelled health_monitor before the rest. The arguments are swapped in
     * compareValues so that true sorts first: when o1 is health_monitor and o2 is not, it compares
     * false with true and returns a negative value. sortWith is stable, so the other sensors keep
     * their order. Every element must be a SensorData, or the cast throws.
     */
    inner class SensorComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(
                (o2 as SensorData).label == "health_monitor",
                (o1 as SensorData).label == "health_monitor"
            )
        }
    }
}
