/*
 * Creates the violation detail card binding for ViolationDetailAdapter, passing inflater, parent
 * and attach flag unchanged to the generated inflate.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import app.layout.binding.LayViolationDetailCardItemBinding

internal object ViolationDetailInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> LayViolationDetailCardItemBinding {
    override fun invoke(
        arg1: LayoutInflater,
        arg2: ViewGroup?,
        arg3: Boolean
    ): LayViolationDetailCardItemBinding {
        return LayViolationDetailCardItemBinding.inflate(arg1, arg2, arg3)
    }
}
