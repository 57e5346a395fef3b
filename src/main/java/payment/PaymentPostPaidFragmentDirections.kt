package payment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.PaymentOverviewItem

/**
 * The post-paid payment screen's action (as Navigation's Safe Args would generate it): to the
 * payment summary with what the form collected ("paymentOverview").
 */
class PaymentPostPaidFragmentDirections private constructor() {

    private class ActionToPaymentSummary(val paymentOverview: PaymentOverviewItem) : NavDirections {
        override fun getActionId(): Int = R.id.actionToPaymentSummary

        override fun getArguments(): Bundle = Bundle().apply {
            putSerializable("paymentOverview", paymentOverview)
        }
    }

    companion object {
        fun actionToPaymentSummary(paymentOverview: PaymentOverviewItem): NavDirections =
            ActionToPaymentSummary(paymentOverview)
    }
}
