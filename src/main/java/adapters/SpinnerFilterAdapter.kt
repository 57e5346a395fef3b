/*
 * Renders SpinnerItem filters as a checkbox list. Single-select mode tracks one selectedId, and
 * multi-select mode tracks each item's isChecked flag. Checkbox changes and row taps both rebind
 * the list and notify the OnChildCheckedListener. The entry with id 0 acts as "All", and setItems
 * inserts one when the first item has a different id. The selection getters read getCopyAll rather
 * than the shown items.
 */
package adapters

import android.content.Context
import android.util.Log
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import clicks.onClickThrottle
import com.welratec.trakzeelocal.R
import app.layout.binding.LayFilterBinding
import welratec.trakzee.models.SpinnerItem

class SpinnerFilterAdapter(mContext: Context) :
    BaseRecyclerAdapter<SpinnerItem, LayFilterBinding>(LayFilterBinding::inflate) {

    /**
     * This is consulted only in single-select mode; its starting 0 matches the All entry's id, so
     * that row starts checked.
     */
    private var selectedId: Int = 0
    private val context = mContext
    private var singleSelect = true
    private var childCheckListener: OnChildCheckedListener? = null

    // The item with id 0 is the "All" entry: checking it applies to every item,
    // changing any other item clears it.
    private fun setChildrenChecked(
        checkedValue: Boolean,
        spinnerItem: SpinnerItem,
        items: ArrayList<SpinnerItem>,
    ) {
        if (spinnerItem.spinnerId.toInt() != 0) {
            val allItem = items.find { it.spinnerId.toInt() == 0 }
            allItem?.isChecked = false
        } else items.forEach { it.isChecked = checkedValue }
    }

    /**
     * In multi-select mode the All rule is applied both to the shown items and to the getCopyAll
     * list, so the two stay consistent before the listener gets the state, id and row position.
     */
    private fun onCheckedChanged(item: SpinnerItem, position: Int, button: CompoundButton, checked: Boolean) {
        if (singleSelect) {
            selectedId = item.spinnerId.toInt()
            notifyDataSetChanged()
        } else {
            Log.e("TAG", "populateItem: check all")
            item.isChecked = checked
            setChildrenChecked(checked, item, items)
            notifyDataSetChanged()
            setChildrenChecked(checked, item, getCopyAll())
        }
        childCheckListener?.let {
            it(
                checked,
                item.spinnerId.toInt(),
                position
            )
        } ?: Log.e("TAG", "populateItem: onChildCheckChange null")
    }

    /**
     * Multi-select example: with All unchecked, 3 checked, 5 unchecked and 7 checked, the result
     * is "3,7", and id 0 is always skipped.
     */
    fun getSelectedIdsString(): String = if (singleSelect) selectedId.toString() else {
        val ids = StringBuilder()
        getCopyAll().forEach { item ->
            if (item.spinnerId.toInt() != 0 && item.isChecked) {
                if (ids.isNotEmpty()) {
                    ids.append(",")
                }
                ids.append(item.spinnerId.toInt())
            }
        }
        ids.toString()
    }

    fun getSelectedCount(): Int {
        val selectedIds = getSelectedIdsString()
        val temp = Regex(",").split(selectedIds, 0).dropLastWhile { it.isEmpty() }
        // In single-select mode this is always 1, since the string holds one id even when that id
        // is 0.
        return if (!selectedIds.equals("", ignoreCase = true)) temp.size else 0
    }

    fun getFirstSelectedIndex(): Int {
        val items = getCopyAll()
        for (i in items.indices) {
            val item = items[i]
            if (item.spinnerId.toInt() != 0 && item.isChecked) {
                return i
            }
        }
        // Returns 0 when nothing is checked, which is also where setItems puts an inserted All
        // entry.
        return 0
    }
    override fun bindItem(binding: LayFilterBinding, item: SpinnerItem, position: Int) {
        // Detaching the old listener first stops the programmatic isChecked below from firing a
        // recycled row's callback.
        binding.checkBox.setOnCheckedChangeListener(null)
        binding.tvName.text = item.spinnerText
        binding.checkBox.isChecked =
            if (singleSelect) item.spinnerId.toInt() == selectedId else item.isChecked
        binding.checkBox.setOnCheckedChangeListener { button, checked ->
            onCheckedChanged(item, position, button, checked)
        }
        // In multi-select mode a row tap toggles the checkbox, which fires its listener and so
        // goes through onCheckedChanged.
        binding.root.onClickThrottle {
            if (singleSelect) {
                selectedId = item.spinnerId.toInt()
                notifyDataSetChanged()
                // The first argument is always true here, because selectedId was just set to this
                // id.
                childCheckListener?.let {
                    it(
                        item.spinnerId.toInt() == selectedId,
                        item.spinnerId.toInt(),
                        position
                    )
                }
            } else binding.checkBox.isChecked = !item.isChecked
        }
    }

    fun clearFilter() {
        filter.filter("")
    }

    fun setOnChildCheckedListener(onChildCheckChange: OnChildCheckedListener) {
        childCheckListener = onChildCheckChange
    }

    interface OnChildCheckedListener {
        operator fun invoke(
            isChecked: Boolean,
            spinnerId: Int,
            position: Int
        ) = onChildChecked2(isChecked, spinnerId, position)

        /** The name listeners implement; the adapter invokes the listener itself. */
        fun onChildChecked2(isChecked: Boolean, childId: Int, parentId: Int)
    }

    /**
     * Unlike setSelectedIdAndRefresh, this does not rebind, so visible checkboxes keep their old
     * state until the next bind.
     */
    fun setSelectedId(id: Int) {
        selectedId = id
    }

    fun setSelectedIdAndRefresh(id: Int) {
        selectedId = id
        notifyDataSetChanged()
    }

    fun setSingleSelect(value: Boolean) {
        singleSelect = value
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(filterItems: ArrayList<SpinnerItem>) {
        if (filterItems.size > 1) {
            // Sorts the caller's list in place by display text before it is stored.
            filterItems.sortBy { it.spinnerText }
        }
        replaceItems(filterItems)
        // The inserted All entry starts checked only when the selected count equals
        // getCopyAll().size, for example three items all checked in multi-select mode.
        if (filterItems.size > 0 && filterItems[0].spinnerId.toInt() != 0) {
            insertItem(
                0,
                SpinnerItem(
                    "0",
                    context.getString(R.string.all),
                    getSelectedCount() == getCopyAll().size
                )
            )
        }
        notifyDataSetChanged()
    }

    // Names callers use (aliases of the members above).
    val selectedCount: Int @JvmName("selectedCountOf") get() = getSelectedCount()
    val firstSelectedIndex: Int @JvmName("firstSelectedIndexOf") get() = getFirstSelectedIndex()
    val selectedIdsString: String @JvmName("selectedIdsStringOf") get() = getSelectedIdsString()
}
