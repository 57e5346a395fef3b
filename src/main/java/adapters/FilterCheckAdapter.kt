/*
 * Drives a checkbox filter list that carries an "All" entry with id 0. setItems sorts the entries
 * by name and adds the "All" entry in front when it is missing, then hands the list to the base
 * adapter. Toggling a row updates that item, keeps "All" and the other entries in step in both
 * items and filteredItems, rebinds and notifies the selection listener. checkedIds, checkedCount
 * and firstCheckedIndex read filteredItems and skip id 0.
 */
package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import welratec.trakzee.models.CheckItem
import com.welratec.trakzeelocal.R
import extensions.setSafeClickListener
import app.layout.binding.LayFilterBinding

class FilterCheckAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<CheckItem, LayFilterBinding>(LayFilterBinding::inflate) {
    private var selectionListener: SelectionChangeListener? = null
    /**
     * Example: with entries 3 and 7 checked this gives "3,7"; with none checked it gives "".
     */
    val checkedIds: String
        get() =
            filteredItems
                .filter {
                    it.id != 0 && it.isChecked
                }
                .joinToString(",") { it.id.toString() }

    override fun bindItem(binding: LayFilterBinding, item: CheckItem, i: Int) {
        // The listener is detached first so that setting the recycled checkbox's state does not
        // fire the handler.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.name
        binding.cbFilter.isChecked = item.isChecked
        binding.cbFilter.setOnCheckedChangeListener { _, checked ->
            item.isChecked = checked
            propagateCheck(checked, item, items)
            notifyDataSetChanged()
            propagateCheck(checked, item, filteredItems)
            if (selectionListener != null) {
                selectionListener!!.onSelectionChanged()
            }
        }
        binding.root.setSafeClickListener {
            // Toggling the checkbox fires the listener above, so a tap on the row takes the same
            // path as a tap on the box.
            binding.cbFilter.isChecked = !item.isChecked
        }
    }

    // Keeps the "All" entry (id 0) in step with the other entries
    private fun propagateCheck(isChecked: Boolean, data: CheckItem, items: ArrayList<CheckItem>) {
        if (data.id != 0) {
            // checkedCount always reads filteredItems, whichever list is passed in. Example: five
            // filtered entries, including "All", with four checked gives true.
            val allChecked = checkedCount == filteredItems.size - 1
            val allItem = items.find { it.id == 0 }
            allItem?.isChecked = allChecked
        } else {
            // Checking or unchecking "All" sets every entry in the given list, "All" included.
            for (childTreeCheckItem in items) childTreeCheckItem.isChecked = isChecked
        }
    }

    fun clearFilter() {
        filter.filter("")
    }

    fun setSelectionListener(onChildCheckChange: SelectionChangeListener) {
        selectionListener = onChildCheckChange
    }

    fun setItems(checkItems: ArrayList<CheckItem>) {
        checkItems.sortWith(
            java.util.Comparator { obj1: CheckItem, obj2: CheckItem ->
                obj1.name!!.compareTo(obj2.name!!, ignoreCase = true)
            },
        )
        if (checkItems.size > 0 && checkItems[0].id != 0) {
            // The new "All" entry is checked only when every incoming entry is checked, and an
            // empty list gets no "All" entry.
            checkItems.add(0, CheckItem(0, mContext.getString(R.string.all), checkItems.all { it.isChecked }))
        }
        replaceItems(checkItems)
        notifyDataSetChanged()
    }

    val checkedCount: Int
        get() {
            val checkedIds = checkedIds
            val split =
                checkedIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // Example: "3,7" gives 2, and "" gives 0.
            return if (!this.checkedIds.equals(
                    "",
                    ignoreCase = true
                )
            ) split.size else 0
        }

    val firstCheckedIndex: Int
        get() {
            for (i in 0 until filteredItems.size) if (filteredItems[i].id != 0 && filteredItems[i].isChecked) return i
            // Returns 0 when nothing is checked, which is also the position of a leading "All"
            // entry.
            return 0
        }

    interface SelectionChangeListener {
        fun onSelectionChanged()
    }
}
