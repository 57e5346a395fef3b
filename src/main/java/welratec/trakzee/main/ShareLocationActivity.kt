/*
 * Lets the user pick a vehicle and a validity period, requests a location-sharing link through
 * MainViewModel, and hands a dated message with that link to the system share sheet. init builds
 * both pickers and registers the handler for shareResult. The send menu item checks the inputs and
 * calls sendShareRequest, and the answer arrives in handleShareResult. A successful answer stores
 * the link, builds shareMessage in showShareStatus and then clicks the share button in code, so
 * shareLocation opens the chooser. Because shareLink starts empty and is set only on success, the
 * share button does nothing useful before a link has been received.
 */
package welratec.trakzee.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.ViewModelProvider

import app.dialogs.BaseActivity
import app.dialogs.GeofenceDialog
import app.dialogs.SingleChoiceDialog
import app.map.Resource
import app.viewmodel.MainViewModel

import com.welratec.trakzeelocal.R

import app.utils.AppUtils
import app.listeners.GeofenceSelectListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import app.layout.binding.ActivityShareLocationBinding
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.ShareLocationItem
import welratec.trakzee.models.SpinnerItem

class ShareLocationActivity :
    BaseActivity<ActivityShareLocationBinding>(ActivityShareLocationBinding::inflate) {
    /**
     * Holds the validity options. Its selected item's spinnerId decides the request type, and the
     * item's id is also copied into the minutes field.
     */
    private var validityDialog: SingleChoiceDialog? = null
    private lateinit var vehicleDialog: GeofenceDialog
    private var vehicleId: Int = 0
    /**
     * "-1" means no vehicle is chosen, and the send action refuses to go on while it holds that
     * value. In trip mode it stays "-1" until the user picks something in vehicleDialog.
     */
    private var selectedVehicleId: String = "-1"
    private var email: String = ""
    private var mobileNumber: String = ""
    /**
     * Filled from the minutes field at send time. Because the validity picker writes each item's
     * id into that field, a fixed choice such as two hours gives "120".
     */
    private var validityMinutes: String = "-1"
    private lateinit var mainViewModel: MainViewModel
    private var menuSendItem: MenuItem? = null
    /**
     * Stays empty until a successful share response arrives, and shareLocation refuses to share
     * while it is empty.
     */
    private var shareLink: String = ""
    private var shareMessage: String = ""
    private var vehicleItems: ArrayList<SpinnerItem> = arrayListOf()
    private var validityItems: ArrayList<SpinnerItem> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_send, menu)
        menuSendItem = menu.findItem(R.id.menu_send)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_send) {
            // Email, mobile number and minutes are read fresh from the fields only after a vehicle
            // has been chosen.
            if (selectedVehicleId != "-1") {
                email = binding.etEmail.valueEditText?.text.toString().trim()
                binding.etExtraInput.valueEditText?.text.toString().trim()
                mobileNumber = binding.etMobileNumber.valueEditText?.text.toString().trim()
                validityMinutes = binding.etCustomMinutes.valueEditText?.text.toString().trim()
                // An empty minutes field is treated as zero, so the toInt check below never sees
                // an empty string.
                if (validityMinutes == "") {
                    validityMinutes = "0"
                }

                // Passes when a fixed option is chosen or the custom minutes are positive. If
                // custom is selected and the field is left at its preset "0", the user gets the
                // minutes warning. The || short-circuits, so toInt runs here only in the custom
                // case.
                if (validityDialog!!.getSelectedItem()?.spinnerId != "0" || validityMinutes.toInt() > 0) {
                    // Mobile number and email are both optional, and each is checked only when it
                    // has been filled in.
                    if (mobileNumber.isNotEmpty() && !AppUtils.isValidMobile(mobileNumber)) {
                        showMessage(getString(R.string.mobile_number_must_be_between_10_to_15))
                        return false
                    }
                    if (email.isNotEmpty() && !AppUtils.isValidEmail(email)) {
                        showMessage(getString(R.string.enter_valid_email))
                        return false
                    }
                    sendShareRequest()
                    // The detail panel is shown as soon as the request starts, before any response
                    // arrives.
                    binding.layoutShareDetail.visibility = View.VISIBLE
                } else {
                    showMessage(getString(R.string.please_enter_minutes_more_than_0))
                }
            } else {
                showMessage(getString(R.string.select_vehicle))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        intent?.let {
            // Outside trip mode the vehicle comes from the launching intent and is preselected. In
            // trip mode no vehicle is preselected, and the field shows a hint instead.
            if (!TripDataHolder.holder.isTripMode()) {
                vehicleId = it.getIntExtra("vehicleId", 0)
                selectedVehicleId = vehicleId.toString()
            } else {
                binding.tvVehicle.getValueTextView()?.hint = getString(R.string.select)
            }
            setToolbarTitle(getString(R.string.share_loaction))
            validityDialog =
                SingleChoiceDialog(this, R.style.FullScreenDialogFilter)
            vehicleDialog =
                GeofenceDialog(this, R.style.FullScreenDialogFilter)
            validityDialog?.setDialogTitle(getString(R.string.validity))
            validityItems = createValidityList()
            validityDialog?.setDialogTitle(getString(R.string.validity))
            // Index 2 is the 120-minute item, so a new screen defaults to two hours with "120"
            // already in the minutes field.
            validityItems[2].let {
                binding.tvValidity.getValueTextView()?.text = it.spinnerText
                binding.etCustomMinutes.setValueText(it.spinnerId)
                validityDialog?.setItems(validityItems, it.spinnerId)
            }
        }

        binding.tvValidity.setOnValueTextViewClick {
            validityDialog?.show()
        }

        // Every value posted to shareResult, success or error, goes to handleShareResult.
        mainViewModel.shareResult().observe(this) { result ->
            handleShareResult(result)
        }


        // Both branches skip vehicles whose status matches the tab_nodata text, compared ignoring
        // case. Outside trip mode, the launched vehicle is also moved to the front of the list.
        if (TripDataHolder.holder.isTripMode()) {

            VTSApplication.instance.vehicleLists[3]?.let { vehicleList ->
                for (vehicle in vehicleList) {
                    if (!vehicle.vehicleStatus.equals(
                            getString(R.string.tab_nodata),
                            true
                        )
                    )
                        vehicleItems.add(
                            SpinnerItem(
                                vehicle.vehicleId.toString(),
                                vehicle.vehicleNumber
                            )
                        )
                }
            }
        } else {
            VTSApplication.instance.vehicleLists[3]?.let { vehicleList ->
                for (vehicle in vehicleList) {
                    if (!vehicle.vehicleStatus.equals(
                            getString(R.string.tab_nodata),
                            true
                        )
                    ) {
                        if (vehicle.vehicleId == vehicleId) {
                            vehicleItems.add(
                                0,
                                SpinnerItem(
                                    vehicle.vehicleId.toString(),
                                    vehicle.vehicleNumber
                                )
                            )
                        } else {
                            vehicleItems.add(
                                SpinnerItem(
                                    vehicle.vehicleId.toString(),
                                    vehicle.vehicleNumber
                                )
                            )
                        }
                    }
                }
            }
        }

        // The dialog receives its items first and then its selection. In trip mode vehicleId is 0
        // and selectedVehicleId is "-1", so nothing starts selected.
        vehicleDialog.setItems(vehicleItems, vehicleId.toString())
        vehicleDialog.setSelectedId(selectedVehicleId)
        binding.tvVehicle.setValueText(vehicleDialog.getSelectedNames())

        binding.tvVehicle.setOnValueTextViewClick {
            vehicleDialog.show()
        }

        vehicleDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                selectedVehicleId = checkId
                binding.tvVehicle.setValueText(checkName)
            }
        })

        binding.btnShareLocation.setOnClickListener { shareLocation(it) }

        // Choosing a validity copies its id into the minutes field. Only the custom item (id "0")
        // leaves that field visible, so the user can replace the "0" with a real number of
        // minutes.
        validityDialog?.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.tvValidity.getValueTextView()?.text = checkName
                binding.etCustomMinutes.setValueText(checkId)
                if (checkId == "0") {
                    binding.etCustomMinutes.visibility = View.VISIBLE
                } else {
                    binding.etCustomMinutes.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Ids are minutes for fixed periods, "0" marks custom entry and "1" marks till-upcoming-stop.
     * The third value is the code sent with the request. The order matters because init preselects
     * index 2.
     */
    private fun createValidityList(): ArrayList<SpinnerItem> {
        val list = ArrayList<SpinnerItem>()
        list.add(SpinnerItem("0", getString(R.string.custom), "custom"))
        list.add(SpinnerItem("60", getString(R.string.onehour), "1 Hour"))
        list.add(SpinnerItem("120", getString(R.string.twohour), "2 Hours"))
        list.add(SpinnerItem("240", getString(R.string.fourhour), "4 Hours"))
        list.add(SpinnerItem("480", getString(R.string.eighthour), "8 Hours"))
        list.add(SpinnerItem("720", getString(R.string.twelvehour), "12 Hours"))
        list.add(SpinnerItem("1440", getString(R.string.oneday), "1 Day"))
        list.add(SpinnerItem("4320", getString(R.string.threeday), "3 Day"))
        list.add(SpinnerItem("10080", getString(R.string.oneWeek), "1 Week"))
        list.add(SpinnerItem("20160", getString(R.string.twoweeks), "2 Week"))
        list.add(SpinnerItem("1", getString(R.string.till_upcoming_stop), "next_stop"))
        return list
    }

    /**
     * Loading is hidden for every result, and any Resource state other than Success or Error is
     * ignored.
     */
    private fun handleShareResult(result: Resource<ShareLocationItem>) {
        hideLoading()
        when (result) {
            is Resource.Success -> {
                val smsStatus: String = result.data.smsStatus
                val emailStatus: String = result.data.emailStatus
                shareLink = result.data.link
                showShareStatus(smsStatus, emailStatus)

            }
            is Resource.Error -> {
                showMessage(result.message)
            }
            else -> {}
        }
    }

    private fun showShareStatus(smsStatus: String, emailStatus: String) {
        // A status of "--" is never shown. When both statuses differ from "--" they are shown
        // together; otherwise any status that differs from "--" is shown on its own.
        if (smsStatus != "--" && emailStatus != "--") {
            showMessage(smsStatus + "\n" + emailStatus)
        } else {
            if (smsStatus != "--") {
                showMessage(smsStatus)
            }
            if (emailStatus != "--") {
                showMessage(emailStatus)
            }
        }
        // The message stamps the current local time as day-month-year with 24-hour time, followed
        // by the link.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        val dateNTime = sdf.format(Date())
        shareMessage = getString(R.string.date) + " : " + dateNTime + "\nTrack your vehicle : " + shareLink
        binding.tvShareMessage.text = shareMessage
        // shareMessage must be set before this click, because shareLocation reads it to fill the
        // share intent.
        binding.btnShareLocation.performClick()
    }

    private fun sendShareRequest() {
        if (isInternetAvailable()) {
            showLoading()
            val selectedValue: String? = validityDialog?.getSelectedItem()?.spinnerId
            // Maps the selected validity id to a request type: custom, upcoming stop, or a fixed
            // period. For the upcoming-stop item, validityMinutes is 1.
            val type = when (selectedValue) {
                "0" -> 0 // custom
                "1" -> 1 // upcoming stop
                else -> 2 // fixed validity
            }

            // first throws if no validity item has the selected id, so the dialog's items must
            // come from validityItems.
            val selectedItemCode = validityItems.first { item ->
                item.spinnerId == validityDialog?.getSelectedItem()?.spinnerId
            }.code

            mainViewModel.requestShareLink(
                selectedVehicleId,
                mobileNumber,
                email,
                validityMinutes.toInt(),
                type,
                "",
                "",
                selectedItemCode
            )
        } else {
            showNoInternetDialog()
        }
    }

    private fun shareLocation(view: View) {
        if (view.id == R.id.btnShareLocation) {
            // Before any successful response the link is empty, so a tap only shows the
            // unavailable message.
            if (shareLink.equals("", true)) {
                showMessage(getString(R.string.location_not_available))
                return
            }
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            // If no app can handle the chooser, the exception is logged and nothing else happens.
            try {
                startActivity(Intent.createChooser(sendIntent, "Select an action"))
            } catch (e: ActivityNotFoundException) {

                e.printStackTrace()
            }
        }
    }

}
