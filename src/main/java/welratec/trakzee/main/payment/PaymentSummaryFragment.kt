package welratec.trakzee.main.payment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.dialogs.BaseFragment
import app.layout.binding.FragmentPaymentSummaryBinding
import app.map.ResultState
import payment.PaymentViewModel
import welratec.trakzee.models.PaymentInfo
import welratec.trakzee.models.PaymentOverviewItem

/**
 * The payment graph's summary, where both forms' submit leads (PaymentDirections.toPaymentDetails,
 * PaymentPostPaidFragmentDirections.actionToPaymentSummary): the bill in the form's "paymentOverview", its gateway and
 * duration named from the payment info of the shared PaymentViewModel. It only shows the bill; nothing is paid here.
 */
class PaymentSummaryFragment :
    BaseFragment<FragmentPaymentSummaryBinding>(FragmentPaymentSummaryBinding::inflate) {

    override fun getScreenName(): String = "payment_summary"

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        val overview = requireArguments().getSerializable("paymentOverview") as PaymentOverviewItem
        val paymentViewModel = ViewModelProvider(requireActivity())[PaymentViewModel::class.java]
        val info = (paymentViewModel.paymentInfo.value as? ResultState.SuccessState<PaymentInfo>)?.data
        // A post-paid bill is the amount due, with no vehicles or duration chosen.
        binding.vehiclesField.isVisible = overview.vehicleId.isNotBlank()
        binding.durationField.isVisible = overview.vehicleId.isNotBlank()
        binding.vehiclesField.setValueText(overview.vehicleId.split(",").size.toString())
        binding.durationField.setValueText(info?.duration?.find { it.spinnerId == overview.durationId }?.spinnerText)
        binding.gatewayField.setValueText(info?.paymentType?.find { it.id.toString() == overview.paymentId }?.name)
        binding.amountField.setValueText("%.2f".format(overview.amount))
        binding.taxField.setValueText("%.2f".format(overview.totalTax))
        binding.totalField.setValueText("%.2f".format(overview.amount + overview.totalTax))
    }
}
