/*
 * Binds each condition's text to a row and forwards taps on its two buttons to callbacks the owner
 * sets; removeItem drops an item from both the full and the filtered list, then refreshes every
 * row.
 */
package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.ItemConditionBinding
import welratec.trakzee.models.AddConditionItem

class ConditionAdapter() : BaseRecyclerAdapter<AddConditionItem, ItemConditionBinding>(ItemConditionBinding::inflate) {
    var firstClickListener: ((position: Int, item: AddConditionItem) -> Unit)? = null
    var secondClickListener: ((position: Int, item: AddConditionItem) -> Unit)? = null

    override fun bindItem(binding: ItemConditionBinding, item: AddConditionItem, position: Int) {
        binding.tvCondition.text = item.condition
        // Callbacks are read when tapped, so an unset one just ignores the tap.
        binding.btnSecondAction.setOnClickListener { secondClickListener?.invoke(position, item) }
        binding.btnFirstAction.setOnClickListener { firstClickListener?.invoke(position, item) }
    }

    fun removeItem(item: AddConditionItem?) {
        getItems().remove(item)
        getFilteredItems().remove(item)
        notifyDataSetChanged()
    }
}
