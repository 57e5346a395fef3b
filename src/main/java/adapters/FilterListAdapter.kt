/*
 * Lists VehicleInfo2 filter choices, each with a checkbox. In single-select mode, one selectedId
 * marks the choice; in multi-select mode, each item's isCheck flag does. setItems sorts entries by
 * name and puts an "all" entry with id 0 at the top. In multi mode, toggling "all" sets every
 * entry, and toggling any other entry clears "all". Changes are reported to OnChildCheckListener,
 * and selectedIds and countSelected read the current selection back as comma-separated ids.
 */
package adapters

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import app.vehicle.VehicleInfo2
import com.welratec.trakzeelocal.R
import extensions.setClickListener

class FilterListAdapter(private val mContext: Context) : BaseRecyclerAdapter<VehicleInfo2, LayFilterBinding>(FilterBindingFactory.instance) {

    private var listener: OnChildCheckListener? = null
    /**
     * Used only in single-select mode; 0 is the id of the "all" row.
     */
    private var selectedId = 0
    private var singleSelect = true

    /**
     * Single mode returns selectedId as text. Multi mode joins the checked ids from getCopyAll,
     * skipping the id-0 row, so checked items 5 and 9 give "5,9".
     */
    val selectedIds: String
        get() {
            val data = StringBuilder()
            return if (singleSelect) selectedId.toString() else {
                getCopyAll().forEach {
                    if (it.id != 0) {
                        if (it.isCheck) {
                            data.append(if (data.isNotEmpty()) ",${it.id}" else "${it.id}")
                        }
                    }
                }
                data.toString()
            }
        }
    /**
     * Counts the ids by splitting selectedIds on commas: "5,9" gives 2 and an empty string gives
     * 0.
     */
    val countSelected: Int
        get() {
            val selectedIds = this.selectedIds
            val split = selectedIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            return if (selectedIds.equals("", ignoreCase = true)) 0 else split.size
        }

    /**
     * Returns the index in getCopyAll of the first checked entry other than "all", or 0 when none
     * is checked.
     */
    fun indexOfFirstChecked(): Int {
        for (i in 0..getCopyAll().lastIndex) {
            if (getCopyAll()[i].id != 0)
                if (getCopyAll()[i].isCheck)
                    return i
        }
        return 0
    }

    private fun onChildCheckChanged(
        item: VehicleInfo2,
        position: Int,
        button: CompoundButton,
        checked: Boolean
    ) {
        // In single mode the item becomes the only selection whatever the checkbox value, and the
        // refresh redraws the other rows as unchecked.
        if (singleSelect) {
            setSelectedId(item.id)
            notifyDataSetChanged()
        } else {
            Log.e("TAG","populateItem: check all")
            // The flag is set on the item first. The "all" rule is then applied to getItems, the
            // list is redrawn, and the same rule is applied to getCopyAll.
            item.isCheck = checked
            updateChildren(checked, item, getItems())
            notifyDataSetChanged()
            updateChildren(checked, item, getCopyAll())
        }

        if (listener != null) {
            listener?.onChildChecked(checked, item.id, position)
        } else {
            Log.e("TAG","populateItem: onChildCheckChange null")
        }

    }

    fun applyFilter() {
        filter.filter("")
    }

    /**
     * Toggling a regular entry unchecks the id-0 row. Toggling the id-0 row copies its state to
     * every entry, so unchecking "all" unchecks everything in the list.
     */
    private fun updateChildren(checked: Boolean, item: VehicleInfo2, list: ArrayList<VehicleInfo2>) {
        if (item.id != 0) {
            list.firstOrNull { it.id == 0 }?.isCheck = false
        } else list.forEach { it.isCheck = checked }
    }

    fun setOnChildCheckListener(onChildCheckChange: OnChildCheckListener) {
        this.listener = onChildCheckChange
    }

    interface OnChildCheckListener {
        fun onChildChecked(checked: Boolean, childId: Int, position: Int)
    }

    override fun getItemCount(): Int {
        return getItems().size
    }

    fun setItems(filterItems: ArrayList<VehicleInfo2>) {
        // Sorting comes before the insert, so the "all" entry ends up first. It is added only to a
        // non-empty list whose first sorted entry does not already have id 0.
        if (filterItems.size > 1) filterItems.sortWith(ItemComparator())
        replaceItems(filterItems)
        if (filterItems.size > 0 && filterItems[0].id != 0) insertItem(
            0,
            VehicleInfo2(mContext.getString(R.string.all), 0)
        )
        notifyDataSetChanged()
    }

    fun setSelectedId(id: Int) {
        selectedId = id
    }

    /**
     * Handles taps on the whole row. In single mode it selects the item and reports it as checked.
     * In multi mode it flips the checkbox, which then runs onChildCheckChanged through the
     * checkbox listener.
     */
    private inner class RowClickHandler(
        private val binding: LayFilterBinding,
        private val item: VehicleInfo2,
        private val position: Int
    ) : (View) -> Unit {
        override fun invoke(p1: View) {
            onRowClick(p1)
        }

        fun onRowClick(view: View) {
            if (singleSelect) {
                setSelectedId(item.id)
                notifyDataSetChanged()
                listener?.onChildChecked(item.id == selectedId, item.id, position)
            } else binding.cbFilter.isChecked = !item.isCheck
        }

    }

    override fun bindItem(binding: LayFilterBinding, item: VehicleInfo2, position: Int) {
        // The old listener is removed before isChecked is set, so rebinding a recycled row does
        // not fire a change for that row's previous item.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.name

        // The checked state comes from selectedId in single mode and from the item's own flag in
        // multi mode.
        binding.cbFilter.isChecked = if (singleSelect) item.id == selectedId else item.isCheck

        binding.cbFilter.setOnCheckedChangeListener { button, checked ->
            onChildCheckChanged(
                item,
                position,
                button,
                checked
            )
        }

        // Make entire row clickable
        binding.root.setClickListener(RowClickHandler(binding, item, position))

    }

}
