package welratec.trakzee.main

import android.os.Bundle
import android.view.View
import app.dialogs.BaseActivity
import app.layout.binding.ActivityKycVerificationBinding
import com.welratec.trakzeelocal.R

/**
 * Shown after a self registration when the user's account needs KYC: the documents of the new
 * object ("vehicle_id") are verified by the service provider. With "kycSkip" the user may go on to
 * log in meanwhile.
 */
class KYCVerificationActivity :
    BaseActivity<ActivityKycVerificationBinding>(ActivityKycVerificationBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.kyc_verification))
        binding.tvKycMessage.text = getString(R.string.kyc_pending_message)
        binding.btnSkip.visibility = if (intent.getBooleanExtra("kycSkip", false)) View.VISIBLE else View.GONE
        binding.btnSkip.setOnClickListener {
            openActivity(LoginActivity::class.java)
            finish()
        }
    }
}
