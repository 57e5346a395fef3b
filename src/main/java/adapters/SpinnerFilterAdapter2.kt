/*
 * Backs a filter list of SpinnerItems with two modes. In single-select mode one id is kept in
 * selectedSpinnerId. In multi-select mode each item's isChecked flag holds the choice, and the
 * item with id 0 is an "All" entry that setItems inserts. Check changes flow from bindItem's
 * listeners through onCheckChanged to the optional ChildCheckListener, and getSelectedIds turns
 * the state into a comma-separated id string. The mode should be set before rows are bound, since
 * bindItem reads it.
 */
package adapters

import android.content.Context
import android.util.Log
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.FilterBinding2
import com.welratec.trakzeelocal.R
import extension.click
import welratec.trakzee.models.SpinnerItem

class SpinnerFilterAdapter2(mContext: Context) :
    BaseRecyclerAdapter<SpinnerItem, FilterBinding2>(FilterBinding2::inflate) {
    private var childCheckListener: ChildCheckListener? = null
    private val context5 = mContext
    private var singleSelectMode = true // Default to single select mode
    private var selectedSpinnerId: Int = 0

    private fun onCheckChanged(item: SpinnerItem, position: Int, buttonView: CompoundButton, isChecked: Boolean) {
        // In single mode the items' checked flags are left alone; only the id changes, and the
        // rebind checks the matching row.
        if (singleSelectMode) {
            setSelectedSpinnerId(item.spinnerId.toInt())
            notifyDataSetChanged()
        } else {
            Log.e("TAG", "populateItem: check all")
            item.isChecked = isChecked
            // Flags are updated in items and then in filteredItems, so both lists agree about the
            // All entry whatever filter is applied.
            updateCheckedState(isChecked, item, items)
            notifyDataSetChanged()
            updateCheckedState(isChecked, item, filteredItems)
        }

        if (childCheckListener != null) {
            childCheckListener?.onChildCheckChanged(isChecked, item.spinnerId.toInt(), position)
        } else {
            Log.e("TAG", "populateItem: onChildCheckChange null")
        }
    }

    // The item with id 0 is the "All" entry: toggling it toggles every item,
    // toggling any other item unchecks it.
    private fun updateCheckedState(isChecked: Boolean, item: SpinnerItem, list: ArrayList<SpinnerItem>) {
        val parseInt = item.spinnerId.toInt()
        if (parseInt != 0) {
            for (items in list) {
                if (items.spinnerId.toInt() == 0) {
                    items.isChecked = false
                    break
                }
            }
        } else {
            for (items in list) {
                items.isChecked = isChecked
            }
        }
    }

    /**
     * Single mode returns the id alone, for example "0" before any choice. Multi mode joins the
     * checked non-zero ids from filteredItems, for example "3,7", and returns an empty string when
     * none are checked.
     */
    fun getSelectedIds(): String {
        return if (singleSelectMode) {
            selectedSpinnerId.toString()
        } else {
            val sb = StringBuilder()
            for (item in filteredItems) {
                if (item.spinnerId.toInt() != 0) {
                    if (item.isChecked) {
                        val isNotFirst = sb.isNotEmpty()
                        val selectedId = item.spinnerId.toInt()
                        if (isNotFirst) {
                            sb.append(",").append(selectedId)
                        } else sb.append(selectedId)
                    }
                }
            }
            sb.toString()
        }
    }

    fun countSelectedIds(): Int {
        // An empty id string yields 0 through the check below; "3,7" gives 2. In single mode the
        // string is never empty, so the count is always 1.
        val ids = getSelectedIds().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (!getSelectedIds().equals("", ignoreCase = true)) {
            ids.size
        } else {
            0
        }
    }

    fun findFirstCheckedPosition(): Int {
        for (i in filteredItems.indices) {
            if (filteredItems[i].spinnerId.toInt() != 0 && filteredItems[i].isChecked) {
                return i
            }
        }
        return 0
    }

    override fun bindItem(binding: FilterBinding2, item: SpinnerItem, position: Int) {
        binding.checkBox.setOnCheckedChangeListener(null)
        binding.textView.text = item.spinnerText
        binding.checkBox.isChecked = if (singleSelectMode) item.spinnerId.toInt() == selectedSpinnerId
        else item.isChecked

        binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(item, position, buttonView, isChecked)
        }

        binding.root.click {
            // In single mode a row click selects directly and always reports isChecked as true. In
            // multi mode it flips the checkbox, whose listener then runs onCheckChanged.
            if (singleSelectMode) {
                setSelectedSpinnerId(item.spinnerId.toInt())
                notifyDataSetChanged()
                childCheckListener?.onChildCheckChanged(true, item.spinnerId.toInt(), position)
            } else binding.checkBox.isChecked = !item.isChecked
        }
    }

    fun clearFilter() {
        filter.filter("")
    }

    fun setChildCheckListener(onChildCheckChange: ChildCheckListener) {
        childCheckListener = onChildCheckChange
    }

    fun setSelectedSpinnerId(selectedId: Int) {
        selectedSpinnerId = selectedId
    }

    fun updateSelectedSpinnerId(selectedId: Int) {
        selectedSpinnerId = selectedId
        notifyDataSetChanged() // Refresh UI instantly
    }

    fun setSingleSelectMode(value: Boolean) {
        singleSelectMode = value
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(filterItems: ArrayList<SpinnerItem>) {
        if (filterItems.size > 1) filterItems.sortWith(TextComparator())
        replaceItems(filterItems)
        val str = context5.getString(R.string.all)
        // The count is taken before the All entry is inserted and compared with filteredItems.size
        // at that moment, so with 3 of 3 items selected All starts checked.
        insertItem(0, SpinnerItem("0", str, countSelectedIds() == filteredItems.size))
        notifyDataSetChanged()
    }

    class TextComparator : Comparator<SpinnerItem> {
        override fun compare(item1: SpinnerItem, item2: SpinnerItem): Int {
            return compareValues(item1.spinnerText, item2.spinnerText)
        }
    }

    interface ChildCheckListener {
        fun onChildCheckChanged(isChecked: Boolean, id: Int, position: Int)
    }

    // Names callers use (aliases of the members above).
    var isSingleSelectMode: Boolean
        get() = singleSelectMode
        /**
         * JvmName avoids a JVM signature clash with setSingleSelectMode and getSelectedIds, which
         * these accessors would otherwise also compile to.
         */
        @JvmName("assignSingleSelectMode") set(value) = setSingleSelectMode(value)
    val selectedIds: String @JvmName("selectedIdsOf") get() = getSelectedIds()
}
