/*
 * Shows a single-choice list of strings as radio rows, keeping one selected string that is matched
 * without regard to case.
 */
package adapters

import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.FilterRadioBinding
import extension.click

class RadioListAdapter : BaseRecyclerAdapter<String, FilterRadioBinding>(FilterRadioBinding::inflate) {
    private var selectedItem: String = ""

    private fun onRadioCheckChanged(item: String, buttonView: CompoundButton, isChecked: Boolean) {
        // The selection is set whether the button was checked or unchecked, so tapping an already
        // selected row leaves it selected after the rebind.
        selectedItem = item
        notifyDataSetChanged()
    }

    fun setSelectedItem(sSelected: String) {
        selectedItem = sSelected
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int {
        for (i in filteredItems.indices) {
            if (selectedItem.equals(filteredItems[i], ignoreCase = true)) {
                return i
            }
        }
        // Falls back to 0 when nothing matches. findSelectedItem likewise falls back to the first
        // item and needs at least one filtered item.
        return 0
    }

    fun findSelectedItem(): String {
        for (i in filteredItems.indices) {
            if (selectedItem.equals(filteredItems[i], ignoreCase = true)) {
                return filteredItems[i]
            }
        }
        return filteredItems[0]
    }

    override fun bindItem(binding: FilterRadioBinding, item: String, position: Int) {
        binding.tvFilterTitle.text = item
        // The listener is removed before isChecked is set, so binding a recycled row does not
        // count as a user choice.
        binding.rbFilter.setOnCheckedChangeListener(null)
        binding.rbFilter.isChecked = selectedItem.equals(item, ignoreCase = true)
        binding.rbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            onRadioCheckChanged(item, buttonView, isChecked)
        }
        binding.root.click {
            binding.rbFilter.isChecked = !binding.rbFilter.isChecked
        }
    }
}
