/*
 * Lists POI types as checkboxes, with an extra "All" entry of id 0 ahead of the real types.
 * Checking "All" sets every entry, and toggling any other entry recomputes "All" from the count of
 * checked real types. Check state is stored on the POITypeBean objects and is applied to both the
 * visible items and the list from getCopyAll. Callers read the result through getSelectedIdsCsv,
 * getSelectedCount and indexOfFirstChecked, all of which skip id 0.
 */
package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.POITypeBean
import extensions.setClickListener

class PoiTypeFilterAdapter(private val mContext: Context) :
        BaseRecyclerAdapter<POITypeBean, LayFilterBinding>(LayFilterBinding::inflate) {

    private var childCheckListener: OnChildCheckChangeListener? = null

    interface OnChildCheckChangeListener {
        fun onChildCheckChanged()
    }

    fun resetFilter() {
        filter.filter("")
    }

    fun setOnChildCheckChangeListener(onChildCheckChange: OnChildCheckChangeListener) {
        childCheckListener = onChildCheckChange
    }

    /** Replaces items with [filterItems], adding an "All" entry (id 0) first when it is missing. */
    fun submitFilterItems(filterItems: ArrayList<POITypeBean>) {
        // The "All" entry is inserted only into a non-empty list whose first id is not 0; an empty
        // list stays empty. The caller's list is modified.
        if (filterItems.isNotEmpty() && filterItems[0].poiTypeId != 0)
            filterItems.add(0, POITypeBean(0, mContext.getString(R.string.all)))
        replaceItems(filterItems)
        notifyDataSetChanged()
    }

    override fun bindItem(binding: LayFilterBinding, item: POITypeBean, position: Int) {
        // The old listener is removed before setting isChecked, so binding a recycled row does not
        // fire a callback for its previous item.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.poiType
        binding.cbFilter.isChecked = item.isCheck
        binding.cbFilter.setOnCheckedChangeListener { _, isChecked ->
            item.isCheck = isChecked
            applyCheckToGroup(isChecked, item, items)
            notifyDataSetChanged()
            applyCheckToGroup(isChecked, item, getCopyAll())
            childCheckListener?.onChildCheckChanged()
        }
        // Tapping the row flips the checkbox, which runs the listener above.
        binding.root.setClickListener { binding.cbFilter.isChecked = !item.isCheck }
    }

    /**
     * The "All" entry (id 0) sets every item in [typeList]; any other item updates the "All" entry
     * to show whether all items are checked.
     */
    private fun applyCheckToGroup(isChecked: Boolean, item: POITypeBean, typeList: ArrayList<POITypeBean>?) {
        if (item.poiTypeId == 0) {
            for (oo in typeList!!) {
                oo.isCheck = isChecked
            }
        } else {
            // With "All" plus three real types, the copy has 4 entries, so "All" is checked only
            // when 3 real types are selected.
            val allChecked = getSelectedCount() == getCopyAll().size - 1
            for (oo in typeList!!) {
                if (oo.poiTypeId == 0) {
                    oo.isCheck = allChecked
                    break
                }
            }
        }
    }

    /**
     * The result is an index into the full copy, not the filtered list. When nothing is checked it
     * is 0, the position of the "All" entry when one is present.
     */
    fun indexOfFirstChecked(): Int {
        for (i in 0 until getCopyAll().size) {
            if (getCopyAll()[i].poiTypeId != 0) {
                if (getCopyAll()[i].isCheck) {
                    return i
                }
            }
        }
        return 0
    }

    /**
     * Checked ids 5 and 9 give "5,9"; no checked real type gives an empty string.
     */
    fun getSelectedIdsCsv(): String {
        val sb = StringBuilder()
        for (o in getCopyAll()) {
            if (o.poiTypeId != 0) {
                if (o.isCheck) sb.append(if (sb.isNotEmpty()) "," + o.poiTypeId else o.poiTypeId)
            }
        }
        return sb.toString()
    }

    fun getSelectedCount(): Int {
        // The count is taken by splitting the CSV, for example "5,9" gives 2.
        return if (getSelectedIdsCsv().equals("",true)) 0 else
           (getSelectedIdsCsv().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()).size
    }
}
