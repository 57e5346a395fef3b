package payment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.PaymentOverviewItem

/**
 * The payment graph's actions (as Navigation's Safe Args would generate them): to the vehicle
 * selection, and to the payment details with what the form collected ("paymentOverview").
 */
class PaymentDirections private constructor() {

    private class ToPaymentDetails(val paymentOverview: PaymentOverviewItem) : NavDirections {
        override fun getActionId(): Int = R.id.toPaymentDetails

        override fun getArguments(): Bundle = Bundle().apply {
            putSerializable("paymentOverview", paymentOverview)
        }
    }

    companion object {
        fun toVehicleSelect(): NavDirections = ActionOnlyNavDirections(R.id.toVehicleSelect)

        fun toPaymentDetails(paymentOverview: PaymentOverviewItem): NavDirections =
            ToPaymentDetails(paymentOverview)
    }
}
