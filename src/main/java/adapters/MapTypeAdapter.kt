/*
 * Shows MapTypeBean options as checkable rows labelled with the map name, with a divider between
 * rows. Each row's initial state comes from isDefaultMap. When the user checks or unchecks a row,
 * the base adapter's item click listener is called with that row's position and item.
 */
package adapters

import android.view.View
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.ItemMapProviderBinding
import welratec.trakzee.models.MapTypeBean

class MapTypeAdapter : BaseRecyclerAdapter<MapTypeBean, ItemMapProviderBinding>(MapBindingFactory.instance) {

    override fun bindItem(binding: ItemMapProviderBinding, item: MapTypeBean, position: Int) {
        binding.mapOption.text = item.mapName
        // The listener is cleared before isChecked is set, so binding a recycled row does not
        // report a change for its previous item.
        binding.mapOption.setOnCheckedChangeListener(null)
        binding.mapOption.isChecked = item.isDefaultMap
        binding.mapOption.setOnCheckedChangeListener { button, checked ->
            onMapCheckedChanged(binding, position, item, button, checked)
        }
        // The divider is hidden on the last row; INVISIBLE keeps its space, so every row has the
        // same height.
        binding.divider.visibility = if (position == getItems().lastIndex) View.INVISIBLE else View.VISIBLE
    }

    private fun onMapCheckedChanged(
        binding: ItemMapProviderBinding,
        position: Int,
        item: MapTypeBean,
        button: CompoundButton,
        checked: Boolean
    ) {
        // Mirrors the new state on the row, then notifies the click listener. The item's
        // isDefaultMap field is not updated here.
        binding.mapOption.isChecked = checked
        getItemClickListener()?.invoke(position, item)
    }
}
