/*
 * Shows VehicleInfo entries as a checkbox list and reports the choice as an id string, either as
 * one selectedId (single mode) or as the comma-joined ids of entries whose isCheck flag is set
 * (multi mode). setFilterItems loads the list, sorts it by name and puts a synthetic "All" entry
 * with id 0 at the top. bindItem wires each row's checkbox and row click. In multi mode, a change
 * to one row updates the "All" entry in both the displayed items and the getCopyAll() list.
 * singleMode starts true and is never reassigned in this class.
 */
package adapters

import android.content.Context
import android.util.Log
import com.welratec.trakzeelocal.R
import java.util.ArrayList
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import vehicle.VehicleInfo
import viewext.setSafeClickListener

class CheckableFilterAdapter(mContext: Context) :
    BaseRecyclerAdapter<VehicleInfo, LayFilterBinding>(LayFilterBinding::inflate) {
    private val context: Context = mContext
    private var singleMode = true
    private var selectedId = 0
    /**
     * Single mode returns selectedId as text, so "0" when nothing has been picked. Multi mode
     * skips the id-0 "All" entry and joins the checked ids, e.g. checked 3 and 7 give "3,7" and
     * none gives "".
     */
    fun getSelectedIds() : String{
        val ids = StringBuilder()

        if(singleMode) return selectedId.toString()

        for (item in getCopyAll()) {
            if (item.id != 0 && item.isCheck) {
                if (ids.isNotEmpty()) {
                    ids.append("," + item.id.toString())
                } else {
                    ids.append(item.id.toString())
                }
            }
        }

        return ids.toString()
    }

    override fun bindItem(
        binding: LayFilterBinding,
        item: VehicleInfo,
        holderPosition: Int
    ) {
        // Detach the old listener before setting isChecked, so that binding a recycled view does
        // not fire the previous item's handler.
        binding.cbFilter.setOnCheckedChangeListener (null)
        binding.tvFilterName.text = item.name
        binding.cbFilter.isChecked = if(singleMode) item.id == selectedId else item.isCheck

        binding.cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            if(singleMode) {
                setSelectedId(item.id)
                notifyDataSetChanged()
            } else {
                Log.e("TAG", "populateItem: check all")
                item.isCheck = isChecked
                // The displayed items are updated and redrawn first, then the same rule is applied
                // to getCopyAll() so that both lists stay consistent.
                setChildrenChecked(isChecked, item, items)
                notifyDataSetChanged()
                setChildrenChecked(isChecked, item, getCopyAll())
            }
            // Runs after the selection state has changed; with no listener set, it only logs.
            onChildCheckedListener?.onChildChecked(isChecked, item.id, holderPosition)?:Log.e("TAG", "populateItem: onChildCheckChange null")
        }

        // In single mode a row tap selects the item directly. In multi mode it flips the checkbox,
        // which runs the checked-change handler above.
        binding.root.setSafeClickListener {
            if(singleMode){
                setSelectedId(item.id)
                notifyDataSetChanged()
                onChildCheckedListener?.onChildChecked(binding.cbFilter.isChecked, item.id, holderPosition)
            } else {
                binding.cbFilter.isChecked = !item.isCheck
            }
        }
    }

    // The entry with id 0 is the "All" option
    private fun setChildrenChecked(isChecked: Boolean, item : VehicleInfo, list : ArrayList<VehicleInfo>?) {
        // Toggling "All" sets every entry to the same state. Changing any other entry only
        // unchecks "All".
        if (item.id == 0) {
            for (item1 in list!!) {
                item1.isCheck = isChecked
            }
        } else {
            for (item1 in list!!) {
                if (item1.id == 0) {
                    item1.isCheck = false
                    break
                }
            }
        }
    }

    /**
     * Runs the adapter's filter with an empty query.
     */
    fun applyFilter() = filter.filter("")

    fun setSelectedId(id : Int){
        selectedId = id
    }

    /**
     * The JvmName overrides stop this getter and the setter below from clashing on the JVM with
     * getSelectedIds() and setSelectedIdAndRefresh(Int).
     */
    @get:JvmName("selectedIdsValue") val selectedIds: String get() = getSelectedIds()
    var selectedIdAndRefresh: Int
        get() = selectedId
        @JvmName("selectedIdAndRefreshTo") set(value) = setSelectedIdAndRefresh(value)

    /**
     * Unlike setSelectedId, this also redraws the list so the checkmarks follow the new id.
     */
    fun setSelectedIdAndRefresh(id : Int){
        selectedId = id
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Sorting happens before "All" is added, so "All" stays first whatever its name. It is added
     * only when the sorted list is non-empty and does not already start with id 0.
     */
    fun setFilterItems(childList: ArrayList<VehicleInfo>) {

        if(childList.size > 1)
            childList.sortWith(compareBy { it.name })
        addItems(childList)
        if(childList.size > 0 && childList[0].id != 0) {
            val allVehicle = context.getString(R.string.all)
            addFilterItem(0, VehicleInfo(allVehicle, 0))
        }
        notifyDataSetChanged()
    }

    private var onChildCheckedListener: OnChildCheckedListener? = null

    interface OnChildCheckedListener {
        fun onChildChecked(isChecked: Boolean, id: Int, holderPosition: Int)
    }
}
