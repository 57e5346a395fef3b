/*
 * Shows a checkable list of branches headed by an "All" entry and reports the selection as a
 * comma-separated id string. setItems sorts the branches and adds the "All" entry. bindItem routes
 * checkbox changes to onItemCheckChanged, which updates item flags and calls propagateCheck so
 * that "All" and the single entries agree. In single-select mode the selection lives only in
 * selectedBranchId. Changes end by notifying the registered OnChildCheckChangeListener.
 */
package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import com.welratec.trakzeelocal.R
import extensions.safeClick
import welratec.trakzee.models.BranchItem

class BranchFilterAdapter(mContext: Context) :
    BaseRecyclerAdapter<BranchItem, LayFilterBinding>(
        LayFilterBinding::inflate
    ) {

    /**
     * Starts at "0", so in single-select mode the "All" entry is the initial selection.
     */
    private var selectedBranchId: String = "0"
    private val context = mContext
    private var childCheckListener: OnChildCheckChangeListener? = null
    private var singleSelectMode: Boolean = false

    fun setItems(branches: ArrayList<BranchItem>) {
        // Sorting ignores case and runs before the "All" entry is added, so that entry stays first
        // whatever its name.
        branches.sortWith(Comparator { o1, o2 -> compareBranchNames(o1, o2) })
        replaceItems(branches)
        notifyDataSetChanged()

        // Branch id "0" stands for the "All" entry
        if (branches.size > 0 && branches[0].branchId != "0") {
            val branch = BranchItem()
            branch.branchId = "0"
            branch.branchName = context.getString(R.string.all)
            branch.isBranch = selectedCount() == getCopyAll().size
            branches.add(0, branch)
        }
    }

    fun getSelectedBranchIds(): String {
        val sb = StringBuilder()
        // Multi-select example: branches 3 and 7 checked gives "3,7"; nothing checked gives an
        // empty string.
        return if (singleSelectMode) selectedBranchId else {
            for (item in getCopyAll()) {
                if (item.branchId != "0" && item.isBranch) {
                    if (sb.isNotEmpty()) sb.append(",")
                    sb.append(item.branchId)
                }
            }
            sb.toString()
        }
    }

    fun selectedCount(): Int {
        // Splitting an empty string yields one empty element, which dropLastWhile removes. In
        // single-select mode any non-empty selectedBranchId, "0" included, counts as 1.
        val selectedIds = getSelectedBranchIds().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (!getSelectedBranchIds().equals("", ignoreCase = true)) selectedIds.size else 0
    }

    fun findFirstSelectedIndex(): Int {
        for ((index, item) in getCopyAll().withIndex()) {
            if (item.branchId != "0" && item.isBranch) return index
        }
        // Returns 0 when no single branch is checked.
        return 0
    }

    private fun compareBranchNames(o1: BranchItem, o2: BranchItem): Int {
        val isCaseCompare = true
        return o1.branchName.compareTo(o2.branchName, isCaseCompare)
    }

    override fun bindItem(binding: LayFilterBinding, item: BranchItem, position: Int) = with(binding) {
        // The listener is cleared before isChecked is set, so binding a recycled row does not fire
        // onItemCheckChanged for the new item.
        cbFilter.setOnCheckedChangeListener(null)
        tvFilterName.text = item.branchName
        cbFilter.isChecked = item.isBranch
        cbFilter.isChecked = if (singleSelectMode) item.branchId == selectedBranchId else item.isBranch
        cbFilter.setOnCheckedChangeListener { _, isChecked ->
            onItemCheckChanged(item, isChecked)
        }
        // In multi-select mode a row click only toggles the checkbox, which then goes through the
        // listener above. In single-select mode it selects the row directly.
        root.safeClick {
            if (singleSelectMode) {
                selectedBranchId = item.branchId
                notifyDataSetChanged()
                childCheckListener?.onChildCheckChanged()
            } else cbFilter.isChecked = !item.isBranch
        }
    }

    private fun onItemCheckChanged(item: BranchItem, isChecked: Boolean) {
        if (singleSelectMode) {
            selectedBranchId = item.branchId
            notifyDataSetChanged()
        } else {
            item.isBranch = isChecked
            // Propagation runs on the shown list and then on the full list from getCopyAll, so the
            // "All" flag matches in both.
            propagateCheck(isChecked, item, items)
            notifyDataSetChanged()
            propagateCheck(isChecked, item, getCopyAll())
        }
        childCheckListener?.onChildCheckChanged()
    }

    // Keeps the "All" entry and the single entries in step with each other
    private fun propagateCheck(isChecked: Boolean, item: BranchItem, items: ArrayList<BranchItem>?) {
        if (item.branchId != "0") {
            // Example: four non-All branches with all four checked gives 4 == 4 and checks "All";
            // unchecking one then unchecks it.
            val isAllSelected = selectedCount() == getCopyAll().count { it.branchId != "0" }
            for (listItem in items!!) {
                if (listItem.branchId == "0") {
                    listItem.isBranch = isAllSelected
                    break
                }
            }
        } else {
            // Toggling "All" sets every entry in the given list, "All" included, to the same
            // state.
            for (listItem in items!!)
                listItem.isBranch = isChecked
        }
    }

    fun resetFilter() {
        filter.filter("")
    }

    fun setChildCheckListener(onChildCheckChange: OnChildCheckChangeListener) {
        this.childCheckListener = onChildCheckChange
    }

    interface OnChildCheckChangeListener {
        fun onChildCheckChanged()
    }
}
