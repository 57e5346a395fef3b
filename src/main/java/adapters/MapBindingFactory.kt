/*
 * A function object that inflates ItemMapProviderBinding. Its private constructor means all
 * callers share the single companion instance. MapTypeAdapter passes this factory to
 * BaseRecyclerAdapter, and invoke forwards its three arguments unchanged to inflateBinding.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.layout.binding.ItemMapProviderBinding

internal class MapBindingFactory private constructor() :
(LayoutInflater, ViewGroup?, Boolean) -> ItemMapProviderBinding {
    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): ItemMapProviderBinding {
        return inflateBinding(p1,p2,p3)
    }

    companion object {
        val instance: MapBindingFactory = MapBindingFactory()
    }

    fun inflateBinding(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        attachToParent: Boolean
    ): ItemMapProviderBinding {
        return ItemMapProviderBinding.inflate(layoutInflater, viewGroup, attachToParent)
    }
}
