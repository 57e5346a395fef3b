/*
 * Collects a prepaid payment order as a cascade: admin, then reseller, then company, then payment
 * method, duration, vehicles and contact details. All of it gathers into one PaymentOverviewItem,
 * which a valid submit hands to the payment-details destination. Data flows through the
 * activity-scoped PaymentViewModel: fetchAdminData leads to onAdminListChanged, which picks the
 * first admin and fetches resellers. onResellerListResult then fetches companies, and
 * onCompanyListResult fetches payment info and vehicles. One DropDownDialog serves every picker,
 * and its single listener branches on pickerType, so pickerType must be set before each show. Form
 * text and picks are mirrored into view-model LiveData so they come back when the view is rebuilt.
 */
package welratec.trakzee.main.payment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.dialogs.BaseFragment
import app.dialogs.DropDownDialog
import app.listeners.GeofenceSelectListener
import app.map.ResultState
import app.errors.ErrorHandler
import app.utils.ViewUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welratec.trakzeelocal.R
import payment.PaymentDirections
import payment.PaymentViewModel
import app.layout.binding.FragmentAddPaymentPrepaidBinding
import welratec.trakzee.models.AdminItem
import welratec.trakzee.models.CompanyDataItem
import welratec.trakzee.models.PaymentBillingAmount
import welratec.trakzee.models.PaymentInfo
import welratec.trakzee.models.PaymentOverviewItem
import welratec.trakzee.models.PaymentVehicleSelect
import welratec.trakzee.models.ResellerItem
import welratec.trakzee.models.SpinnerItem

/**
 * Screen for adding a prepaid payment; the generated binding inflate function is passed to
 * BaseFragment, and all view access here goes through binding.
 */
class AddPaymentPrepaidFragment : BaseFragment<FragmentAddPaymentPrepaidBinding>(
    FragmentAddPaymentPrepaidBinding::inflate
) {
    override fun getScreenName(): String = "add_payment_prepaid"
    /**
     * Obtained with the activity as owner in initView, so its LiveData values outlive this
     * fragment's view, for example across the trip to vehicle selection and back; closeScreen
     * clears most of them on leaving.
     */
    private lateinit var paymentViewModel: PaymentViewModel
    /**
     * A single dialog reused for every picker, with one select listener installed in initView.
     */
    private lateinit var dropDownDialog: DropDownDialog
    /**
     * Assigned only in onPaymentInfoResult on success; the click handlers and fillSavedInfo test
     * isInitialized before reading it.
     */
    private lateinit var paymentInfo: PaymentInfo
    /**
     * Accumulates every selection, form value and bill figure; it is the argument passed to
     * PaymentDirections.toPaymentDetails when submit passes all checks.
     */
    private var paymentOverview = PaymentOverviewItem()
    /**
     * Payment method id as text, set in onPaymentTypeSelected; while it is empty, the vehicle and
     * duration pickers only show the gateway-select toast.
     */
    private var paymentId = ""
    /**
     * Spinner rows built from the latest list results; each is rebuilt by its own result handler
     * and cleared when a level above returns nothing.
     */
    private var adminList = ArrayList<SpinnerItem>()
    private var resellerList = ArrayList<SpinnerItem>()
    private var companyList = ArrayList<SpinnerItem>()
    /**
     * Ids of the current selections; the picker listener compares against them ignoring case, so
     * picking the same row again triggers no refetch.
     */
    private var adminId = ""
    private var resellerId = ""
    private var companyId = ""
    // Open dropdown: 0 admin, 1 reseller, 3 company, 4 payment method, 5 duration
    private var pickerType = -1

    /**
     * Clears the shared selection and form LiveData before going back, so a later visit does not
     * get these values replayed through the observers in initView. The spinner items and list
     * results in the view model are not cleared here.
     */
    fun closeScreen() {
        paymentViewModel.durationId.value = null
        paymentViewModel.rechargeFor.value = null
        paymentViewModel.resellerEntityId.value = null
        paymentViewModel.adminEntityId.value = null
        paymentViewModel.companyId.value = null
        paymentViewModel.paymentSecretResult.value = null
        paymentViewModel.paymentVehicleSelect.value = null
        paymentViewModel.vehicleName.value = null
        paymentViewModel.companyName.value = null
        paymentViewModel.payerName.value = null
        requireActivity().onBackPressed()
    }

    /**
     * Sets up the view model, dialog, observers and click handlers, then starts the admin fetch.
     * Observers use viewLifecycleOwner, so they detach with the view and are registered again for
     * each new view.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        // Pans the window instead of resizing it when the keyboard opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setToolbarTitle(getString(R.string.payment))
        // Using requireActivity() as the owner makes this the same instance that other fragments
        // of the activity get.
        paymentViewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
        dropDownDialog = DropDownDialog(requireActivity(), R.style.FullScreenDialogFilter)
        // Hide the selectors that do not apply to the user type
        when (prefs.getUserType()) {
            // There is no else branch: other user types keep all three selectors, and
            // onSubmitClicked validates only the selectors that are still visible.
            2 -> binding.adminField.visibility = View.GONE

            3 -> {
                binding.adminField.visibility = View.GONE
                binding.resellerField.visibility = View.GONE
            }

            4 -> {
                binding.adminField.visibility = View.GONE
                binding.resellerField.visibility = View.GONE
                binding.companyField.visibility = View.GONE
            }

            5 -> {
                binding.adminField.visibility = View.GONE
                binding.resellerField.visibility = View.GONE
            }
        }
        // LiveData hands its latest value to each newly active observer, so these registrations
        // replay earlier selections and text whenever the view is rebuilt.
        paymentViewModel.companyList.observe(viewLifecycleOwner, Observer(::onCompanyListResult))
        paymentViewModel.resellerList.observe(viewLifecycleOwner, Observer(::onResellerListResult))
        paymentViewModel.adminList.observe(viewLifecycleOwner, Observer(::onAdminListChanged))
        paymentViewModel.adminSpinner.observe(viewLifecycleOwner, Observer(::onAdminItemChanged))
        paymentViewModel.resellerSpinner.observe(viewLifecycleOwner, Observer(::onResellerItemChanged))
        paymentViewModel.companySpinner.observe(viewLifecycleOwner, Observer(::onCompanyItemChanged))
        paymentViewModel.paymentInfo.observe(viewLifecycleOwner, Observer(::onPaymentInfoResult))
        // Form text round-trips through these: saveFormInputs writes the mobile number into
        // vehicleName, the name into companyName and the email into payerName, and these observers
        // put them back into the fields.
        paymentViewModel.vehicleName.observe(viewLifecycleOwner, Observer(::onMobileChanged))
        paymentViewModel.companyName.observe(viewLifecycleOwner, Observer(::onNameChanged))
        paymentViewModel.payerName.observe(viewLifecycleOwner, Observer(::onEmailChanged))
        // durationId receives the payment method id from picker 4 and feeds onPaymentTypeSelected;
        // paymentTypeId receives the duration id from picker 5 and feeds onDurationSelected.
        paymentViewModel.durationId.observe(viewLifecycleOwner, Observer(::onPaymentTypeSelected))
        paymentViewModel.paymentTypeId.observe(viewLifecycleOwner, Observer(::onDurationSelected))
        // rechargeFor holds the chosen payment method's name, which is shown in the payment method
        // field.
        paymentViewModel.rechargeFor.observe(viewLifecycleOwner, Observer(::onVehicleCountChanged))
        paymentViewModel.paymentVehicleSelect.observe(viewLifecycleOwner, Observer(::onVehicleSelected))
        paymentViewModel.billingAmount.observe(viewLifecycleOwner, Observer(::onBillingResult))
        // Builds the method rows from paymentInfo.paymentType, with each id converted to text.
        // toString on a null Int? gives the text "null", so the selected id passed here is never
        // null and the dialog always opens.
        binding.paymentMethodField.setOnValueTextViewClick {
            val list = ArrayList<SpinnerItem>()
            if (::paymentInfo.isInitialized) {
                paymentInfo.paymentType.forEach { paymentType ->
                    list.add(SpinnerItem(paymentType.id.toString(), paymentType.name))
                }
                pickerType = 4
                showDropDownDialog(
                    list,
                    paymentViewModel.durationId.value.toString(),
                    getString(R.string.payment_method)
                )
            } else {
                showToast(getString(R.string.oops_something_wrong))
            }
        }

        // Needs a payment method first; the form is saved into the overview and view model before
        // navigating, so the typed text returns with the view.
        binding.vehicleCountField.setOnValueTextViewClick {
            if (paymentId.isNotEmpty()) {
                saveFormInputs()
                val action =
                    PaymentDirections.toVehicleSelect()
                NavHostFragment.findNavController(this).navigate(action)
            } else {
                showToast(getString(R.string.payment_gateway_select_message))
            }
        }

        // The duration picker needs both a chosen method and loaded payment info; the current pick
        // is taken from paymentOverview.durationId.
        binding.durationField.setOnValueTextViewClick {
            if (paymentId.isNotEmpty()) {
                if (::paymentInfo.isInitialized) {
                    pickerType = 5
                    showDropDownDialog(
                        paymentInfo.duration,
                        paymentOverview.durationId,
                        getString(R.string.duration_type)
                    )
                } else {
                    showToast(getString(R.string.oops_something_wrong))
                }
            } else {
                showToast(getString(R.string.payment_gateway_select_message))
            }
        }

        binding.submitButton.setOnClickListener(::onSubmitClicked)

        // Shared listener for all pickers; pickerType, set just before each dialog opens, selects
        // the branch that handles the picked row.
        dropDownDialog.setOnSelectListener(object : GeofenceSelectListener {
            override fun onSelect(checkId: String, checkName: String) {
                when (pickerType) {
                    0 -> {
                        // Only a different admin restarts the chain: setAdminSelection records it
                        // and fetchResellerData begins the reseller, company and payment-info
                        // cascade. The field text is updated either way.
                        if (!adminId.equals(checkId, ignoreCase = true)) {
                            adminId = checkId
                            setAdminSelection(checkId, checkName)
                            paymentViewModel.fetchResellerData(adminId)
                        }
                        binding.adminField.setValueText(checkName)
                    }
                    1 -> {
                        // A different reseller records the choice and fetches its companies, whose
                        // handler then auto-selects the first company.
                        if (!resellerId.equals(checkId, ignoreCase = true)) {
                            resellerId = checkId
                            setResellerSelection(checkId, checkName)
                            paymentViewModel.fetchCompanyData(resellerId)
                        }
                        binding.resellerField.setValueText(checkName)
                    }
                    3 -> {
                        // A new company first runs setCompanySelection, which clears the method,
                        // duration, vehicles and bill. Payment info and vehicles are then fetched
                        // for the full admin, reseller and company triple.
                        if (!companyId.equals(checkId, ignoreCase = true)) {
                            companyId = checkId
                            setCompanySelection(checkId, checkName)
                            paymentViewModel.fetchPaymentInfo(
                                adminId,
                                resellerId,
                                companyId
                            )
                            paymentViewModel.fetchPaymentVehicle(adminId,
                                resellerId,
                                companyId)
                        }
                        binding.companyField.setValueText(checkName)
                    }
                    4 -> {
                        // Only the id "9" is accepted. It stores the id in durationId, which
                        // onPaymentTypeSelected reads, and the name in rechargeFor, which is shown
                        // in the method field. Any other id keeps the previous method and shows
                        // the gateway validation toast.
                        if (checkId == "9") {
                            paymentViewModel.durationId.value = checkId.toInt()
                            paymentViewModel.rechargeFor.value = checkName
                        } else {
                            showToast(getString(R.string.payment_gateway_validation))
                        }
                    }
                    // The duration id goes into paymentTypeId, which onDurationSelected turns into
                    // the duration of the vehicle selection; toInt needs the id to be numeric.
                    5 -> paymentViewModel.paymentTypeId.value =
                        checkId.toInt()
                }
            }
        })

        // pickerType must be set before showing, because the listener reads it only when a row is
        // picked.
        binding.adminField.setOnValueTextViewClick {
            pickerType = 0
            showDropDownDialog(adminList, adminId, getString(R.string.admin))
        }

        binding.resellerField.setOnValueTextViewClick {
            pickerType = 1
            showDropDownDialog(resellerList, resellerId, getString(R.string.reseller))
        }

        binding.companyField.setOnValueTextViewClick {
            pickerType = 3
            showDropDownDialog(companyList, companyId, getString(R.string.company))
        }
        // The admins start the chain admin, reseller, company, then payment info and vehicles.
        if (adminList.isEmpty()) paymentViewModel.fetchAdminData()
    }

    /**
     * The toolbar home arrow goes through closeScreen so the shared state is reset; the method
     * reports every item as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                closeScreen()
            }
        }
        return true
    }

    /**
     * A null selectedId skips showing the dialog, though its title is still set. Otherwise the
     * list is loaded with that id marked and the dialog is shown.
     */
    private fun showDropDownDialog(
        list: ArrayList<SpinnerItem>,
        selectedId: String?,
        title: String
    ) {
        dropDownDialog.setTitle(title)
        selectedId?.let {
            dropDownDialog.setData(list, it)
            dropDownDialog.show()
        }
    }

    /**
     * Acts only while adminList is empty, so later emissions, such as the replay when the view is
     * rebuilt, keep the current admin choice. Entries without an id or a name are dropped, the
     * first remaining admin is auto-selected and its resellers are fetched. hideLoading runs for
     * every emission, and LoadingState shows the indicator again.
     */
    private fun onAdminListChanged(result: ResultState<ArrayList<AdminItem>>?) {
        hideLoading()
        if (result != null) {
            if (adminList.isEmpty()) {
                when (result) {
                    is ResultState.SuccessState -> {
                        adminList.clear()
                        // Reseller and company ids are reset so the cascade below starts from
                        // nothing.
                        resellerId = ""
                        companyId = ""
                        // For example, items with id "7" and name "North", and with id null and
                        // name "South", yield one row, "7"/"North", which then becomes the
                        // automatic selection.
                        result.data.forEachIndexed { _, adminItem ->
                            adminItem.adminId?.let { adminId ->
                                adminItem.adminName?.let { adminName ->
                                    adminList.add(
                                        SpinnerItem(
                                            adminId,
                                            adminName
                                        )
                                    )
                                }
                            }
                        }
                        if (adminList.isNotEmpty()) {
                            adminId = adminList[0].spinnerId
                            binding.adminField.setValueText(adminList[0].spinnerText)
                            setAdminSelection(adminList[0].spinnerId, adminList[0].spinnerText)
                            paymentViewModel.fetchResellerData(adminId)
                        } else {
                            resellerList.clear()
                            companyList.clear()
                            binding.adminField.setValueText(getString(R.string.no_record_found))
                            binding.resellerField.setValueText(getString(R.string.no_record_found))
                            binding.companyField.setValueText(getString(R.string.no_record_found))
                        }
                    }
                    is ResultState.ErrorState -> {
                        hideLoading()
                        ErrorHandler.handle(result, requireActivity())
                    }
                    is ResultState.LoadingState -> showLoading()
                }
            }
        }
    }

    /**
     * The spinner LiveData are set by the set*Selection helpers; these observers restore each
     * field's text when the view is rebuilt.
     */
    private fun onAdminItemChanged(item: SpinnerItem?) {
        item?.let {
            binding.adminField.setValueText(it.spinnerText)
        }
    }

    private fun onResellerItemChanged(item: SpinnerItem?) {
        item?.let {
            binding.resellerField.setValueText(it.spinnerText)
        }
    }

    private fun onCompanyItemChanged(item: SpinnerItem?) {
        item?.let {
            binding.companyField.setValueText(it.spinnerText)
        }
    }

    /**
     * Rebuilds companyList from every item as it comes and auto-selects the first company.
     * setCompanySelection runs before the payment info and vehicle fetches, so earlier method,
     * duration and vehicle choices are cleared before new data arrives. An empty result only marks
     * the company field.
     */
    private fun onCompanyListResult(result: ResultState<ArrayList<CompanyDataItem>>?) {
        hideLoading()
        if (result != null) {
            when (result) {
                is ResultState.SuccessState -> {
                    companyList.clear()
                    result.data.forEachIndexed { index, payment ->
                        companyList.add(
                            SpinnerItem(
                                payment.companyId,
                                payment.companyName
                            )
                        )
                    }
                    if (companyList.isNotEmpty()) {
                        companyId = companyList[0].spinnerId
                        binding.companyField.setValueText(companyList[0].spinnerText)
                        setCompanySelection(companyList[0].spinnerId, companyList[0].spinnerText)
                        paymentViewModel.fetchPaymentInfo(
                            adminId,
                            resellerId,
                            companyId
                        )
                        paymentViewModel.fetchPaymentVehicle(
                            adminId,
                            resellerId,
                            companyId
                        )
                    } else {
                        binding.companyField.setValueText(getString(R.string.no_record_found))
                    }
                }
                is ResultState.ErrorState -> {
                    hideLoading()
                    ErrorHandler.handle(result, requireActivity())
                }
                is ResultState.LoadingState -> showLoading()
            }
        }
    }

    /**
     * Stores the payment info and makes the first duration the current one in the overview and in
     * the duration field. fillSavedInfo then fills empty contact fields and the bill.
     */
    private fun onPaymentInfoResult(result: ResultState<PaymentInfo>?) {
        hideLoading()
        if (result != null) {
            when (result) {
                is ResultState.SuccessState -> {
                    paymentInfo = result.data
                    paymentViewModel.paymentTypeId.value?.let {
                        paymentOverview.durationId = it.toString()
                        val durationItem =
                            paymentInfo.duration.find {
                                it.spinnerId == paymentOverview.durationId
                            }!!
                        binding.durationField.setValueText(durationItem.spinnerText)
                    }
                    // The held selection is changed in place without setting the LiveData, so
                    // onVehicleSelected is not called for this change; duration[0] assumes at
                    // least one duration.
                    paymentViewModel.paymentVehicleSelect.value?.let {
                        it.durationId = result.data.duration[0].spinnerId.toInt()
                    }
                    paymentOverview.durationId = result.data.duration[0].spinnerId
                    binding.durationField.setValueText(result.data.duration[0].spinnerText)
                    fillSavedInfo()
                }
                is ResultState.ErrorState -> {
                    hideLoading()
                    ErrorHandler.handle(result, requireActivity())
                }
                is ResultState.LoadingState -> showLoading()
            }
        }
    }

    private fun onMobileChanged(value: String?) {
        value?.let {
            binding.mobileField.setValueText(it)
        }
    }

    private fun onNameChanged(value: String?) {
        value?.let {
            binding.nameField.setValueText(it)
        }
    }

    private fun onEmailChanged(value: String?) {
        value?.let {
            binding.emailField.setValueText(it)
        }
    }

    /**
     * Takes the payment method id carried by durationId and records it as both paymentId and the
     * overview paymentId. It then copies the matching type's "public_key" gateway entry into
     * paymentKey; the id is expected to be present in paymentInfo.paymentType.
     */
    private fun onPaymentTypeSelected(durationId: Int?) {
        durationId?.let {
            paymentOverview.paymentId = it.toString()
            paymentId = it.toString()
            val paymentType =
                paymentInfo.paymentType.find { it.id.toString() == paymentOverview.paymentId }!!
            paymentOverview.paymentKey = paymentType.gatewayDetails["public_key"].toString()
        }
    }

    /**
     * Takes the duration id carried by paymentTypeId and creates a PaymentVehicleSelect if none
     * exists. It stores the id and label, then posts the object back, which fires
     * onVehicleSelected. For example, picking id 3 with vehicles already chosen sets durationId 3
     * and leads to fetchBillingAmount(3, vehicleId, paymentId).
     */
    private fun onDurationSelected(paymentTypeId: Int?) {
        paymentTypeId?.let {
            paymentOverview.durationId = it.toString()
            var paymentVehicleSelect = paymentViewModel.paymentVehicleSelect.value
            if (paymentVehicleSelect == null) {
                paymentVehicleSelect = PaymentVehicleSelect()
            }
            paymentVehicleSelect!!.durationId = it
            val durationItem =
                paymentInfo.duration.find { item -> item.spinnerId == it.toString() }!!
            paymentVehicleSelect.durationName = durationItem.spinnerText
            binding.durationField.setValueText(paymentVehicleSelect.durationName)
            paymentViewModel.paymentVehicleSelect.value = paymentVehicleSelect
        }
    }

    private fun onVehicleCountChanged(value: String?) {
        value?.let {
            binding.paymentMethodField.setValueText(it)
        }
    }

    /**
     * Mirrors the selection into the overview. A bill is requested only when the duration id is
     * positive and the vehicle id is not blank, so durationId 0 or a vehicleId of " " skips the
     * fetch. showLoading stays on until onBillingResult hides it.
     */
    private fun onVehicleSelected(result: PaymentVehicleSelect?) {
        result?.let {
            binding.vehicleCountField.setValueText(result.totalNoVehicle)
            paymentOverview.durationId = result.durationId.toString()
            paymentOverview.vehicleId = result.vehicleId
            if (it.durationId > 0 && it.vehicleId.isNotBlank()) {
                paymentViewModel.fetchBillingAmount(
                    it.durationId,
                    it.vehicleId,
                    paymentId
                )
                showLoading()
            }
        }
    }

    /**
     * Uses a response only when it has both pricing keys; otherwise the earlier bill values stay.
     * The two sections are kept as raw JSON text, while the amounts come from Gson mapping the
     * whole object to PaymentBillingAmount.
     */
    private fun onBillingResult(result: ResultState<JsonObject>?) {
        hideLoading()
        if (result != null) {
            when (result) {
                is ResultState.SuccessState -> {
                    if (result.data.has(KEY_PROJECT_WISE_PRICING) && result.data.has(
                            KEY_TAXES_AND_CHARGES
                        )
                    ) {
                        val billingAmount: PaymentBillingAmount = Gson().fromJson(
                            result.data.toString(),
                            PaymentBillingAmount::class.java
                        )
                        paymentOverview.projectWisePricing =
                            result.data.get(KEY_PROJECT_WISE_PRICING).toString()
                        paymentOverview.taxesAndCharges =
                            result.data.get(KEY_TAXES_AND_CHARGES).toString()
                        paymentOverview.billAmount = billingAmount.billAmount
                        paymentOverview.stripeSecret = billingAmount.stripeSecret
                        paymentOverview.amount = billingAmount.amount
                        paymentOverview.totalTax = billingAmount.totalTax
                        binding.billAmountField.setValueText(billingAmount.billAmount.toString())
                    }
                }
                is ResultState.ErrorState -> {
                    hideLoading()
                    ErrorHandler.handle(result, requireActivity())
                }
                is ResultState.LoadingState -> {}
            }
        }
    }

    /**
     * Saves the form first so the overview holds the typed values, then runs the checks in order
     * and stops at the first failure, whose message is shown. Hidden selectors are skipped. For
     * example, with every selection and contact field valid but billAmount 0.0, the last check
     * picks the billing message.
     */
    private fun onSubmitClicked(view: View) {
        saveFormInputs()
        // The 0 is never shown: each failing branch assigns a real string id, and the passing
        // branch returns before the toast.
        var message = 0
        if (binding.adminField.isVisible && paymentOverview.adminId == 0) {
            message = R.string.add_object_admin_validation
        } else if (binding.resellerField.isVisible && paymentOverview.resellerId == 0) {
            message = R.string.add_object_reseller_validation
        } else if (binding.companyField.isVisible && paymentOverview.companyId == 0) {
            message = R.string.add_object_company_validation
        } else if (paymentOverview.paymentId.isBlank()) {
            message = R.string.add_payment_gateway
        } else if (paymentOverview.durationId == "0") {
            message = R.string.add_payment_duration
        } else if (paymentOverview.vehicleId.isBlank()) {
            message = R.string.add_payment_vehicle
        } else if (binding.nameField.valueText.isNullOrEmpty()) {
            message = R.string.add_payment_name_validation_message
        } else if (binding.emailField.valueText.isNullOrEmpty()) {
            message = R.string.add_payment_email_validation_message
        } else if (!ViewUtils.isValidEmail(binding.emailField.valueText.toString())) {
            message = R.string.add_payment_valid_email_validation_message
        } else if (!ViewUtils.isValidMobile(binding.mobileField.valueText.toString())) {
            message = R.string.add_valid_payment_mobile_validation_message
        } else if (binding.mobileField.valueText.isNullOrEmpty()) {
            message = R.string.add_payment_mobile_validation_message
        } else if (paymentOverview.billAmount <= 0.0) {
            message = R.string.add_payment_billing_amount
        } else {
            // Every check passed, so the overview goes to the details destination and the method
            // returns without a toast.
            val action =
                PaymentDirections.toPaymentDetails(paymentOverview)
            NavHostFragment.findNavController(this).navigate(action)
            return
        }
        showToast(getString(message))
    }

    /**
     * Runs on every result, unlike the admin handler. It clears companyId, keeps resellers that
     * have both an id and a name, auto-selects the first and fetches its companies. An empty
     * result clears companyList and marks both the reseller and company fields.
     */
    private fun onResellerListResult(result: ResultState<ArrayList<ResellerItem>>?) {
        hideLoading()
        if (result != null) {
            when (result) {
                is ResultState.SuccessState -> {
                    resellerList.clear()
                    companyId = ""
                    result.data.forEachIndexed { index, resellerItem ->
                        resellerItem.resellerId?.let { resellerId ->
                            resellerItem.resellerName?.let { resellerName ->
                                resellerList.add(
                                    SpinnerItem(
                                        resellerId,
                                        resellerName
                                    )
                                )
                            }
                        }
                    }
                    if (resellerList.isNotEmpty()) {
                        resellerId = resellerList[0].spinnerId
                        binding.resellerField.setValueText(resellerList[0].spinnerText)
                        setResellerSelection(resellerList[0].spinnerId, resellerList[0].spinnerText)
                        paymentViewModel.fetchCompanyData(resellerId)
                    } else {
                        companyList.clear()
                        binding.resellerField.setValueText(getString(R.string.no_record_found))
                        binding.companyField.setValueText(getString(R.string.no_record_found))
                    }
                }
                is ResultState.ErrorState -> {
                    hideLoading()
                    ErrorHandler.handle(result, requireActivity())
                }
                is ResultState.LoadingState -> showLoading()
            }
        }
    }

    /**
     * Records the admin in the overview and in adminSpinner, which onAdminItemChanged shows;
     * checkId must be numeric for toInt.
     */
    private fun setAdminSelection(checkId: String, checkName: String) {
        paymentOverview.adminId = checkId.toInt()
        paymentOverview.adminName = checkName
        paymentViewModel.adminSpinner.value = SpinnerItem(checkId, checkName)
    }

    /**
     * Records the company, then resets everything that depends on it: the overview method,
     * duration, vehicles and bill, the three dependent fields and the shared method and vehicle
     * LiveData. The method, vehicles and bill must therefore be chosen again.
     */
    private fun setCompanySelection(checkId: String, checkName: String) {
        paymentOverview.companyId = checkId.toInt()
        paymentOverview.companyName = checkName
        paymentViewModel.companySpinner.value = SpinnerItem(checkId, checkName)
        paymentOverview.durationId = ""
        paymentOverview.vehicleId = ""
        paymentOverview.billAmount = 0.0
        paymentOverview.paymentId = ""
        binding.vehicleCountField.setValueText("")
        binding.paymentMethodField.setValueText("")
        binding.durationField.setValueText("")
        // These nulls reach the observers, whose let blocks ignore them.
        paymentViewModel.paymentVehicleSelect.value = null
        paymentViewModel.durationId.value = null
        paymentViewModel.rechargeFor.value = null
        paymentViewModel.resellerEntityId.value = null
        paymentViewModel.adminEntityId.value = null
        paymentViewModel.companyId.value = null
    }

    /**
     * Fills only contact fields that are empty, so typed or restored text is kept; the bill field
     * is always overwritten with paymentInfo.billAmount.
     */
    private fun fillSavedInfo() {
        if (::paymentInfo.isInitialized) {
            if (binding.nameField.valueText.toString().isEmpty()) {
                binding.nameField.setValueText(paymentInfo.name)
            }
            if (binding.emailField.valueText.toString().isEmpty()) {
                binding.emailField.setValueText(paymentInfo.email)
            }
            if (binding.mobileField.valueText.toString().isEmpty()) {
                binding.mobileField.setValueText(paymentInfo.mobileNo)
            }
            binding.billAmountField.setValueText(paymentInfo.billAmount.toString())
        }
    }

    /**
     * Copies each non-null field text into the overview and into the shared LiveData that the
     * initView observers read back, so the text returns when the view is rebuilt. A failure sets
     * that overview value to an empty string.
     */
    private fun saveFormInputs() {
        binding.nameField.valueText?.let { value ->
            try {
                paymentOverview.name = value
                paymentViewModel.companyName.value = value
            } catch (e: Exception) {
                paymentOverview.name = ""
                e.printStackTrace()
            }
        }
        binding.emailField.valueText?.let { value ->
            try {
                paymentOverview.email = value
                paymentViewModel.payerName.value = value
            } catch (e: Exception) {
                paymentOverview.email = ""
                e.printStackTrace()
            }
        }
        binding.mobileField.valueText?.let { value ->
            try {
                paymentOverview.mobileNo = value
                paymentViewModel.vehicleName.value = value
            } catch (e: Exception) {
                paymentOverview.mobileNo = ""
                e.printStackTrace()
            }
        }
    }

    /**
     * Records the reseller in the overview and in resellerSpinner, which onResellerItemChanged
     * shows; checkId must be numeric for toInt.
     */
    private fun setResellerSelection(checkId: String, checkName: String) {
        paymentOverview.resellerId = checkId.toInt()
        paymentOverview.resellerName = checkName
        paymentViewModel.resellerSpinner.value = SpinnerItem(checkId, checkName)
    }

    /**
     * JSON keys that must both be present in a bill response before onBillingResult uses it.
     */
    companion object {
        const val KEY_PROJECT_WISE_PRICING = "project_wise_pricing"
        const val KEY_TAXES_AND_CHARGES = "taxes_and_charges"
    }

}
