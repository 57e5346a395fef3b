/*
 * Shows expiry-status filter options as single-choice radio rows, keeping the choice as the
 * selected item's string. Init loads the options from a string array and preselects the first. A
 * check goes through onItemChecked, which stores the item, rebinds all rows so only it stays
 * checked, and tells the listener if one is set. The getters match the stored string against
 * filteredItems.
 */
package adapters

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterRadioTrackingStatusBinding
import com.welratec.trakzeelocal.R
import extensions.setClickListener

class ExpiryStatusAdapter(private val mContext: Context) : BaseRecyclerAdapter<String, LayFilterRadioTrackingStatusBinding>(LayFilterRadioTrackingStatusBinding::inflate) {

    private var selectedItem = ""
    private lateinit var selectionListener: OnPositionSelectedListener

    init {
        val arrayList = ArrayList<String>()
        val expiryStatus = mContext.resources.getStringArray(R.array.object_expiry_status)
        arrayList.addAll(expiryStatus)
        replaceItems(arrayList)
        selectedItem = arrayList[0]
    }

    override fun bindItem(binding: LayFilterRadioTrackingStatusBinding, item: String, position: Int) {
        // Each item must parse as an integer: "0", "1" and "2" get their own labels, and any other
        // number, such as "5", shows the all label.
        val name = when (item.toInt()) {
            0 -> getContext().getString(R.string.expired)
            1 -> getContext().getString(R.string.activate)
            2 -> getContext().getString(R.string.low)
            else -> getContext().getString(R.string.all)
        }
        binding.tvStatusName.text = name
        // The listener is detached first so that setting isChecked on a recycled row does not fire
        // onItemChecked.
        binding.mRadioButton.setOnCheckedChangeListener(null)
        binding.mRadioButton.isChecked = selectedItem.equals(item, true)
        binding.mRadioButton.setOnCheckedChangeListener { button, isChecked -> onItemChecked(item, position, button, isChecked) }
        // Tapping anywhere on the row toggles the radio button
        binding.root.setClickListener {
            binding.mRadioButton.isChecked = !binding.mRadioButton.isChecked
        }
        if(item.equals(mContext.getString(R.string.all), true))
        {
            binding.allIndicator.visibility = if(item.equals(mContext.getString(R.string.all), true)) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * isChecked is ignored, so unchecking the selected row by tapping it still stores that item,
     * and the rebind checks it again.
     */
    private fun onItemChecked(item: String, position: Int, buttonView: CompoundButton, isChecked: Boolean) {
        selectedItem = item
        notifyDataSetChanged()
        // The listener is lateinit, so this guard keeps a selection from failing before one has
        // been assigned.
        if (::selectionListener.isInitialized)
            selectionListener.onPositionSelected(position)
    }

    interface OnPositionSelectedListener {
        fun onPositionSelected(position: Int)
    }

    fun setSelectedItem(sSelected: String) {
        selectedItem = sSelected
        notifyDataSetChanged()
    }

    /**
     * The JVM name keeps this getter from clashing with the getSelectedPosition() function.
     */
    @get:JvmName("selectedPositionValue") val selectedPosition: Int get() = getSelectedPosition()

    /**
     * Returns the matched item's numeric value, not its index: a selected "2" gives 2 wherever it
     * sits, and no match gives 0.
     */
    fun getSelectedPosition(): Int {
        for (i in 0..filteredItems.size - 1) {
            if (selectedItem.equals(filteredItems[i],true)) {
                return filteredItems[i].toInt()
            }
        }
        return 0
    }

    fun getSelectedItem(): String {
        for (i in 0..filteredItems.size - 1) {
            if (selectedItem.equals(filteredItems[i], true)) {
                return filteredItems[i]
            }
        }
        // When nothing matches, the first item is returned, so this needs at least one item.
        return filteredItems[0]
    }

}
