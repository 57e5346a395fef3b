/*
 * Shows vehicle rows with a checkbox and tracks the choice in one of two modes. In single mode,
 * one id is held in selectedId, and a row is checked when its id matches. In multi mode, each
 * VehicleInfo2 carries its own isCheck flag, and the entry with id 0 acts as "All". Checkbox
 * changes run onItemChecked, which updates state, redraws and reports to the listener; selectedIds
 * reads the result back.
 */
package adapters

import android.content.Context
import android.util.Log
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.ui.onClick
import app.vehicle.VehicleInfo2
import com.welratec.trakzeelocal.R
import app.layout.binding.LayFilterBinding

class FilterCheckAdapter2(private val mContext: Context) : BaseRecyclerAdapter<VehicleInfo2, LayFilterBinding>(LayFilterBinding::inflate) {

    private var listener: OnChildCheckListener? = null
    private var singleSelect: Boolean = true
    /**
     * Starts at 0, which is also the id of the "All" entry.
     */
    private var selectedId = 0

    /**
     * In multi mode, flags are set on the shown items and again on the getCopyAll list, so
     * selectedIds, which reads that list, sees the same state.
     */
    private fun onItemChecked(item: VehicleInfo2, position: Int, checkBox: CompoundButton, isChecked: Boolean) {
        if (singleSelect) {
            setSelectedId(item.id)
            notifyDataSetChanged()
        } else {
            Log.e("TAG", "populateItem: check all")

            item.isCheck = isChecked

            setChildrenChecked(isChecked,item,items)
            notifyDataSetChanged()

            setChildrenChecked(isChecked,item,getCopyAll())

        }
        if (listener != null)
            // The callback gets the same arguments in both modes: the new check state, the row's
            // id and its position.
            listener!!.onChildCheckChanged(isChecked, item.id, position)
        else
            Log.e("TAG", "populateItem: onChildCheckChange null")
    }

    // The entry with id 0 is the "All" entry
    private fun setChildrenChecked(isChecked: Boolean, item: VehicleInfo2, items: ArrayList<VehicleInfo2>?) {

        // Checking or unchecking any other row clears "All"; toggling "All" sets every row to its
        // new state.
        if(item.id != 0){
            items!!.firstOrNull { it.id == 0 }?.isCheck = false
        }else{
            items!!.forEach{ it.isCheck = isChecked}
        }

    }


    fun interface OnChildCheckListener {
        fun onChildCheckChanged(isChecked: Boolean, id: Int, index: Int)
    }

    val selectedIds: String
        get() {
            // For example, with rows 0 ("All"), 4 and 7 checked, the result is "4,7". The "All"
            // row is never listed, and an empty selection gives an empty string.
            val selectedVehicleIds = StringBuilder()
            if (singleSelect) {
                return selectedId.toString()
            } else {
                for (item in getCopyAll()) {
                    if (item.id != 0 && item.isCheck) {
                        if (selectedVehicleIds.isNotEmpty())
                            selectedVehicleIds.append("," + item.id)
                        else
                            selectedVehicleIds.append(item.id)
                    }
                }
            }
            return selectedVehicleIds.toString()
        }

    override fun bindItem(binding: LayFilterBinding, item: VehicleInfo2, position: Int) {
        // Detached first so that setting isChecked on a reused view does not fire the old row's
        // listener and call onItemChecked.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.name
        if (singleSelect) binding.cbFilter.isChecked = item.id == selectedId else binding.cbFilter.isChecked = item.isCheck
        binding.cbFilter.setOnCheckedChangeListener { checkBox, isChecked ->
            onItemChecked(
                item,
                position,
                checkBox,
                isChecked
            )
        }
        binding.root.onClick {
            if(singleSelect){
                setSelectedId(item.id)
                notifyDataSetChanged()
                listener?.onChildCheckChanged(binding.cbFilter.isChecked,item.id,position)
            }else{
                // A row tap toggles the checkbox, which fires the listener set above and so runs
                // onItemChecked.
                binding.cbFilter.isChecked = !item.isCheck
            }

        }

    }

    /**
     * The property getter already compiles to getSelectedIds on the JVM, so this function needs
     * another JVM name to avoid a clash.
     */
    @JvmName("selectedIdsOf") fun getSelectedIds(): String = selectedIds

    fun setSelectedId(selectedId: Int) {
        this.selectedId = selectedId
    }

    fun resetFilter() {
        filter.filter("")
    }

    override fun getItemCount(): Int = items.size

    /**
     * Unlike setSelectedId, this also redraws the rows so the check mark moves.
     */
    fun updateSelectedId(selectedId: Int){
        this.selectedId = selectedId
        notifyDataSetChanged()
    }

    /**
     * Sorts by name, then puts "All" at index 0 unless the list is empty or already starts with id
     * 0; for example, [Van, Bus] becomes [All, Bus, Van].
     */
    fun setItems(filterItems: ArrayList<VehicleInfo2>) {
        if (filterItems.size > 1)
            filterItems.sortWith(compareBy { it.name })

        replaceItems(filterItems)
        if(filterItems.size > 0 && filterItems[0].id != 0)
            insertItem(0,VehicleInfo2(mContext.getString(R.string.all),0))

        notifyDataSetChanged()
    }
}
