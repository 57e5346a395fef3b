/*
 * Runs the postpaid bill payment screen: it loads the bill's payment info through an
 * activity-scoped PaymentViewModel, shows the payer fields and bill amount, lets the user pick a
 * payment gateway, asks for a payment secret for that gateway, and on submit validates the inputs
 * and navigates to the payment summary. LiveData observers feed both the views and
 * paymentOverviewItem, which collects every value the summary needs. Choosing a gateway in the
 * drop-down writes durationId and rechargeFor, and their observers look up the gateway in the
 * loaded info and request the secret. Handling a selected gateway reads mPaymentInfo, so the info
 * must arrive first.
 */
package welratec.trakzee.main.payment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.dialogs.BaseFragment
import app.dialogs.DropDownDialog
import app.listeners.GeofenceSelectListener
import app.map.ResultState
import app.errors.ErrorHandler
import app.utils.ViewUtils
import com.google.gson.JsonObject
import com.welratec.trakzeelocal.R
import payment.PaymentPostPaidFragmentDirections
import payment.PaymentViewModel
import app.layout.binding.FragmentAddPaymentPostpaidBinding
import welratec.trakzee.models.PaymentInfo
import welratec.trakzee.models.PaymentOverviewItem
import welratec.trakzee.models.SpinnerItem

class AddPaymentPostPaidFragment :
    BaseFragment<FragmentAddPaymentPostpaidBinding>(FragmentAddPaymentPostpaidBinding::inflate) {

    private lateinit var mPaymentViewModel: PaymentViewModel
    private lateinit var mDropDownDialog: DropDownDialog
    private lateinit var mPaymentInfo: PaymentInfo
    /**
     * Built up step by step from the loaded info, the chosen gateway, the returned secret and the
     * typed fields, then passed whole as the navigation argument to the summary screen.
     */
    private var paymentOverviewItem = PaymentOverviewItem()
    override fun getScreenName(): String = "add_payment_postpaid"
    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.payment))
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The view model is scoped to the activity, so its values outlive this fragment's view;
        // this is why clearAndGoBack has to reset the selection itself.
        mPaymentViewModel = ViewModelProvider(requireActivity())[PaymentViewModel::class.java]
        mDropDownDialog = DropDownDialog(requireActivity(), R.style.FullScreenDialogFilter)
        mPaymentViewModel.paymentSecret.observe(viewLifecycleOwner) { resultState ->
            handleSecretKeyResult(resultState)
        }
        mPaymentViewModel.paymentInfo.observe(viewLifecycleOwner) { resultState ->
            handlePaymentInfoResult(resultState)
        }
        // durationId carries the id of the gateway picked in the drop-down (set in onSelect
        // below), not a duration.
        mPaymentViewModel.durationId.observe(viewLifecycleOwner) { resultState ->
            handlePaymentIdSelected(resultState)
        }

        mPaymentViewModel.rechargeFor.observe(viewLifecycleOwner) { resultState ->
            setPaymentTypeText(resultState)
        }
        binding.paymentTypeView.setOnValueTextViewClick {
            showPaymentTypeDialog()
        }
        // vehicleName, companyName and payerName are written back by saveInputFields, so these
        // observers refill the mobile, name and email fields when the view is recreated; empty
        // values are ignored so they never blank a field.
        mPaymentViewModel.vehicleName.observe(viewLifecycleOwner) { resultState ->
            setMobileText(resultState)
        }
        mPaymentViewModel.companyName.observe(viewLifecycleOwner) { resultState ->
            setNameText(resultState)
        }
        mPaymentViewModel.payerName.observe(viewLifecycleOwner) { resultState ->
            setEmailText(resultState)
        }
        binding.submitButton.setOnClickListener {
            onSubmitClicked()
        }
        mDropDownDialog.setSelectListener(object : GeofenceSelectListener {
            override fun onSelect(checkId: String, checkName: String) {
                // Only the gateway with id "9" can be chosen here
                if (checkId == "9") {
                    mPaymentViewModel.durationId.value = checkId.toInt()
                    mPaymentViewModel.rechargeFor.value = checkName
                } else {
                    showMessage(getString(R.string.payment_gateway_validation))
                }
            }
        })
        // The view model reports loading, success or error through paymentInfo, and
        // handlePaymentInfoResult reacts to each.
        mPaymentViewModel.fetchPaymentInfo()

    }

    private fun setNameText(resultState: String) {
        if (resultState.isNotEmpty()) {
            binding.nameView.setValueText(resultState)
        }
    }

    private fun setEmailText(resultState: String) {
        if (resultState.isNotEmpty()) {
            binding.emailView.setValueText(resultState)
        }
    }

    private fun setMobileText(resultState: String) {
        if (resultState.isNotEmpty()) {
            binding.mobileView.setValueText(resultState)
        }
    }

    private fun handlePaymentIdSelected(resultState: Int?) {
        resultState?.let {
            paymentOverviewItem.paymentId = it.toString()
            // Matches the gateway by id as a string, e.g. selected 9 gives paymentId "9" and finds
            // the paymentType entry with id 9; the !! throws if no entry matches.
            val getValue = mPaymentInfo.paymentType.firstOrNull {
                it.id.toString() == paymentOverviewItem.paymentId
            }!!
            // A missing "public_key" entry gives null, which the string template turns into the
            // text "null".
            paymentOverviewItem.paymentKey = "${getValue.gatewayDetails["public_key"]}"
            if (paymentOverviewItem.paymentId.isNotEmpty()) {
                showLoader()
                // The secret for this bill amount and gateway comes back through paymentSecret
                // into handleSecretKeyResult.
                mPaymentViewModel.fetchPaymentSecret(mPaymentInfo.billAmount, it.toString())
            }
        }

    }

    private fun setPaymentTypeText(resultState: String?) {
        resultState?.let {
            binding.paymentTypeView.setValueText(it)
        }

    }

    /**
     * A success without "secret_key" returns early and leaves stripeSecret as it was; submit does
     * not wait for the secret.
     */
    private fun handleSecretKeyResult(resultState: ResultState<*>?) {
        hideLoader()
        when (resultState) {
            is ResultState.SuccessState -> {
                val data = resultState.data as JsonObject
                if (!data.has("secret_key")) {
                    return
                }
                val secretKey =
                    data.get("secret_key").asString
                paymentOverviewItem.stripeSecret = secretKey
            }

            is ResultState.ErrorState -> {
                ErrorHandler.handle(resultState, requireActivity())
                return
            }

            null -> return

            else -> {
            }
        }
        hideLoader()
    }

    private fun populateFields() {
        // Guard needed because this can be called before any payment info has arrived.
        if (::mPaymentInfo.isInitialized) {
            binding.nameView.setValueText(mPaymentInfo.name)
            binding.emailView.setValueText(mPaymentInfo.email)
            binding.mobileView.setValueText(mPaymentInfo.mobileNo)
            binding.billAmountView.setValueText(mPaymentInfo.billAmount.toString())
        }
    }

    private fun handlePaymentInfoResult(resultState: ResultState<*>?) {
        when (resultState) {
            is ResultState.SuccessState -> {
                hideLoader()
                mPaymentInfo = resultState.data as PaymentInfo
                paymentOverviewItem.billingHistoryId = mPaymentInfo.billingHistoryId
                paymentOverviewItem.amount = mPaymentInfo.amount
                paymentOverviewItem.totalTax = mPaymentInfo.totalTax
                // The submit check on billAmount uses this copy of amount, while the bill amount
                // shown on screen comes from mPaymentInfo.billAmount.
                paymentOverviewItem.billAmount = mPaymentInfo.amount
                populateFields()
            }

            is ResultState.ErrorState -> {
                hideLoader()
                ErrorHandler.handle(resultState, requireActivity())
            }

            is ResultState.LoadingState -> {
                showLoader()
            }

            else -> {
            }
        }
    }

    private fun onSubmitClicked() {
        saveInputFields()
        // Checks run in this order and the first failure picks the message; -1 means all passed.
        // Example: name filled and email "abc" gives the valid-email message even if mobile is
        // empty. Mobile emptiness is checked before the amount, mobile format after it.
        @StringRes var message =
            if (binding.nameView.valueText.isNullOrEmpty()) R.string.add_payment_name_validation_message
            else if (binding.emailView.valueText.isNullOrEmpty()) R.string.add_payment_email_validation_message
            else if (!ViewUtils.isValidEmail(binding.emailView.valueText.toString())) R.string.add_payment_valid_email_validation_message
            else if (binding.mobileView.valueText.isNullOrEmpty()) R.string.add_payment_mobile_validation_message
            else if (paymentOverviewItem.billAmount <= 0.0) R.string.add_payment_billing_amount
            else if (!ViewUtils.isValidMobile(binding.mobileView.valueText.toString())) R.string.add_valid_payment_mobile_validation_message
            else -1
        // Android resource ids are positive, so any real message id is above 0 while the pass
        // value -1 is not.
        if (message > 0) {
            showMessage(getString(message))
        } else {
            // Only a chosen gateway is required to continue; the payment secret may still be
            // unset.
            if (!paymentOverviewItem.paymentId.isBlank()) {
                val action =
                    PaymentPostPaidFragmentDirections.actionToPaymentSummary(paymentOverviewItem)
                NavHostFragment.findNavController(this).navigate(action)
            } else {
                message = R.string.add_payment_gateway
                showMessage(getString(message))
            }
        }
    }

    /**
     * Copies each non-null field into the overview item and mirrors it into the view model, which
     * restores the views through the observers set up in onViewReady.
     */
    private fun saveInputFields() {
        binding.nameView.valueText?.let {
            try {
                paymentOverviewItem.name = it
                mPaymentViewModel.companyName.value = it
            } catch (e: Exception) {
                paymentOverviewItem.name = ""
                e.printStackTrace()
            }
        }
        binding.emailView.valueText?.let {
            try {
                paymentOverviewItem.email = it
                mPaymentViewModel.payerName.value = it
            } catch (e: Exception) {
                paymentOverviewItem.email = ""
                e.printStackTrace()
            }
        }
        binding.mobileView.valueText?.let {
            try {
                paymentOverviewItem.mobileNo = it
                mPaymentViewModel.vehicleName.value = it
            } catch (e: Exception) {
                paymentOverviewItem.mobileNo = ""
                e.printStackTrace()
            }
        }

    }


    /**
     * Returns true for every item, so this fragment consumes all menu selections, not only home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                clearAndGoBack()
                return true
            }
        }
        return true
    }

    /**
     * Clears the gateway selection and payment state in the shared view model so the next visit
     * starts without a chosen gateway.
     */
    fun clearAndGoBack() {
        mPaymentViewModel.durationId.value = null
        mPaymentViewModel.rechargeFor.value = null
        mPaymentViewModel.paymentState.value = null
        requireActivity().onBackPressed()
    }

    /**
     * Lists every gateway from the loaded info; the current selection is passed as a string, which
     * is "null" when nothing is chosen yet.
     */
    private fun showPaymentTypeDialog() {
        mDropDownDialog.setTitle(getString(R.string.payment_type))
        if (::mPaymentInfo.isInitialized) {
            val listTempTransactionName = java.util.ArrayList<SpinnerItem>()
            mPaymentInfo.paymentType.forEach {
                listTempTransactionName.add(
                    SpinnerItem(it.id.toString(), it.name)
                )
            }
            mDropDownDialog.setItems(listTempTransactionName, mPaymentViewModel.durationId.value.toString())
            mDropDownDialog.show()
        } else {
            // Shown when the payment info has not been loaded yet.
            showMessage(getString(R.string.oops_something_wrong))
        }


    }
}
