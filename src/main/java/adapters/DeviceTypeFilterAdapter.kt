/*
 * Shows a checkbox list of device models with two modes. Single-select mode keeps one chosen id in
 * selectedModelId. Multi-select mode stores isCheck on each item and uses an entry with model id 0
 * as an "all" switch. BaseRecyclerAdapter supplies both the full items list and the filteredItems
 * list. The selection readers build their results from filteredItems only, and ChildCheckListener
 * is told when the selection changes.
 */
package adapters

import android.content.Context
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import extensions.setOnClick
import app.layout.binding.LayFilterBinding
import welratec.trakzee.models.DeviceTypeItem

class DeviceTypeFilterAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<DeviceTypeItem, LayFilterBinding>(LayFilterBinding::inflate) {

    /**
     * Must be set before setFilterItems, because the id of the inserted "all" entry (-1 or 0)
     * depends on it.
     */
    private var singleSelect = false
    private var selectedModelId: Int = 0
    private var childCheckListener: ChildCheckListener? = null

    interface ChildCheckListener {
        fun onChildCheckChanged()
    }

    override fun bindItem(binding: LayFilterBinding, item: DeviceTypeItem, viewType: Int) {
        // Detached first so setting isChecked during binding does not fire onCheckChanged.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.deviceModel
        binding.cbFilter.isChecked = if (singleSelect) item.deviceModelId == selectedModelId else
            item.isCheck
        binding.cbFilter.setOnCheckedChangeListener { compoundButton, b ->
            onCheckChanged(
              item,
                compoundButton,
                b
            )
        }
        // In single mode a row tap selects directly; in multi mode it flips the checkbox, which
        // fires onCheckChanged.
        setOnClick(binding.root) {
            if (singleSelect) {
                selectedModelId = item.deviceModelId
                notifyDataSetChanged()
                childCheckListener?.onChildCheckChanged()
            } else binding.cbFilter.isChecked = !item.isCheck
        }
    }

    /**
     * In single mode only the row-tap path notifies childCheckListener.
     */
    private fun onCheckChanged(item: DeviceTypeItem, buttonView: CompoundButton, isChecked: Boolean) {
        if (singleSelect) {
            selectedModelId = item.deviceModelId
            notifyDataSetChanged()
        } else {
            item.isCheck = isChecked
            // The change is applied to both the full and the filtered list, so entries hidden by
            // filtering stay consistent.
            propagateCheck(isChecked, item, items)
            notifyDataSetChanged()
            propagateCheck(isChecked, item, filteredItems)
            childCheckListener?.onChildCheckChanged()
        }
    }

    // Keeps the entry with model id 0 in sync with the individual selections, or applies its state to all entries
    private fun propagateCheck(isChecked: Boolean, item: DeviceTypeItem, items: java.util.ArrayList<DeviceTypeItem>?) {
        if (item.deviceModelId != 0) {
            // Example: with 5 filtered entries, the model-0 entry becomes checked once 4 ids are
            // selected.
            val isAllModel = getSelectedCount() == (filteredItems.size - 1)
            items!!.firstOrNull { it.deviceModelId == 0 }?.isCheck = isAllModel
        } else items!!.forEach {
            it.isCheck = isChecked
        }
    }

    fun setFilterItems(filterItems: ArrayList<DeviceTypeItem>) {
        // Adds the "all" entry only when the first item's id is not already 0, changing the
        // caller's list in place. An empty list gets no entry.
        if (filterItems.size > 0 && filterItems[0].deviceModelId != 0)
            filterItems.add(
                0,
                DeviceTypeItem(if (singleSelect) -1 else 0, mContext.getString(R.string.all), true)
            )
        replaceItems(filterItems)
        notifyDataSetChanged()
    }

    /**
     * The JvmName annotations keep these getters from clashing on the JVM with the get… functions
     * below.
     */
    @get:JvmName("selectedIdsValue") val selectedIds: String get() = getSelectedIds()
    @get:JvmName("selectedCountValue") val selectedCount: Int get() = getSelectedCount()
    @get:JvmName("firstCheckedPositionValue") val firstCheckedPosition: Int get() = getFirstCheckedPosition()

    /**
     * Example: with ids 3 and 7 checked, this returns "3,7", and the id 0 entry is never included.
     * In single mode it returns selectedModelId even when that is 0.
     */
    fun getSelectedIds(): String {
        if (singleSelect)
            return "$selectedModelId"
        val b = StringBuilder()
        filteredItems.forEach {
            if (it.deviceModelId != 0) {
                if (it.isCheck) {
                    if (b.isNotEmpty()) b.append(",").append(it.deviceModelId)
                    else b.append("${it.deviceModelId}")
                }
            }
        }
        return b.toString()
    }

    fun getSelectedCount(): Int {
        val deviceModelIds = getSelectedIds()
        // An empty id string splits to [""], which dropLastWhile empties, so no selection counts
        // as 0.
        val remainingCount = deviceModelIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size
        return if (!getSelectedIds().equals("", ignoreCase = true)) remainingCount else 0
    }

    /**
     * Returns 0 both when nothing is checked and when position 0 is checked.
     */
    fun getFirstCheckedPosition(): Int {
        filteredItems.forEachIndexed { i, _ ->
            if (filteredItems[i].deviceModelId != 0 && filteredItems[i].isCheck) return i
        }
        return 0
    }

    /**
     * An empty query clears filtering.
     */
    fun clearFilter() {
        filter.filter("")
    }

    fun setChildCheckListener(onChildCheckChange: ChildCheckListener) {
        childCheckListener = onChildCheckChange
    }

    /**
     * Redraws but does not notify childCheckListener.
     */
    fun setSelectedModel(modelId: Int) {
        selectedModelId = modelId
        notifyDataSetChanged()
    }

    fun setSingleSelect(singleSelect: Boolean) {
        this.singleSelect = singleSelect
    }

    /**
     * The JvmName on the setter keeps it from clashing with setSingleSelect.
     */
    var isSingleSelect: Boolean
        get() = singleSelect
        @JvmName("setSingleSelectValue") set(value) = setSingleSelect(value)
}
