package welratec.trakzee.main.payment

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import app.dialogs.BaseActivity
import app.dialogs.BaseFragment
import app.errors.ErrorHandler
import app.filter.PaymentFilterDialog
import app.layout.binding.FragmentPaymentHistoryBinding
import app.map.ResultState
import payment.PaymentViewModel

/**
 * Payment history: the payments of the invoice target (admin, reseller or company) applied in PaymentFilterDialog,
 * which opens with the screen and again from the filter button.
 */
class PaymentHistoryFragment :
    BaseFragment<FragmentPaymentHistoryBinding>(FragmentPaymentHistoryBinding::inflate) {

    override fun getScreenName(): String = "payment_history"

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        val paymentViewModel = ViewModelProvider(requireActivity())[PaymentViewModel::class.java]
        val filterDialog = PaymentFilterDialog(requireActivity() as BaseActivity<*>)
        // The filter has no dates: the whole history up to now.
        filterDialog.setResultCallback { target, admin, reseller, company ->
            paymentViewModel.fetchPaymentHistory(target!!, admin!!, reseller!!, company!!, 0, System.currentTimeMillis())
        }
        paymentViewModel.paymentHistory.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ResultState.SuccessState -> binding.historyList.adapter = ArrayAdapter(
                    requireContext(), android.R.layout.simple_list_item_1,
                    result.data.map { "${it.invoiceNo}  ${it.paymentDate}  ${it.billAmount}" }
                )
                is ResultState.ErrorState -> ErrorHandler.handle(result, requireActivity())
                else -> {}
            }
        }
        binding.filterButton.setOnClickListener { filterDialog.show() }
        filterDialog.show()
    }
}
