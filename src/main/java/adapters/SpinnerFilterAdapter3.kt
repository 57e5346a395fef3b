/*
 * Shows SpinnerItem rows with checkboxes for a filter. By default it is single-select, keyed by
 * selectedSpinnerId; in multi-select an "All" entry with id "0" checks every item. Ids are strings
 * parsed with toInt(), so each one must be numeric. setSpinnerItems sorts the items and prepends
 * All. bindItem routes taps to onSpinnerChecked or straight to the listener, and callers read
 * selections through selectedIdsString or the aliases at the end.
 */
package adapters

import android.content.Context
import android.util.Log
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import extensions.setClickListener
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.SpinnerItem

class SpinnerFilterAdapter3(private val mContext: Context) :
    BaseRecyclerAdapter<SpinnerItem, LayFilterBinding>(LayFilterBinding::inflate) {

    private var childCheckListener: OnSpinnerCheckChangeListener? = null
    private var selectedSpinnerId: Int = 0
    private var singleSelect: Boolean = true

    override fun getItemCount(): Int {
        return items.size
    }

    fun setSpinnerItems(filterItems: ArrayList<SpinnerItem>) {
        if (filterItems.size > 1) {
            filterItems.sortWith(SpinnerTextComparator())
        }
        replaceItems(filterItems)

        val name = mContext.getString(R.string.all)
        // This value is computed before All is inserted. In the default single-select mode
        // countSelected() is 1, so All starts checked only when exactly one item was passed in.
        val checked = countSelected() == getCopyAll().size

        // All is inserted on every call, with no check for an existing entry with id 0.
        insertItem(0, SpinnerItem("0", name, checked))

        notifyDataSetChanged()
    }

    val selectedIdsString: String
        get() {
            val sb = StringBuilder()
            // Single-select returns the chosen id as text. Multi-select joins the checked non-zero
            // ids, e.g. "2,5".
            if (singleSelect) return selectedSpinnerId.toString()
            for (spinner in getCopyAll()) {
                if (spinner.spinnerId.toInt() == 0) continue
                if (spinner.isChecked) {
                    val splitComma = sb.isNotEmpty()
                    if (splitComma) sb.append(",").append(spinner.spinnerId.toInt())
                    else sb.append(spinner.spinnerId.toInt())
                }
            }
            return sb.toString()
        }

    fun countSelected(): Int {
        val split = selectedIdsString.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        // An empty string means nothing is checked; single-select always gives 1.
        return if (selectedIdsString.isEmpty()) 0 else split.size
    }

    fun indexOfFirstChecked(): Int {
        for (i in getCopyAll().indices) {
            if (getCopyAll()[i].spinnerId.toInt() != 0 && getCopyAll()[i].isChecked) return i
        }
        // The return value 0 means both "none checked" and the index of the All entry.
        return 0
    }

    override fun bindItem(binding: LayFilterBinding, item: SpinnerItem, position: Int) {
        // The listener is cleared before isChecked is set, so the assignment does not trigger a
        // handler bound to a previous item.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.spinnerText

        if (singleSelect) {
            binding.cbFilter.isChecked = item.spinnerId.toInt() == selectedSpinnerId
        } else binding.cbFilter.isChecked = item.isChecked

        binding.cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            onSpinnerChecked(item, position, buttonView, isChecked)
        }
        binding.root.setClickListener {
            if (singleSelect) {
                // Single-select row taps notify the listener directly, with hasChecked true, the
                // spinner id as the second argument and the row position as the third.
                setSelectedSpinnerId(item.spinnerId.toInt())
                notifyDataSetChanged()
                if (childCheckListener != null) {
                    childCheckListener!!.onChildChecked(
                        true,
                        item.spinnerId.toInt(),
                        position
                    )
                }
            } else binding.cbFilter.isChecked = !item.isChecked
        }
    }

    private fun onSpinnerChecked(
        item: SpinnerItem,
        position: Int,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        if (singleSelect) {
            setSelectedSpinnerId(item.spinnerId.toInt())
            notifyDataSetChanged()
        } else {
            Log.e("TAG", "populateItem: check all")
            item.isChecked = isChecked
            setChildrenChecked(isChecked, item, items)
            notifyDataSetChanged()
            setChildrenChecked(isChecked, item, getCopyAll())
        }

        if (childCheckListener != null) {
            // hasChecked is always true in single-select; in multi-select it carries the new box
            // state.
            childCheckListener!!.onChildChecked(singleSelect || isChecked, item.spinnerId.toInt(), position)
        } else Log.e("TAG", "populateItem: onChildCheckChange null")
    }

    // Spinner id 0 is the "All" entry: checking it checks every item,
    // checking any other item unchecks the "All" entry.
    private fun setChildrenChecked(
        isChecked: Boolean,
        item: SpinnerItem,
        items: java.util.ArrayList<SpinnerItem>
    ) {
        // Any change to a non-zero item, checked or unchecked, clears All. Nothing here sets All
        // back to true, even when every item ends up checked.
        val spinnerId = item.spinnerId.toInt()
        if (spinnerId != 0) {
            for (child in items) {
                if (child.spinnerId.toInt() == 0) {
                    child.isChecked = false
                    break
                }
            }
        } else {
            for (spinner in items) {
                spinner.isChecked = isChecked
            }
        }
    }

    fun clearFilter() {
        getFilter().filter("")
    }

    fun setChildCheckListener(onChildCheckChange: OnSpinnerCheckChangeListener) {
        this.childCheckListener = onChildCheckChange
    }


    /**
     * This does not refresh rows; selectSpinnerId below sets the same field and also calls
     * notifyDataSetChanged.
     */
    fun setSelectedSpinnerId(selectedSpinnerId: Int) {
        this.selectedSpinnerId = selectedSpinnerId
    }

    fun selectSpinnerId(selectedSpinnerId: Int) {
        this.selectedSpinnerId = selectedSpinnerId
        notifyDataSetChanged()
    }

    /**
     * Changing the mode does not redraw rows, so set it before binding or refresh afterwards.
     */
    fun setSingleSelect(singleSelect: Boolean) {
        this.singleSelect = singleSelect
    }

    interface OnSpinnerCheckChangeListener {
        fun onChildChecked(hasChecked: Boolean, position: Int, childPosition: Int)
    }

    private class SpinnerTextComparator : Comparator<SpinnerItem> {
        override fun compare(s1: SpinnerItem, s2: SpinnerItem): Int {
            // compareValues orders null texts before non-null ones.
            return compareValues(s1.spinnerText, s2.spinnerText)
        }
    }

    // Names callers use (aliases of the members above).
    val indexOfFirstChecked: Int get() = indexOfFirstChecked()
    val idsString: String get() = selectedIdsString
    var spinnerItems: ArrayList<SpinnerItem>
        get() = items
        @JvmName("assignSpinnerItems") set(value) = setSpinnerItems(value)
}
