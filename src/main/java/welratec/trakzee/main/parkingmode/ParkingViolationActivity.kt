/*
 * Shows an alarm screen over the lock screen for vehicles reported in a parking violation and lets
 * the user silence it, exit or jump to the map. The list starts from the vehicle in the launching
 * intent, and a local "parkingData" broadcast, received only between onStart and onStop, adds more
 * vehicles. refreshAdapter re-arms the toggle and restarts the alarm on each change. Exit or View
 * on map reports the listed vehicles to the server, clears the list and closes the screen. On a
 * successful report the reported IDs are also dropped from the session's stored parking IDs.
 */
package welratec.trakzee.main.parkingmode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.ParkingDetailAdapter
import app.api.ApiResponse
import app.api.isSuccess
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.map.ApiClient
import app.map.BaseObserver
import app.layout.binding.ActivityParkingViolationBinding
import welratec.trakzee.main.BottomNavigationActivity
import welratec.trakzee.models.ParkingDetailItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.gson.JsonObject

class ParkingViolationActivity :
    BaseActivity<ActivityParkingViolationBinding>(ActivityParkingViolationBinding::inflate),
    CompoundButton.OnCheckedChangeListener {

    private var adapter: ParkingDetailAdapter? = null
    private var parkingItems: ArrayList<ParkingDetailItem> = ArrayList()
    /**
     * Only ever set to true, so after the list first holds an item, every later refresh re-arms
     * the switch and restarts the alarm.
     */
    private var hasItems: Boolean = false

    /**
     * Adds a vehicle at most once, keyed by vehicleId, and skips ID 0. A repeat broadcast still
     * refreshes: with items [12], a broadcast for 12 adds nothing but restarts the alarm.
     */
    private val parkingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "parkingData") {
                val vehicleId = intent.getIntExtra("parking_vehicle_id", 0)
                val vehicleName = intent.getStringExtra("parking_vehicle_number") ?: ""
                val ids = parkingItems.map { it.vehicleId }
                if (!ids.contains(vehicleId) && vehicleId != 0) {
                    parkingItems.add(ParkingDetailItem(vehicleId, vehicleName))
                }
                if (adapter != null) {
                    adapter?.clearItems()
                    refreshAdapter()
                }
            }
        }
    }

    private fun init() {
        // Lets the window extend past the screen edges and system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        utility.prepareAlarmSound()
        // Replaces the list rather than clearing it, so the screen starts from only the intent's
        // vehicle.
        parkingItems = arrayListOf()
        adapter = ParkingDetailAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.toggleSwitch.setOnCheckedChangeListener(this)
        binding.btnExit.setOnClickListener { onButtonClick(it) }
        binding.btnViewOnMap.setOnClickListener { onButtonClick(it) }

        if (intent != null) {
            val vehicleId = intent.getIntExtra("parking_vehicle_id", 0)
            val vehicleName = intent.getStringExtra("parking_vehicle_number") ?: ""

            if (vehicleId != 0) {
                parkingItems.add(ParkingDetailItem(vehicleId, vehicleName))
            }
        }

        if (adapter != null) {
            adapter?.clearItems()
            refreshAdapter()
        }
    }

    /**
     * The switch is reset to off on each refresh, so a new vehicle reopens a silenced alarm.
     * Stopping before playing keeps only one alarm sound running.
     */
    private fun refreshAdapter() {
        if (parkingItems.size > 0) {
            hasItems = true
        }
        adapter?.setItems(parkingItems)
        if (hasItems) {
            binding.toggleSwitch.isEnabled = true //set enabled before unchecked
            binding.toggleSwitch.isChecked = false //reset to off position
            utility.stopAlarmSound()
            utility.playAlarmSound()
        }
    }

    private fun notifyViolations() {
        // Taken now: onButtonClick clears parkingItems before the answer comes.
        val ids = parkingItems.map { it.vehicleId }
        if (isInternetAvailable()) {
            // The vehicle list is serialized here, at call time, so the request still carries the
            // vehicles even though the caller clears parkingItems right after.
            apiService.setParking(
                ApiClient.buildRequest(
                    "fcm_key" to session.fcmToken,
                    "project_id" to "37",
                    "vehicle_data" to ApiClient.toJson(parkingItems)
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<JsonObject>>(this) {
                    override fun onSuccess(response: ApiResponse<JsonObject>) {
                        if (!response.isSuccess) {
                            showMessage(response.message)
                        } else {
                            // Keeps only the stored IDs not just reported: stored ["5","9"] with
                            // ids [9] leaves ["5"]. Each stored ID must parse as an integer, or
                            // toInt throws.
                            val list = arrayListOf<String>()
                            for (item in session.getParkingVehicleIds()) {
                                if (!ids.contains(item.toInt())) {
                                    list.add(item)
                                }
                            }
                            session.setParkingVehicleIds(list)
                        }
                    }
                })
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Exit and View on map both fall through to report, clear and finish; any other view returns
     * first.
     */
    private fun onButtonClick(view: View) {
        when (view.id) {
            R.id.btnExit -> {
                utility.stopAlarmSound()
            }
            R.id.btnViewOnMap -> {
                // Vehicle IDs go to the map screen as an int array under "violationObjectId".
                val array = parkingItems.map { it.vehicleId }.toIntArray()
                if (isInternetAvailable()) {
                    utility.stopAlarmSound()
                    startActivity(
                        Intent(this, BottomNavigationActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("isFromViolation", true)
                            .putExtra("violationObjectId", array)
                    )
                } else {
                    showNoInternetDialog()
                    // Offline, View on map neither reports nor closes, so the alarm keeps sounding
                    // and the list is kept.
                    return
                }
            }
            else -> return
        }
        // The report must come before the clear, because it reads parkingItems.
        notifyViolations()
        parkingItems.clear()
        finish()
    }

    /**
     * Turning the switch on disables it and silences the alarm. Turning it off, as refreshAdapter
     * does, takes no action here.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            binding.toggleSwitch.isEnabled = false
            utility.stopAlarmSound()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags keep the screen on and raise it over the lock screen, so the alarm is
        // visible on a locked device.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        utility.stopAlarmSound()
    }

    override fun onStart() {
        super.onStart()
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Broadcasts sent while
        // the screen is stopped are not received.
        registerReceiver(
            parkingReceiver,
            IntentFilter("parkingData"),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        super.onStop()
        // Matches the registration in onStart, so the receiver is registered only while the screen
        // is started.
        unregisterReceiver(parkingReceiver)
    }
}
