/*
 * Lists drivers with checkboxes for a filter, either as a multi-select with an "All" entry of id 0
 * or as a single-select keyed by selectedDriverId. setDrivers sorts the drivers and adds All.
 * bindItem routes checkbox and row taps to onDriverChecked, which updates isCheck flags and keeps
 * All in step through setChildrenChecked. Callers read the result from selectedIdsString and hear
 * of changes through OnChildCheckChangeListener.
 */
package adapters

import app.report.*
import android.content.Context
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import extensions.setClickListener
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.DriverItem

class DriverFilterAdapter(private val mContext: Context) : BaseRecyclerAdapter<DriverItem.Driver, LayFilterBinding>(LayFilterBinding::inflate){

    private var childCheckListener: OnChildCheckChangeListener? = null
    private var selectedDriverId: Int = 0
    private var singleSelect: Boolean = false

    fun setDrivers(alData: java.util.ArrayList<DriverItem.Driver>) {
        if (alData.size > 1) {
            alData.sortWith(DriverNameComparator())
        }
        replaceItems(alData)
        // All is added only when the first item after sorting is not id 0. Its checked state is
        // computed before the insert, so the size counts drivers only: with 3 drivers all checked,
        // 3 == 3 and All starts checked.
        if (alData.size > 0 && alData[0].driverId != 0) {
            val driver = DriverItem.Driver()
            driver.driverId = 0
            driver.driverName = mContext.getString(R.string.all)
            driver.isCheck =
                countSelected() == getCopyAll().size
            insertItem(0, driver)
        }
        notifyDataSetChanged()
    }

    val selectedIdsString: String
        get() {
            val sb = StringBuilder()
            // Single-select returns the one selected id, even 0. Multi-select joins the ids of
            // checked drivers and skips All, e.g. "4,7".
            if (singleSelect) return selectedDriverId.toString()
            for (driver in getCopyAll()) {
                if (driver.driverId == 0) continue
                if (driver.isCheck) {
                    val splitComma = sb.isNotEmpty()
                    if (splitComma) sb.append(",").append(driver.driverId)
                    else sb.append(driver.driverId)
                }
            }
            return sb.toString()
        }

    fun countSelected(): Int {
        val split = selectedIdsString.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        // An empty string means nothing is checked; in single-select the count is always 1.
        return if (selectedIdsString.isEmpty()) 0 else split.size
    }

    fun indexOfFirstChecked(): Int {
        for (i in getCopyAll().indices) {
            if (getCopyAll()[i].driverId != 0 && getCopyAll()[i].isCheck) return i
        }
        // Returns 0 when nothing is checked, which is also the index All takes after setDrivers.
        return 0
    }

    override fun bindItem(binding: LayFilterBinding, item: DriverItem.Driver, position: Int) {

        // Detaching the listener first stops the isChecked assignment below from firing a handler
        // bound to a previous item on a recycled row.
        binding.cbFilter.setOnCheckedChangeListener(null)

        binding.tvFilterName.text = item.driverName

        if (singleSelect) {
            binding.cbFilter.isChecked = item.driverId == selectedDriverId
        } else binding.cbFilter.isChecked = item.isCheck

        binding.cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->

            onDriverChecked(item, buttonView, isChecked)

        }


        binding.root.setClickListener {
            if (singleSelect) {
                selectedDriverId = item.driverId
                notifyDataSetChanged()
                childCheckListener!!.onSelectionChanged()
            } else {
                // Toggling the checkbox fires its listener, so multi-select row taps also reach
                // onDriverChecked.
                binding.cbFilter.isChecked = !item.isCheck
            }
        }
    }

    private fun onDriverChecked(item: DriverItem.Driver, buttonView: CompoundButton, isChecked: Boolean) {

        if (singleSelect) {
            selectedDriverId = item.driverId // selection by user selected driver id
            notifyDataSetChanged()
        } else {
            item.isCheck = isChecked
            // The sync runs on both items and getCopyAll(), so the All rule holds in each list
            // whether or not they share objects.
            setChildrenChecked(isChecked, item, items)
            notifyDataSetChanged()
            setChildrenChecked(isChecked, item, getCopyAll())
        }

        if (childCheckListener != null) {
            childCheckListener!!.onSelectionChanged()
        }
    }

    // Driver id 0 is the "All" entry: checking it checks every driver,
    // checking any other driver updates the "All" entry.
    private fun setChildrenChecked(
        isChecked: Boolean,
        item: DriverItem.Driver,
        items: java.util.ArrayList<DriverItem.Driver>
    ) {
        if (item.driverId != 0) {
            // All ends up checked only when every non-zero driver in the full list is selected:
            // with 5 drivers and 4 checked, checking the fifth gives 5 == 5.
            val isAllChecked: Boolean = countSelected() == getCopyAll().count { it.driverId != 0 }
            for (child in items) {
                if (child.driverId == 0) {
                    child.isCheck = isAllChecked
                    break
                }
            }
        } else {
            for (driver in items) {
                driver.isCheck = isChecked
            }
        }
    }

    fun clearFilter() {
        getFilter().filter("")
    }

    fun setChildCheckListener(onChildCheckChange: OnChildCheckChangeListener) {
        this.childCheckListener = onChildCheckChange
    }

    fun selectDriverId(selectedDriverId: Int) {
        this.selectedDriverId = selectedDriverId
        notifyDataSetChanged()
    }

    fun setSingleSelect(singleSelect: Boolean) {
        // This does not redraw rows, so the mode should be set before binding, or the list
        // refreshed afterwards.
        this.singleSelect = singleSelect
    }

    interface OnChildCheckChangeListener {
        fun onSelectionChanged()
    }

    private class DriverNameComparator : Comparator<DriverItem.Driver> {
        override fun compare(d1: DriverItem.Driver, d2: DriverItem.Driver): Int {
            return compareValues(d1.driverName, d2.driverName)
        }
    }
}
