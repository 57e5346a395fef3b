/*
 * Keeps a single selection in a radio-button filter list by holding the chosen spinnerId in
 * selectedId, which starts at "0", the "All" entry's id. Each bind checks the button whose id
 * matches selectedId, so a change sets selectedId and rebinds every row, and at most one row shows
 * as checked. setItems adds the "All" entry in front. checkedIds and checkedCount read each item's
 * isChecked flag, which bindItem never writes.
 */
package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import com.welratec.trakzeelocal.R
import extensions.setSafeClickListener
import app.layout.binding.LayFilterRadioBinding
import welratec.trakzee.models.SpinnerItem

class FilterRadioAdapter(mContext: Context) :
    BaseRecyclerAdapter<SpinnerItem, LayFilterRadioBinding>(LayFilterRadioBinding::inflate) {
    private val context2: Context = mContext
    private var childCheckListener: ChildCheckListener? = null
    private var selectedId: String
    val checkedIds: String
        get() =
            filteredItems
                .filter {
                    !it.spinnerId.equals("0", ignoreCase = true) && it.isChecked
                }
                .joinToString(",") { it.spinnerId }

    init {
        selectedId = "0"
    }

    fun getSelectedId(): String = selectedId

    override fun bindItem(binding: LayFilterRadioBinding, item: SpinnerItem, i: Int) {
        binding.tvFilterName.text = item.spinnerText
        binding.rbFilter.setOnCheckedChangeListener(null)
        // Ids are compared ignoring case, and the listener is detached beforehand so this
        // assignment does not change selectedId.
        binding.rbFilter.isChecked = selectedId.equals(item.spinnerId, ignoreCase = true)
        // This fires on unchecking too. Tapping the selected row unchecks it, keeps the same
        // selectedId, and the rebind checks it again.
        binding.rbFilter.setOnCheckedChangeListener { _, _ ->
            selectedId = item.spinnerId
            notifyDataSetChanged()
        }

        binding.root.setSafeClickListener {
            binding.rbFilter.isChecked = !binding.rbFilter.isChecked
        }
    }

    fun clearFilter() {
        filter.filter("")
    }

    fun setChildCheckListener(onChildCheckChange: ChildCheckListener) {
        childCheckListener = onChildCheckChange
    }

    fun setSelectedId(sSelected: String) {
        selectedId = sSelected
        notifyDataSetChanged()
    }

    // Puts an "All" entry in front unless the list already starts with one
    fun setItems(reminderStatusItems: ArrayList<SpinnerItem>) {
        // toInt() throws if the first id is not numeric.
        if (reminderStatusItems.size > 0 && reminderStatusItems[0].spinnerId.toInt() != 0) {
            val spinnerItem = SpinnerItem()
            // "All" starts checked only when every incoming entry is checked and none of them has
            // id "0".
            spinnerItem.isChecked = reminderStatusItems.count {
                !it.spinnerId.equals("0", ignoreCase = true) && it.isChecked
            } == reminderStatusItems.size
            spinnerItem.spinnerText = context2.getString(R.string.all)
            spinnerItem.spinnerId = "0"
            reminderStatusItems.add(0, spinnerItem)
        }
        replaceItems(reminderStatusItems)
        notifyDataSetChanged()
    }

    val checkedCount: Int
        get() {
            val checkedIds = checkedIds
            val split =
                checkedIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // Example: "2,5" gives 2, and "" gives 0.
            return if (!this.checkedIds.equals(
                    "",
                    ignoreCase = true
                )
            ) split.size else 0
        }

    interface ChildCheckListener
}
