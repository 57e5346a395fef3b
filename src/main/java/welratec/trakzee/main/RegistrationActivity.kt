/*
 * Collects account and vehicle fields on a registration form and validates them in onClick. It
 * then sends them, together with the SignUpItem and IMEI passed in the intent, to
 * addInventoryCompanyObject. The observer overrides onNext: it hides the loading indicator, calls
 * onSuccess when the response reports success, and otherwise turns the server's message code into
 * a user message. onSuccess closes this screen and opens either KYC verification in a fresh task
 * or the login screen, depending on the SignUpItem's KYC flag.
 */
package welratec.trakzee.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api.ApiResponse
import app.api.isSuccess
import app.dialogs.BaseActivity
import app.map.BaseObserver
import app.utils.AppUtils
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityRegistrationBinding
import welratec.trakzee.models.RegistrationItem
import welratec.trakzee.models.SignUpItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class RegistrationActivity : BaseActivity<ActivityRegistrationBinding>(ActivityRegistrationBinding::inflate),
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        val title = getString(R.string.registration)
        setToolbarTitle(title)

        binding.registerButton.setOnClickListener(this)
    }

    /**
     * Requires a SignUpItem under "signUpData". It also needs non-null field values, which onClick
     * checks for emptiness before calling here.
     */
    private fun submitRegistration() {

        //get Data from signUp Activity
        val item = intent.getSerializableExtra("signUpData") as SignUpItem

        // Without an "imeiNo" extra, 0 is sent.
        val imeiNo = intent.getLongExtra("imeiNo", 0)

        apiService
            .addInventoryCompanyObject(
                item.userId,
                imeiNo,
                item.adminEntityId,
                item.resellerEntityId,
                binding.objectName.valueText!!,
                binding.name.valueText!!,
                binding.userNameEmail.valueText!!,
                binding.password.valueText!!,
                binding.plateNumber.valueText!!,
                item.country,
                item.state,
                item.zoneName,
                item.simCard,
                item.gpsDeviceModelId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<RegistrationItem>>(this) {
                override fun onSuccess(respData: ApiResponse<RegistrationItem>) {
                    showMessage(getString(R.string.registration_success))
                    // finish only marks the activity as finishing, so the code below still runs
                    // and opens the next screen.
                    finish()

                    // check is KYC enable for user or not
                    if (item.isKycEnable) {

                        // This local val shadows the activity's own intent inside the branch.
                        val intent =
                            Intent(this@RegistrationActivity, KYCVerificationActivity::class.java)
                        intent.putExtra("vehicle_id", respData.data?.vehicleId)
                        intent.putExtra("userId", respData.data?.userId)
                        intent.putExtra("kycSkip", true)// for skip KYC
                        // NEW_TASK together with CLEAR_TASK drops the task's existing activities,
                        // so Back does not return to earlier screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    } else {
                        openActivity(LoginActivity::class.java)
                    }

                }

                // In this class, onSuccess is reached only from here, after the response's
                // isSuccess check.
                override fun onNext(respData: ApiResponse<RegistrationItem>) {
                    hideLoading()
                    if (respData.isSuccess) {
                        onSuccess(respData)
                    } else {
                        try {
                            // Codes are compared as strings. For example, "5" or any code not
                            // listed falls to the else branch and shows the message text itself.
                            when (respData.message) {
                                "1" -> {
                                    showDefaultErrorMessageDialog()
                                }
                                "2" -> {
                                    showMessage(getString(R.string.add_object_duplicate_imei))
                                }
                                "3" -> {
                                    showMessage(getString(R.string.add_object_duplicate_sim))
                                }
                                "4" -> {
                                    showMessage(getString(R.string.object_not_found_in_stystem))
                                    // Code "4" also closes the registration screen after the
                                    // message.
                                    finish()
                                }
                                "6" -> {
                                    showMessage(getString(R.string.duplicate_name))
                                }

                                "7" -> {
                                    showMessage(getString(R.string.duplicate_plat_number))
                                }
                                else -> {
                                    showMessage(respData.message)
                                }
                            }
                        } catch (exception: Exception) {
                            // Any exception raised while handling a code falls back to the generic
                            // server-error dialog.
                            showDefaultErrorMessageDialog()
                        }
                    }
                }
            })

    }

    private fun showDefaultErrorMessageDialog() {
        AppUtils.showInfoDialog(this, getString(R.string.oops_something_wrong_server))
    }

    override fun onClick(v: View?) {
        // Only the register button is handled; clicks from other views are ignored.
        when (v?.id) {
            R.id.registerButton -> {
                // Checks run in order, and only the first failing one shows its message. For
                // example, an empty name together with a bad email reports only the name.
                when {
                    binding.objectName.valueText!!.isEmpty() -> showMessage(getString(R.string.object_name_validation_message))
                    binding.name.valueText!!.isEmpty() -> showMessage(getString(R.string.name_validation_message))
                    binding.userNameEmail.valueText!!.isEmpty() -> showMessage(getString(R.string.user_name_email_validation_message))
                    // The email format is checked only after the field is known to be non-empty.
                    !AppUtils.isValidEmail(binding.userNameEmail.valueText!!) -> showMessage(getString(R.string.please_enter_valid_user_name_email_validation_message))
                    binding.password.valueText!!.isEmpty() -> showMessage(getString(R.string.password_validation_message))
                    binding.retypePassword.valueText!!.isEmpty() -> showMessage(getString(R.string.retype_password_validation_message))
                    // An exact string match, so case and spaces must agree.
                    binding.password.valueText.toString() != binding.retypePassword.valueText.toString() -> showMessage(
                        getString(R.string.password_retype_password_validation_message)
                    )
                    else -> {
                        // Connectivity is checked only after every field passes.
                        if (isInternetAvailable()) {
                            submitRegistration()
                        } else showNoInternetDialog()
                    }

                }
            }
        }
    }
}
