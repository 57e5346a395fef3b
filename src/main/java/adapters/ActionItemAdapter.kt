/*
 * Shows action strings in rows whose remove button reports the row's position to
 * onItemClickListener, and removeAt then drops that entry from both item lists.
 */
package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.AddActionBinding

class ActionItemAdapter : BaseRecyclerAdapter<String, AddActionBinding>(
    inflate = AddActionBinding::inflate
) {

    var onItemClickListener: ((Int) -> Unit)? = null


    override fun bindItem(view: AddActionBinding, item: String, position: Int) {
        view.tvAction.text = item
        view.btnRemove.setOnClickListener {
           onItemClickListener?.invoke(position)
            // Clearing its own listener makes the button fire once per bind, so a second tap
            // cannot report the old position.
            view.btnRemove.setOnClickListener(null)
        }
    }
    fun removeAt(position: Int) {
        items.removeAt(position)
        getCopyAll().removeAt(position)
        notifyItemRemoved(position)
        // Rebinding the rows from position onward gives their remove buttons freshly captured
        // positions.
        notifyItemRangeChanged(position, itemCount - position)
    }
    fun setItems(data: ArrayList<String>){
        clearItems()
        data.forEach {
            addItem(it)
        }
        notifyDataSetChanged()
    }
    fun containsItem(data: String):Boolean{
        return items.contains(data)
    }
}
