/*
 * Creates the violation summary card binding for ViolationSummaryAdapter, passing inflater, parent
 * and attach flag unchanged to the generated inflate.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import app.layout.binding.LayViolationSummaryCardItemBinding

internal object ViolationSummaryInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> LayViolationSummaryCardItemBinding {
    override fun invoke(
        arg1: LayoutInflater,
        arg2: ViewGroup?,
        arg3: Boolean
    ): LayViolationSummaryCardItemBinding {
        return LayViolationSummaryCardItemBinding.inflate(arg1, arg2, arg3)
    }
}
