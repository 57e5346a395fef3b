/*
 * Creates the card binding for DormeRaSummaryAdapter, passing the base adapter's inflater, parent
 * and attach flag straight to the generated inflate.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import app.layout.binding.LayDormeRaSummaryCardItemBinding

internal object DormeRaSummaryInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> LayDormeRaSummaryCardItemBinding {
    override fun invoke(
        arg1: LayoutInflater,
        arg2: ViewGroup?,
        arg3: Boolean
    ): LayDormeRaSummaryCardItemBinding {
        return LayDormeRaSummaryCardItemBinding.inflate(arg1, arg2, arg3)
    }
}
