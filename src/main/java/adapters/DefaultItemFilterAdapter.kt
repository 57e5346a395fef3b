/*
 * Checkbox list adapter for DefaultItem entries with an "All" entry of id 0. In single mode it
 * keeps one selectedId; in multi mode it uses each item's isCheck flag. getSelectedIds turns the
 * selection into a comma-joined string, and getSelectedCount and findFirstCheckedIndex are built
 * on it and on getCopyAll(). In multi mode, each checkbox change re-evaluates "All" in both the
 * displayed items and getCopyAll(). The optional checkListener hears every change.
 */
package adapters

import android.content.Context
import android.util.Log
import com.welratec.trakzeelocal.R
import java.util.ArrayList
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import welratec.trakzee.models.DefaultItem
import extensions.setClickListener

class DefaultItemFilterAdapter(mContext: Context) :
    BaseRecyclerAdapter<DefaultItem, LayFilterBinding>(LayFilterBinding::inflate) {
    private val context: Context = mContext
    private var singleMode = true
    private var selectedId = 0

    /**
     * Single mode returns selectedId as text. Multi mode joins checked ids other than 0 from
     * getCopyAll(), e.g. "3,7", or "" when none are checked.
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

    fun clearSelection() {
        selectedId = 0
    }

    /**
     * Counts the entries in the id string, e.g. "3,7" gives 2 and "" gives 0. In single mode the
     * string is never empty, so the result is 1 even while selectedId is 0.
     */
    fun getSelectedCount(): Int {
        val selectedids = getSelectedIds()
        val str = selectedids.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        return if(!getSelectedIds().equals("", true)){
            str.size
        } else 0
    }

    /**
     * Returns the index in getCopyAll() of the first checked non-"All" entry. With nothing checked
     * it returns 0, the same value as the "All" row's index.
     */
    fun findFirstCheckedIndex(): Int {
        for (i in 0..(getCopyAll().size - 1)) {

            if (getCopyAll()[i].id != 0) {
                if(getCopyAll()[i].isCheck) {
                    return i
                }
            }
        }
        return 0
    }



    override fun bindItem(
        binding: LayFilterBinding,
        item: DefaultItem,
        holderPosition: Int
    ) {
        // Detach the previous listener so that setting isChecked while rebinding a recycled view
        // does not fire it.
        binding.cbFilter.setOnCheckedChangeListener (null)
        binding.tvFilterName.text = item.name
        binding.cbFilter.isChecked = if(singleMode) item.id == selectedId else item.isCheck

        binding.cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            if(singleMode) {
                selectedId = item.id
                notifyDataSetChanged()
            } else {
                Log.e("TAG", "populateItem: check all")
                item.isCheck = isChecked
                // The displayed items are updated and redrawn first, then getCopyAll() gets the
                // same treatment so that both lists agree.
                setChildrenChecked(isChecked, item, items)
                notifyDataSetChanged()
                setChildrenChecked(isChecked, item, getCopyAll())
            }
            checkListener?.onCheckChanged(isChecked)
        }

        binding.root.setClickListener {
            if(singleMode){
                selectedId = item.id
                notifyDataSetChanged()
                checkListener?.onCheckChanged(binding.cbFilter.isChecked)
            } else {
                // In multi mode, flipping the checkbox routes the tap through the checked-change
                // handler above.
                binding.cbFilter.isChecked = !item.isCheck
            }
        }
    }

    // The entry with id 0 is the "All" option; it stays checked only while every other entry is checked
    private fun setChildrenChecked(isChecked: Boolean, item : DefaultItem, list : ArrayList<DefaultItem>?) {
        if (item.id == 0) {
            for (item1 in list!!) {
                item1.isCheck = isChecked
            }
        } else {
            // The count is read after item.isCheck has been updated, so "All" is rechecked when
            // every other entry is checked. E.g. five entries including "All" with four checked: 4
            // == 5 - 1 gives true.
            var isAll = false
            if(getSelectedCount() == getCopyAll().size - 1){
                isAll = true
            }
            for (item1 in list!!) {
                if (item1.id == 0) {
                    item1.isCheck = isAll
                    break
                }
            }
        }
    }

    /**
     * Runs the adapter's filter with an empty query.
     */
    fun applyFilter() {
        filter.filter("")
    }

    override fun getItemCount() = items.size

    private var checkListener: OnFilterCheckedListener ?= null

    interface OnFilterCheckedListener {
        fun onCheckChanged(isChecked : Boolean)
    }

    /**
     * Clears first, so each call replaces the list. Sorting precedes the "All" insertion, which
     * keeps "All" at position 0.
     */
    fun setFilterItems(childList: ArrayList<DefaultItem>) {
        clearItems()
        if(childList.size > 1)
            childList.sortWith(compareBy { it.name })
        addItems(childList)
        if(childList.size > 0 && childList[0].id != 0) {
            val allVehicle = context.getString(R.string.all)
            super.addFilterItem(0, DefaultItem(0, allVehicle))
        }
        notifyDataSetChanged()
    }

    /**
     * Leaves the list holding only the "All" entry.
     */
    fun showAllOption() {
        clearItems()
        val allVehicle = context.getString(R.string.all)
        super.addFilterItem(0, DefaultItem(0, allVehicle))
        notifyDataSetChanged()
    }
}
