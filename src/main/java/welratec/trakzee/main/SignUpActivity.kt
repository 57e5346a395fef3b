/*
 * Takes a device IMEI, either typed in or read from a barcode scan, checks it against the server's
 * inventory and, on success, opens RegistrationActivity with the IMEI and the returned sign-up
 * data. Clicks on back, scan and submit all go through onClick, and the scan result comes back
 * through scanLauncher, which writes it into the IMEI field. The text watcher keeps submit enabled
 * only while the field is not empty, and requestSignUp disables it while a request is running.
 */
package welratec.trakzee.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import app.api.ApiResponse
import app.api.isSuccess
import app.dialogs.BaseActivity
import app.map.BaseObserver

import com.google.zxing.integration.android.IntentIntegrator
import com.welratec.trakzeelocal.R

import app.layout.binding.ActivitySignUpBinding
import welratec.trakzee.models.SignUpItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class SignUpActivity : BaseActivity<ActivitySignUpBinding>(ActivitySignUpBinding::inflate),
    View.OnClickListener {

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires. parseActivityResult returns null for results that are not scans, and null
     * contents mean the scan was cancelled.
     */
    private val scanLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val barResult =
            IntentIntegrator.parseActivityResult(result.resultCode, result.data)
        if (barResult != null) {
            if (barResult.contents == null) {
                Toast.makeText(this, BARCODE_SCAN_CANCEL_MESSAGE, Toast.LENGTH_LONG).show()
            } else {
                binding.etIMEINumber.setText(barResult.contents.toString())
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.ivQrCode -> {
                val integrator = IntentIntegrator(this)
                integrator.setPrompt("Scan a barcode")
                integrator.setBeepEnabled(true)
                integrator.setBarcodeImageEnabled(true)
                integrator.setOrientationLocked(true)
                val scanIntent: Intent = integrator.createScanIntent()
                scanLauncher.launch(scanIntent)
            }

            R.id.btnSubmit -> {
                // The message starts as the empty-field one and switches to the invalid-number one
                // once text exists. The valid path returns early, so the message is shown only for
                // an empty field or when toLong fails, for example on "12a".
                var msg = R.string.error_imei
                if (binding.etIMEINumber.text.toString().isEmpty()) {
                } else {
                    msg = R.string.valid_imei_number
                    try {
                        val imeiNo = binding.etIMEINumber.text.toString().toLong()
                        if (isInternetAvailable()) {
                            requestSignUp(imeiNo)
                        } else {
                            showNoInternetDialog()
                        }
                        return
                    } catch (exception: Exception) {
                    }
                }
                showMessage(getString(msg))

            }
        }
    }

    private fun requestSignUp(imeiNo: Long) {
        showLoading()
        // Disabling submit blocks duplicate requests. doFinally turns it back on whether the call
        // completes, fails or is disposed.
        binding.btnSubmit.isEnabled = false
        apiService.checkInventoryIMEIAvailability(imeiNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { binding.btnSubmit.isEnabled = true }
            .subscribe(object : BaseObserver<ApiResponse<SignUpItem>>(this) {
                // A response that is not a success shows its message, and the user stays on this
                // screen.
                override fun onNext(response: ApiResponse<SignUpItem>) {
                    hideLoading()
                    if (response.isSuccess) {
                        onSuccess(response)
                    } else {
                        showMessage(response.message)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    binding.btnSubmit.isEnabled = true
                }

                // Passes the IMEI as a Long extra under "imeiNo" and the response data under
                // "signUpData".
                override fun onSuccess(response: ApiResponse<SignUpItem>) {
                    startActivity(
                        Intent(
                            this@SignUpActivity,
                            RegistrationActivity::class.java
                        ).putExtra(
                            "imeiNo",
                            imeiNo
                        ).putExtra("signUpData", response.data)
                    )
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.ivBack.setOnClickListener(this)
        binding.ivQrCode.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
        binding.etIMEINumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                binding.btnSubmit.isEnabled = editable.toString().isNotEmpty()
            }

        })
    }

    override fun onDestroy() {
        // Unregisters the scan launcher so its callback is not kept after the activity is
        // destroyed.
        scanLauncher.unregister()
        super.onDestroy()
    }

    companion object {
        private const val BARCODE_SCAN_CANCEL_MESSAGE = "Scan Cancelled"
    }

}
