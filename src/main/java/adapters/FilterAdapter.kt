/*
 * Lists filter options with a checkbox, led by an "All" entry with id 0. In single mode one
 * selectedId is tracked, while multi mode keeps isCheck flags on the items. Checkbox changes and
 * row taps pass through onCheckChanged or the row click handler, update selection state in both
 * items and filteredItems, and report to ChildCheckListener.
 */
package adapters

import android.content.Context
import android.util.Log
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import com.welratec.trakzeelocal.R
import extensions.setClickListener
import welratec.trakzee.models.DefaultItem

class FilterAdapter(private val mContext: Context) : BaseRecyclerAdapter<DefaultItem, LayFilterBinding>(LayFilterBinding::inflate) {
    private var filterItems = ArrayList<DefaultItem>()
    private var selectedId = 0
    private var singleMode = true
    private var childCheckListener: ChildCheckListener? = null

    /**
     * Sorts the passed list in place by name, then adds "All" unless the first item already has id
     * 0. For example, Vans(5) and Cars(2) become All(0), Cars(2), Vans(5), while an empty list
     * gets no "All" entry.
     */
    fun setFilterItems(filterItems: ArrayList<DefaultItem>) {
        clearItems()
        if (filterItems.size > 1)
            filterItems.sortWith(Comparator { lhs, rhs -> compareValues(lhs.name, rhs.name) })

        replaceItems(filterItems)
        if (filterItems.size > 0) {
            if (filterItems[0].id != 0) {
                insertItem(0, DefaultItem(0, mContext.getString(R.string.all)))
            }
        }
        notifyDataSetChanged()
    }

    fun addAllOption() {
        clearItems()
        insertItem(0, DefaultItem(0, mContext.getString(R.string.all)))
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedId = 0
    }

    /**
     * In single mode this returns selectedId, including "0" for "All". In multi mode it joins the
     * checked non-"All" ids of filteredItems, so checked 2 and 5 give "2,5" and none gives "".
     */
    fun getSelectedIds(): String {
        val list = StringBuilder()
        if (singleMode) return selectedId.toString()
        filteredItems.forEach { item ->
            if (item.id != 0) {
                if (item.isCheck) {
                    list.append(if (list.isNotEmpty()) ",${item.id}" else item.id.toString())
                }
            }
        }
        return list.toString()
    }

    fun getSelectedCount(): Int {
        // An empty id string splits into one empty part, which dropLastWhile removes, so the count
        // is 0. In single mode, "0" counts as 1.
        val selectedIds = getSelectedIds().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (!getSelectedIds().equals("", ignoreCase = true)) selectedIds.size else 0
    }

    /**
     * Falls back to 0, the position of "All", when no other item is checked.
     */
    fun getFirstCheckedPosition(): Int {
        filteredItems.forEachIndexed { index, defaultItem ->
            if (defaultItem.id != 0) {
                if (defaultItem.isCheck) {
                    return index
                }
            }
        }
        return 0
    }

    override fun getItemCount() = items.size

    override fun bindItem(binding: LayFilterBinding, item: DefaultItem, position: Int) {
        // The listener is detached before isChecked is set, so restoring a recycled row's state
        // does not fire onCheckChanged for the old item.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.name
        binding.apply {
            cbFilter.isChecked = if (singleMode) item.id == selectedId else item.isCheck
            cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
                onCheckChanged(position, item, buttonView, isChecked)
            }
            root.setClickListener {
                if (singleMode) {
                    selectedId = item.id
                    notifyDataSetChanged()
                    childCheckListener?.onChildCheckChanged(true, position, item.id)
                } else {
                    // In multi mode, toggling the checkbox fires its listener, which runs
                    // onCheckChanged.
                    cbFilter.isChecked = !item.isCheck
                }
            }
        }
    }

    private fun onCheckChanged(position: Int, item: DefaultItem, buttonView: CompoundButton, isChecked: Boolean) {
        if (singleMode) {
            selectedId = item.id
            notifyDataSetChanged()
        } else {
            Log.e("TAG", "populateItem: check all")
            item.isCheck = isChecked
            updateCheckState(isChecked, item, items)
            notifyDataSetChanged()
            updateCheckState(isChecked, item, filteredItems)
        }
        childCheckListener?.onChildCheckChanged(isChecked, position, item.id)
    }

    // The "All" entry (id 0) toggles every item; any other item updates the first "All" entry.
    private fun updateCheckState(isChecked: Boolean, item: DefaultItem, list: ArrayList<DefaultItem>) {
        when (item.id) {
            0 -> {
                list.forEach {
                    it.isCheck = isChecked
                }
            }
            else -> {
                // This is true when every non-"All" row is checked: with 4 filtered rows including
                // "All" and 3 checked, "All" becomes checked. The return stops after the first id
                // 0 entry.
                val isLastChecked = getSelectedCount() == filteredItems.size - 1
                list.forEach {
                    if (it.id == 0) {
                        it.isCheck = isLastChecked
                        return
                    }
                }
            }
        }
    }

    fun resetFilter() = filter.filter("")

    fun setChildCheckListener(onChildCheckChange: ChildCheckListener) {
        this.childCheckListener = onChildCheckChange
    }

    /**
     * It is called after each checkbox change, and after each single-mode row tap with isChecked
     * true.
     */
    interface ChildCheckListener {
        fun onChildCheckChanged(isChecked: Boolean, position: Int, id: Int)
    }
}
