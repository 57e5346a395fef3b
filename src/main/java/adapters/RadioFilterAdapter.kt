/*
 * Shows a single-choice list of strings. The selection is stored as one string, compared without
 * regard to case, rather than as a position. Binding checks the matching row, and checking any row
 * replaces the selection and rebinds every row.
 */
package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterRadioBinding
import extensions.setClickListener

class RadioFilterAdapter : BaseRecyclerAdapter<String, LayFilterRadioBinding>(LayFilterRadioBinding::inflate) {

    private var sSelected: String = ""

    fun setSelected(sSelected: String) {
        this.sSelected = sSelected
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int {
        for (i in 0 until getCopyAll().size){
            if (sSelected.equals(getCopyAll()[i], true)) {
                return i
            }
        }
        // Falls back to 0 when no item matches the stored selection.
        return 0
    }

    /**
     * JVM names are set so these property getters do not clash with the getSelectedItem and
     * getSelectedPosition methods, which have the same signatures.
     */
    @get:JvmName("selectedItemValue") val selectedItem: String get() = getSelectedItem()
    @get:JvmName("selectedPositionValue") val selectedPosition: Int get() = getSelectedPosition()

    fun getSelectedItem(): String {
        for (i in 0 until getCopyAll().size){
            if (sSelected.equals(getCopyAll()[i], true)) {
             return   getCopyAll()[i]
            }
        }
        // Falls back to the first item when nothing matches; an empty list makes this throw.
        return getCopyAll()[0]
    }

    override fun bindItem(binding: LayFilterRadioBinding, item: String, position: Int) {
        binding.tvFilterName.text = item
        binding.rbFilter.setOnCheckedChangeListener(null)
        binding.rbFilter.isChecked = sSelected.equals(item, true)
        binding.rbFilter.setOnCheckedChangeListener { _, isChecked ->
            sSelected = item
            notifyDataSetChanged()
        }
        binding.root.setClickListener { binding.rbFilter.isChecked = !binding.rbFilter.isChecked }
    }

}
