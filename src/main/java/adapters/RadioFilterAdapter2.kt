/*
 * Shows the entries of the rent_status string array as a single-choice radio list, comparing them
 * with selectedValue ignoring case. The first entry starts selected. Any check change makes the
 * checked row the selection and redraws all rows. The read methods look only at filteredItems.
 */
package adapters

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import extensions.setOnClick
import java.util.Collections
import app.layout.binding.LayFilterRadioBinding

class RadioFilterAdapter2(private val mContext: Context) :
    BaseRecyclerAdapter<String, LayFilterRadioBinding>(LayFilterRadioBinding::inflate) {

    private var selectedValue = ""
    private var pendingSelection: String? = null

    init {
        val stringArray = mContext.resources.getStringArray(R.array.rent_status)
        val arrayList = ArrayList<String>()
        Collections.addAll(arrayList, *stringArray)
        replaceItems(arrayList)
        // The rent_status array must be non-empty, or this index fails.
        selectedValue = arrayList[0]
    }

    override fun bindItem(binding: LayFilterRadioBinding, item: String, i: Int) {
        binding.tvFilterName.text = item
        // Detached first so setting isChecked during binding does not fire onItemChecked.
        binding.rbFilter.setOnCheckedChangeListener(null)
        binding.rbFilter.isChecked = selectedValue.equals(item, ignoreCase = true)
        binding.rbFilter.setOnCheckedChangeListener { compoundButton, b ->
            onItemChecked(item, compoundButton, b)
        }
        // Only the row whose text matches R.string.all changes its divider, showing it.
        if (item.equals(mContext.getString(R.string.all), ignoreCase = true)) {
            binding.viewDivider.visibility =
                if (item.equals(mContext.getString(R.string.all), ignoreCase = true)) View.VISIBLE else View.INVISIBLE
        }
        // A tap toggles the radio, which fires onItemChecked. Tapping the already-selected row
        // still keeps it selected after the redraw.
        setOnClick(binding.root) {
            binding.rbFilter.isChecked = !binding.rbFilter.isChecked
        }
    }

    /**
     * isChecked is ignored, so any check change makes this item the selection.
     */
    private fun onItemChecked(item: String, buttonView: CompoundButton, isChecked: Boolean) {
        pendingSelection = ""
        selectedValue = item
        notifyDataSetChanged()
    }

    fun setSelectedValue(sSelected:String){
        selectedValue = sSelected
        notifyDataSetChanged()
    }

    /**
     * Returns 0 when no filtered entry matches.
     */
    fun getSelectedPosition(): Int {
        filteredItems.forEachIndexed { i, _ ->
            if (selectedValue.equals(filteredItems[i], ignoreCase = true)) return i
        }
        return 0
    }

    fun getSelectedItem(): String {
        // With no match this falls back to the first filtered entry, so at least one must exist.
        return filteredItems.firstOrNull { selectedValue.equals(it, ignoreCase = true) } ?: filteredItems[0]
    }


}
