/*
 * Shows summary filters as radio rows and tracks one chosen filterValue in selectedFilter, which
 * starts as "All". A row is checked when its filterValue matches selectedFilter without regard to
 * case. Checking a row stores its value and rebinds every row, so only that row stays checked.
 * submitFilterItems replaces the list, and selectFilter sets the choice from outside.
 */
package adapters

import android.content.Context
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.FilterRadioBinding
import com.welratec.trakzeelocal.R
import extensions.onClick
import java.util.ArrayList
import welratec.trakzee.models.ValmeDorSummaryItem
import welratec.trakzee.models.ValmeDorSummaryItem.ValmeDorSummary

class ValmeDorFilterAdapter(
    mContext: Context,
) :
    BaseRecyclerAdapter<ValmeDorSummaryItem.ValmeDorSummary, FilterRadioBinding>(
        inflate = FilterRadioBinding::inflate
    ) {
    private var onChildCheckChangeListener: OnChildCheckChangeListener? = null
    private val mContext = mContext
    var selectedFilter: String = "All"

    fun clearFilter() {
        filter.filter("")
    }

    fun setOnChildCheckChangeListener(onChildCheckChange: OnChildCheckChangeListener) {
        this.onChildCheckChangeListener = onChildCheckChange
    }

    fun selectFilter(sSelected: String) {
        this.selectedFilter = sSelected
        notifyDataSetChanged()
    }

    fun submitFilterItems(ragScoreItems: ArrayList<ValmeDorSummary>) {
        replaceItems(ragScoreItems)
        notifyDataSetChanged()
    }

    override fun bindItem(view: FilterRadioBinding, item: ValmeDorSummary, position: Int) {
        view.tvFilterTitle.text = item.filterTitle
        // The first row keeps black text, while every later row uses the rating color.
        if (position > 0)
            view.tvFilterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorValmeDorRating))
        else
            view.tvFilterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        // Detaching the listener first keeps the bound isChecked value from being taken as a user
        // choice.
        view.rbFilter.setOnCheckedChangeListener(null)
        view.rbFilter.isChecked =
            selectedFilter.equals(
                item.filterValue,
                ignoreCase = true
            )
        view.rbFilter.setOnCheckedChangeListener { button, b ->
            selectedFilter = item.filterValue
            notifyDataSetChanged()
        }
        // A tap anywhere on the row toggles the radio and so goes through the checked listener
        // above.
        view.root.onClick {
            view.rbFilter.isChecked = !view.rbFilter.isChecked
        }
    }

    interface OnChildCheckChangeListener {
    }
}
