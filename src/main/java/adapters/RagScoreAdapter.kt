package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import extensions.setClickListener
import welratec.trakzee.models.RagScoreItem

/**
 * Check list of RAG score bands in RagScoreFilterDialog. A band is checked through its isCheck, and
 * its filterValue is the id sent with the report request.
 */
class RagScoreAdapter : BaseRecyclerAdapter<RagScoreItem, LayFilterBinding>(LayFilterBinding::inflate) {

    interface RagScoreAdapterListener

    private var listener: RagScoreAdapterListener? = null

    /** filterValue of every checked band, comma-joined; empty when none is checked. */
    val selectedId: String
        get() = getFilteredItems().filter { it.isCheck }.joinToString(",") { it.filterValue }

    fun setListener(listener: RagScoreAdapterListener) {
        this.listener = listener
    }

    fun updateItems(list: ArrayList<RagScoreItem>) {
        replaceItems(list)
    }

    /** Checks exactly the bands whose filterValue is in the comma-joined ids. */
    fun select(ids: String) {
        val values = ids.split(",")
        getFilteredItems().forEach { it.isCheck = it.filterValue in values }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        getFilteredItems().forEach { it.isCheck = false }
        notifyDataSetChanged()
    }

    override fun bindItem(binding: LayFilterBinding, item: RagScoreItem, position: Int) {
        binding.tvFilterName.text = item.filterTitle
        binding.cbFilter.isChecked = item.isCheck
        binding.root.setClickListener {
            item.isCheck = !item.isCheck
            binding.cbFilter.isChecked = item.isCheck
        }
    }
}
