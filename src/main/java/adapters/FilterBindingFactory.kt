/*
 * A function object that inflates LayFilterBinding. Its constructor is private, so all callers
 * share the one instance in the companion. FilterListAdapter hands that instance to
 * BaseRecyclerAdapter, and invoke passes its three arguments straight to inflateBinding.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.layout.binding.LayFilterBinding

internal class FilterBindingFactory private constructor() :
    (LayoutInflater, ViewGroup?, Boolean) -> LayFilterBinding {
    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): LayFilterBinding {
        return inflateBinding(p1,p2,p3)
    }

    companion object {
        val instance: FilterBindingFactory = FilterBindingFactory()
    }

    fun inflateBinding(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        attachToParent: Boolean
    ): LayFilterBinding {
        return LayFilterBinding.inflate(layoutInflater, viewGroup, attachToParent)
    }
}
