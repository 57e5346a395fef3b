/*
 * Shows the loaded vehicles as a multiple-choice list, re-checking those already in the shared
 * selection. On Done it stores the checked ids and their count in that selection and goes back.
 * Row positions and the stored vehicles list share one order, and Done relies on that.
 */
package welratec.trakzee.main.payment

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.dialogs.BaseFragment
import app.errors.ErrorHandler
import app.layout.binding.FragmentPaymentVehicleSelectBinding
import app.map.ResultState
import com.welratec.trakzeelocal.R
import payment.PaymentViewModel
import welratec.trakzee.models.PaymentInfo
import welratec.trakzee.models.PaymentVehicleItem
import welratec.trakzee.models.PaymentVehicleSelect

/**
 * The payment graph's vehicle selection (PaymentDirections.toVehicleSelect): the vehicles the payment form loaded for
 * the company, with their expiry. The checked ones go back to the form through the shared PaymentViewModel's
 * paymentVehicleSelect, which makes the form ask for the bill.
 */
class PaymentVehicleSelectFragment :
    BaseFragment<FragmentPaymentVehicleSelectBinding>(FragmentPaymentVehicleSelectBinding::inflate) {
    private lateinit var paymentViewModel: PaymentViewModel
    /**
     * Last list shown, in row order; empty until the first success, so Done before then only shows
     * the toast.
     */
    private var vehicles: List<PaymentVehicleItem.Vehicle> = emptyList()

    override fun getScreenName(): String = "payment_vehicle_select"

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        setToolbarTitle(getString(R.string.lbl_objects))
        // Scoped to the activity, so every fragment of this activity that asks the same way gets
        // this instance, including the payment form.
        paymentViewModel = ViewModelProvider(requireActivity())[PaymentViewModel::class.java]
        paymentViewModel.paymentVehicle.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ResultState.SuccessState -> showVehicles(result.data.vehicles)
                is ResultState.ErrorState -> ErrorHandler.handle(result, requireActivity())
                else -> {}
            }
        }
        binding.doneButton.setOnClickListener { onDone() }
    }

    private fun showVehicles(list: List<PaymentVehicleItem.Vehicle>) {
        vehicles = list
        binding.vehicleList.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_multiple_choice,
            list.map { "${it.vehicleName} (${getString(R.string.object_expiry)} ${it.expiryDate})" }
        )
        // Runs after the adapter is set so the row positions exist; "12,40" gives ["12","40"], and
        // a null selection gives [""], which checks nothing.
        val chosen = paymentViewModel.paymentVehicleSelect.value?.vehicleId.orEmpty().split(",")
        list.forEachIndexed { i, vehicle -> binding.vehicleList.setItemChecked(i, vehicle.vehicleId.toString() in chosen) }
    }

    private fun onDone() {
        val chosen = vehicles.filterIndexed { i, _ -> binding.vehicleList.isItemChecked(i) }
        if (chosen.isEmpty()) {
            showToast(getString(R.string.please_select_vehicle))
            return
        }
        val select = paymentViewModel.paymentVehicleSelect.value ?: PaymentVehicleSelect()
        // 0 means no duration is set yet: take paymentTypeId, else the first duration's spinnerId
        // from the loaded info ("3" gives 3), else 0.
        if (select.durationId == 0) {
            val info = paymentViewModel.paymentInfo.value as? ResultState.SuccessState<PaymentInfo>
            select.durationId = paymentViewModel.paymentTypeId.value
                ?: info?.data?.duration?.firstOrNull()?.spinnerId?.toIntOrNull() ?: 0
        }
        // Vehicles 12 and 40 give "12,40" and a count of "2".
        select.vehicleId = chosen.joinToString(",") { it.vehicleId.toString() }
        select.totalNoVehicle = chosen.size.toString()
        // Set before navigateUp so the form finds the new selection when it is shown again.
        paymentViewModel.paymentVehicleSelect.value = select
        NavHostFragment.findNavController(this).navigateUp()
    }
}
