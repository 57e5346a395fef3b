/*
 * Lets the user change the account password through three masked fields and a save item in the
 * options menu. A checkbox switches all three fields between masked and plain text together. Save
 * first validates the input, then checks connectivity, then calls SettingViewModel.changePassword.
 * The observer reacts to the result: success clears the session and the Retrofit client and
 * restarts at LoginActivity, while an error shows the message. After handling a result it writes
 * null back to the LiveData.
 */
package welratec.trakzee.fragment.setting

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.activityViewModels
import app.api.ApiClientProvider
import app.dialogs.BaseFragment
import com.welratec.trakzeelocal.R
import app.map.Resource
import app.layout.binding.LayChangePasswordBinding
import welratec.trakzee.main.LoginActivity
import app.utils.AppUtils
import app.dashboard.SettingViewModel

class ChangePasswordFragment : BaseFragment<LayChangePasswordBinding>(LayChangePasswordBinding::inflate),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Activity-scoped, so passwordChangeResult outlives this fragment; that is why the observer
     * clears it after use.
     */
    private val viewModel by activityViewModels<SettingViewModel>()

    override fun getScreenName(): String = LayChangePasswordBinding::class.java.name

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {

        binding.edRetypePass.transformationMethod = PasswordTransformationMethod.getInstance()
        binding.edOldPass.transformationMethod = PasswordTransformationMethod.getInstance()
        binding.edNewPass.transformationMethod = PasswordTransformationMethod.getInstance()

        binding.cbShowPassword.setOnCheckedChangeListener(this)

        viewModel.passwordChangeResult.observe(viewLifecycleOwner){
            if (it == null) return@observe
            when(it){
                is Resource.Success -> {
                    hideLoading()
                    showMessage(getString(R.string.password_change_successfully))
                    // Session and client are cleared before LoginActivity starts, so the user has
                    // to sign in again with the new password.
                    session.clearSession()
                    ApiClientProvider.clearRetrofit()
                    requireActivity().finish()
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                }
                is Resource.Error -> {
                    hideLoading()
                    showMessage(it.message)
                }
                else -> {

                }
            }
            // Resetting here means a later view of this screen does not replay an old success and
            // log the user out again.
            viewModel.passwordChangeResult.value = null
        }
    }

    /**
     * The same transformation is applied to all three fields, so they are always masked or visible
     * together.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            binding.edRetypePass.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            binding.edOldPass.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            binding.edNewPass.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            binding.edRetypePass.transformationMethod =
                PasswordTransformationMethod.getInstance()
            binding.edOldPass.transformationMethod =
                PasswordTransformationMethod.getInstance()
            binding.edNewPass.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save_data,menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other menu item skips validation and goes straight to the superclass.
        if(item.itemId == R.id.menu_save){
            if(validateInputs()){
                if (isInternetAvailable()) {
                    viewModel.changePassword(
                        binding.edOldPass.text.toString(),
                        binding.edNewPass.text.toString()
                    )
                    // Loading appears only after the request is made; the observer hides it on
                    // both success and error.
                    showLoading()
                } else
                    showNoInternetDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks run in order and the first failure sets the message. The old password is trimmed
     * before the empty check, so a value of only spaces counts as empty. The new and retyped
     * values are not trimmed there, so "  " passes those checks. The match check then trims both,
     * so "abc " equals "abc". Example: "ab c" typed in both fields passes the match check and is
     * then rejected by the whitespace check.
     */
    private fun validateInputs(): Boolean {
        var errorMsg: Int? = null
        when {
            binding.edOldPass.text.toString().trim().isEmpty() -> {
                errorMsg = R.string.please_enter_old_password
            }
            binding.edNewPass.text.toString().isEmpty() -> {
                errorMsg = R.string.please_enter_new_password
            }
            binding.edRetypePass.text.toString().isEmpty() -> {
                errorMsg = R.string.please_retype_new_password
            }
            binding.edNewPass.text.toString().trim() !=
                binding.edRetypePass.text.toString().trim() -> {
                errorMsg = R.string.retype_password_doesn_match
            }
            AppUtils.hasWhiteSpace(binding.edNewPass) || AppUtils.hasWhiteSpace(
                binding.edRetypePass
            ) -> {
                errorMsg = R.string.space_not_allowed_in_password
            }
        }
        // A null message id means every check passed; otherwise the message is shown and false
        // stops the save.
        if (errorMsg == null) {
            return true
        } else {
            showMessage(getString(errorMsg))
        }
        return false
    }
}
