/*
 * Creates the lock/unlock card binding for the base adapter, passing inflater, parent and attach
 * flag unchanged to the generated inflate.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import app.layout.binding.LayLockUnlockSummaryCardItemBinding

internal object LockUnlockSummaryInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> LayLockUnlockSummaryCardItemBinding {
    override fun invoke(
        arg1: LayoutInflater,
        arg2: ViewGroup?,
        arg3: Boolean
    ): LayLockUnlockSummaryCardItemBinding {
        return LayLockUnlockSummaryCardItemBinding.inflate(arg1, arg2, arg3)
    }
}
