/*
 * Creates the violation card binding for ValmeDorViolationAdapter, passing inflater, parent and
 * attach flag unchanged to the generated inflate.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import app.layout.binding.LayDriverRatingViolationCardItemBinding

internal object ValmeDorViolationInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> LayDriverRatingViolationCardItemBinding {
    override fun invoke(
        arg1: LayoutInflater,
        arg2: ViewGroup?,
        arg3: Boolean
    ): LayDriverRatingViolationCardItemBinding {
        return LayDriverRatingViolationCardItemBinding.inflate(arg1, arg2, arg3)
    }
}
