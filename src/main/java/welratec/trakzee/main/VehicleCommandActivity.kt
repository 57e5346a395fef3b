/*
 * Subclasses supply only the title, the two captions and the two command strings. onCreate reads
 * the vehicle from the intent, binds both buttons and observes TooltipViewModel's command result.
 * A click goes through send, which checks the connection, shows loading and calls
 * applyElockUnlockCommand. The observer hides the loading on Success or Error.
 */
package welratec.trakzee.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.dialogs.BaseActivity
import app.errors.ErrorHandler
import app.layout.binding.ActivityVehicleCommandBinding
import app.map.Resource
import com.welratec.trakzeelocal.R
import tooltip.TooltipViewModel

/**
 * Sends one of two commands to a vehicle's device (extras vehicleId, imeiNo, vehicleNumber) through
 * the vehicle command call of the single-vehicle screen, and reports the server's answer.
 */
abstract class VehicleCommandActivity :
    BaseActivity<ActivityVehicleCommandBinding>(ActivityVehicleCommandBinding::inflate) {

    abstract val titleRes: Int
    abstract val onLabelRes: Int
    abstract val offLabelRes: Int
    abstract val onCommand: String
    abstract val offCommand: String

    private lateinit var viewModel: TooltipViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(titleRes))
        // A missing vehicleId becomes 0.
        val vehicleId = intent.getIntExtra("vehicleId", 0)
        // Read untyped and turned into a string, so a numeric extra also works; empty when absent.
        val imeiNo = intent.extras?.get("imeiNo")?.toString().orEmpty()
        binding.tvVehicleNumber.text = intent.getStringExtra("vehicleNumber")
        binding.btnCommandOn.setText(onLabelRes)
        binding.btnCommandOff.setText(offLabelRes)
        viewModel = ViewModelProvider(this)[TooltipViewModel::class.java]
        viewModel.commandResultLiveData.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> showMessage(getString(R.string.command_added_successfully))
                is Resource.Error -> ErrorHandler.handle(result, this)
            }
        }
        binding.btnCommandOn.setOnClickListener { send(vehicleId, imeiNo, onCommand) }
        binding.btnCommandOff.setOnClickListener { send(vehicleId, imeiNo, offCommand) }
    }

    private fun send(vehicleId: Int, imeiNo: String, command: String) {
        // Without a connection no loading is shown and no request is made.
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        viewModel.applyElockUnlockCommand(vehicleId, imeiNo, command)
    }
}
