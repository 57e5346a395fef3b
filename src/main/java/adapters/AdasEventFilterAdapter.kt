/*
 * Shows ADAS event filter rows with a checkbox each, in either multi-select mode, where each row's
 * isCheck flag is kept, or single-select mode, where only selectedId matters. A row click or
 * checkbox change flows into onItemCheckChanged, which updates flags, keeps the "All" row (id
 * ALL_ID, prepended by addAllOption) in step with the others, refreshes the list and calls the
 * registered listener. Callers read the outcome through getSelectedIdsString and getSelectedCount,
 * which both walk filteredItems from BaseRecyclerAdapter.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import extensions.ClickUtils
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AdasEventFilterModel

class AdasEventFilterAdapter(private val mContext: Context) : BaseRecyclerAdapter<AdasEventFilterModel, LayFilterBinding>(BindingInflater) {

    private var singleSelect = false
    private var selectedId = 0
    private var listener: OnChildCheckChangeListener? = null


    @SuppressLint("NotifyDataSetChanged")
    override fun bindItem(binding: LayFilterBinding, item: AdasEventFilterModel, position: Int) {
        // The listener is detached first so that setting isChecked on a reused view does not fire
        // onItemCheckChanged for this item.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.adasEvent
        binding.cbFilter.isChecked = if (singleSelect) item.adasEventId == selectedId else item.isCheck
        binding.cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            onItemCheckChanged(item, buttonView, isChecked)
        }
        ClickUtils.setClickListener(binding.root) {
            // In multi-select mode the row click only flips the checkbox, which then goes through
            // the checkbox listener set above.
            if (singleSelect) {
                selectedId = item.adasEventId
                notifyDataSetChanged()
                listener?.onChildCheckChange()
            } else
                binding.cbFilter.isChecked = !item.isCheck
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onItemCheckChanged(item: AdasEventFilterModel, buttonView: CompoundButton, isChecked: Boolean) {
        if (singleSelect) {
            selectedId = item.adasEventId
            notifyDataSetChanged()
        } else {
            item.isCheck = isChecked
            // The "All" row is synced in items here and again in filteredItems after the refresh.
            updateChildChecks(isChecked, item, items)
            notifyDataSetChanged()
            updateChildChecks(isChecked, item, filteredItems)
        }
        listener?.onChildCheckChange()
    }

    fun setOnChildCheckChangeListener(onChildCheckChange: OnChildCheckChangeListener) {
        this.listener = onChildCheckChange
    }

    // Toggling "All" updates every entry; toggling an entry keeps "All" in sync with the selection
    @Suppress("SameParameterValue")
    private fun updateChildChecks(isChecked: Boolean, item: AdasEventFilterModel, items: ArrayList<AdasEventFilterModel>?) {
        if (item.adasEventId != 0) {
            // The "All" row itself is not counted, so with four entries plus "All" in
            // filteredItems, four checked entries give 4 == 5 - 1 and tick "All".
            val allSelected = (getSelectedCount() == filteredItems.size - 1)
            val allObject = items!!.find { it.adasEventId == 0 }
            allObject?.let { it.isCheck = allSelected }
        } else {
            items!!.forEach {
                it.isCheck = isChecked
            }
        }
    }

    fun addAllOption(events: ArrayList<AdasEventFilterModel>) {
        events.sortWith { s1, s2 -> s1.adasEvent.compareTo(s2.adasEvent, true) }
        val allTypeItem = AdasEventFilterModel().apply {
            adasEventId = ALL_ID
            adasEvent = mContext.getString(R.string.all)
            // Evaluated before items is replaced below, so the count and size come from the list
            // held at this point.
            isCheck = (getSelectedCount() == filteredItems.size)
        }
        events.add(0, allTypeItem)
        items = events
        notifyDataSetChanged()
    }

    @SuppressLint("DefaultLocale")
    fun getSelectedIdsString(): String {
        if (singleSelect)
            return selectedId.toString()
        val value = java.lang.StringBuilder()
        for (item in filteredItems) {
            if (item.adasEventId != ALL_ID && item.isCheck) {
                val id = item.adasEventId
                // Checked entries with ids 3 and 7 give "3,7"; with none checked the result stays
                // empty.
                if (value.isNotEmpty()) {
                    value.append(",$id")
                } else {
                    value.append(id)
                }
            }
        }
        return value.toString()
    }

    fun getSelectedCount(): Int {
        val selectedIds = getSelectedIdsString()
        // An empty string means no selection, while "3,7" splits into two ids; in single-select
        // mode the string is one id, so the count is 1.
        return if (selectedIds.equals("", ignoreCase = true)) 0 else {
            val ids = selectedIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            ids.size
        }
    }

    fun getFirstSelectedPosition(): Int {
        val index = filteredItems.indexOfFirst { it.adasEventId != ALL_ID && it.isCheck }
        // With no checked entry this falls back to position 0.
        return if (index >= 0) index else 0
    }

    fun clearFilter() {
        filter.filter("")
    }

    interface OnChildCheckChangeListener {
        fun onChildCheckChange()
    }

    companion object {
        const val ALL_ID = 0
    }
}
