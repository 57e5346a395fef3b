/*
 * Shows alert types as a checkable list with an "All" entry (alertId 0) kept at the front. Each
 * checkbox change writes isCheck on its bean and then reconciles both the items and filteredItems
 * lists. Changing "All" sets every entry to match it. Changing any other entry recomputes whether
 * "All" is checked. The selection is read back as a comma-joined id string and a count, both taken
 * from filteredItems without "All", and the listener is told after each change.
 */
package adapters

import android.content.Context
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import extensions.setOnSafeClickListener
import app.layout.binding.LayFilterBinding
import welratec.trakzee.models.AlertTypeBean

class AlertTypeAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<AlertTypeBean, LayFilterBinding>(
        LayFilterBinding::inflate
    ) {

    private var childCheckListener: OnChildCheckChangeListener? = null

    override fun bindItem(binding: LayFilterBinding, item: AlertTypeBean, position: Int) {

        // Detached first so that setting isChecked for a recycled row does not run the previous
        // item's handler and overwrite its data.
        binding.cbFilter.setOnCheckedChangeListener(null)
        binding.tvFilterName.text = item.typeName
        binding.cbFilter.isChecked = item.isCheck
        binding.cbFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            handleCheckChanged(item, buttonView, isChecked)
        }

        binding.root.setOnSafeClickListener {
            // Tapping anywhere on the row flips the checkbox, which fires the checked listener
            // above, so row taps and box taps share the handleCheckChanged path.
            binding.cbFilter.isChecked = !(item.isCheck)
        }
    }

    private fun handleCheckChanged(item: AlertTypeBean, buttonView: CompoundButton, isChecked: Boolean) {

        // Written before propagation because uncheckAll counts selections from the beans and must
        // already see this change.
        item.isCheck = isChecked

        propagateCheck(isChecked, item, items)
        notifyDataSetChanged()

        propagateCheck(isChecked, item, filteredItems)

        childCheckListener?.onChildCheckChanged()
    }

    private fun propagateCheck(
        isChecked: Boolean,
        item: AlertTypeBean,
        itemList: ArrayList<AlertTypeBean>
    ) {

        // A regular entry only updates the "All" flag, while the "All" entry pushes its own state
        // onto every entry in the list.
        if (item.alertId != 0)
            uncheckAll(isChecked, itemList)
        else
            checkAllManually(isChecked, itemList)
    }

    private fun checkAllManually(
        isChecked: Boolean,
        itemList: ArrayList<AlertTypeBean>
    ) {

        for (item in itemList)
            item.isCheck = isChecked
    }

    // The "All" entry (alertId 0) is checked only when every other entry is checked
    private fun uncheckAll(isChecked: Boolean, itemList: ArrayList<AlertTypeBean>) {

        // For example, with filteredItems holding All plus three types, checking the third type
        // gives a selectedCount of 3, equal to 4 - 1, so All becomes checked; unchecking any one
        // drops the count to 2 and clears it.
        val isAllChecked: Boolean =
            selectedCount == (filteredItems.size - 1)

        for (itemFromCollection in itemList)
            if (itemFromCollection.alertId == 0) {
                itemFromCollection.isCheck = isAllChecked
                break
            }
    }

    fun setOnChildCheckChangeListener(onChildCheckChangeListener: OnChildCheckChangeListener) {

        this.childCheckListener = onChildCheckChangeListener
    }

    interface OnChildCheckChangeListener {

        fun onChildCheckChanged()
    }

    fun submitItems(filterItems: ArrayList<AlertTypeBean>) {

        // An empty list gets no "All" entry. A list whose first item already has alertId 0 is not
        // given a second one. The passed list itself is modified.
        if (filterItems.size > 0)
            if (filterItems[0].alertId != 0) {
                filterItems.add(
                    0,
                    AlertTypeBean(
                        0,
                        mContext.getString(R.string.all)
                    )
                )
            }

        replaceItems(filterItems)
        notifyDataSetChanged()
    }

    // (D) The names the alert filter dialog (app.filter.FilterDialog) calls.
    interface Listener {
        fun onTypeCountChanged()
    }

    /**
     * Wraps a Listener as the child-check callback, so calling either setter replaces whatever the
     * other one set.
     */
    fun setListener(listener: Listener) = setOnChildCheckChangeListener(object : OnChildCheckChangeListener {
        override fun onChildCheckChanged() = listener.onTypeCountChanged()
    })

    fun selectedCount(): Int = selectedCount
    fun selectedIds(): String = selectedIds
    fun selectedPosition(): Int = getSelectedPosition()
    fun clearSearch() = clearFilter()

    fun clearFilter() {
        filter.filter("")
    }

    val selectedIds: String
        get() {

            val selectedIDs = StringBuilder()

            for (selectedAlerts in filteredItems) {

                val alertID = selectedAlerts.alertId

                // For example, filteredItems of All (checked), 5 (checked), 7 (unchecked) and 9
                // (checked) yields "5,9".
                if (alertID != 0 && selectedAlerts.isCheck) {

                    val prefixComma = selectedIDs.isNotEmpty()

                    val idAsString =
                        if (prefixComma)
                            ",$alertID"
                        else
                            alertID.toString()

                    selectedIDs.append(idAsString)
                }
            }

            return selectedIDs.toString()
        }

    val selectedCount: Int
        get() {

            val selectedIds = this.selectedIds

            val splitIds =
                selectedIds.split(",".toRegex())

            val selectedIdsWithoutTrail =
                splitIds.dropLastWhile { it.isEmpty() }.toTypedArray()

            // An empty id string means nothing is selected and gives 0, while "5,9" splits into
            // two parts and gives 2.
            return if (!selectedIds.equals(
                    other = "",
                    ignoreCase = true
                )
            )
                selectedIdsWithoutTrail.size
            else 0
        }

    /** Position of the first checked type (not "All") in the shown list, or 0 when none is. */
    fun getSelectedPosition(): Int =
        getItems().indexOfFirst { it.alertId != 0 && it.isCheck }.coerceAtLeast(0)
}
