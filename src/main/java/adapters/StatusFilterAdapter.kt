package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import extensions.setClickListener
import welratec.trakzee.models.ReminderStatusItem

/**
 * The reminder statuses of the reminder filter as check boxes; several may be checked.
 */
class StatusFilterAdapter :
    BaseRecyclerAdapter<ReminderStatusItem, LayFilterBinding>(LayFilterBinding::inflate) {

    private var childCheckListener: ChildCheckListener? = null

    override fun bindItem(binding: LayFilterBinding, item: ReminderStatusItem, position: Int) {
        binding.tvFilterName.text = item.statusTitle
        // The listener is removed first so that restoring a recycled row does not change the item.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.cbFilter.isChecked = item.check
        binding.cbFilter.setOnCheckedChangeListener { _, isChecked -> item.check = isChecked }
        binding.root.setClickListener { binding.cbFilter.isChecked = !binding.cbFilter.isChecked }
    }

    /** Comma-joined values of the checked statuses; empty when none is checked. */
    fun getSelectedId(): String =
        filteredItems.filter { it.check }.joinToString(",") { it.statusValue }

    /** Checks exactly the statuses whose value is in the comma-joined ids. */
    fun setSelectedId(ids: String) {
        val values = ids.split(",")
        filteredItems.forEach { it.check = it.statusValue in values }
        notifyDataSetChanged()
    }

    fun setItems(list: ArrayList<ReminderStatusItem>) {
        replaceItems(list)
    }

    fun clearFilter() {
        filter.filter("")
    }

    fun setChildCheckListener(listener: ChildCheckListener) {
        childCheckListener = listener
    }

    interface ChildCheckListener
}
