/*
 * Binds violation summary cards: the vehicle name and six violation counts (tamper, unlock
 * attempts, steel pipe cut, open back cap, wrong password, unauthorized password). Each is placed
 * into its text view as it is. The vehicle name goes to the base adapter as the filter key.
 */
package app.adapters

import android.content.Context

import app.layout.binding.LayViolationSummaryCardItemBinding

import app.dialogs.BaseRecyclerAdapter

import welratec.trakzee.models.ViolationSummaryItem

class ViolationSummaryAdapter(mContext: Context) :
    BaseRecyclerAdapter<ViolationSummaryItem, LayViolationSummaryCardItemBinding>(
        ViolationSummaryInflater
    ) {

            init {
                addFilters(ViolationSummaryKeyExtractor())
            }

    override fun bindItem(
        binding: LayViolationSummaryCardItemBinding,
        item: ViolationSummaryItem,
        position: Int
    ) {

            // The fields are assigned directly to text with no label or unit, so each view shows
            // exactly the string the item holds.
            binding.tvVehicleViolation.text = item.vehicleName
            binding.tvTamperViolation.text =  item.tamper
            binding.tvUnlockAttemptsViolation.text = item.unlockAttempts
            binding.tvSteelPipeViolation.text = item.steelPipeCut
            binding.tvOpenBackCapViolation.text = item.openBackCapAttempts
            binding.tvWrongPasswordViolation.text = item.wrongPassword
            binding.tvUnauthorizedAttemptsViolation.text = item.unauthorizedPassword

    }
}
