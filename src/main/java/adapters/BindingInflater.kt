/*
 * Supplies BaseRecyclerAdapter with a function that inflates LayFilterBinding, passing the parent
 * and attach flag through unchanged.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.layout.binding.LayFilterBinding

internal object BindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> LayFilterBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): LayFilterBinding = LayFilterBinding.inflate(inflater, parent, attachToParent)
}
