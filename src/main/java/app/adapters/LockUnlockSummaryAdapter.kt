/*
 * Binds lock and unlock summary cards: the vehicle, lock and unlock counts with localized labels,
 * and both durations. The base adapter's context supplies the labels. This adapter registers no
 * filter matcher.
 */
package app.adapters

import app.report.*
import com.welratec.trakzeelocal.R

import app.layout.binding.LayLockUnlockSummaryCardItemBinding

import app.dialogs.BaseRecyclerAdapter

import welratec.trakzee.models.LockUnlockSummaryItem

class LockUnlockSummaryAdapter :
    BaseRecyclerAdapter<LockUnlockSummaryItem, LayLockUnlockSummaryCardItemBinding>(
     LockUnlockSummaryInflater
    ) {
    override fun bindItem(
        binding: LayLockUnlockSummaryCardItemBinding,
        item: LockUnlockSummaryItem,
        position: Int
    ) {

        binding.tvVehicle.text = item.vehicle
        binding.tvTotalLockSummary.text = item.lock.toString() + " " + context.getString(R.string.locked)
        binding.tvTotalUnlockSummary.text = item.unlock.toString() + " " + context.getString(R.string.un_locked)
        // Durations are joined as they are with a literal hrs suffix, so a value of 2.5 shows as
        // "2.5 hrs" in every locale.
        binding.tvDurationTotalLockSummary.text = item.lockDuration+ " " + "hrs"
        binding.tvDurationTotalUnlockSummary.text = item.unlockDuration + " " + "hrs"
    }
}
