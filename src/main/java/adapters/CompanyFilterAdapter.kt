package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding
import com.welratec.trakzeelocal.R
import extensions.safeClick
import welratec.trakzee.models.FilterItems

/**
 * Company filter with an "All" entry (company id 0). A company is checked through its isCompany;
 * checking "All" checks every company, and "All" is checked when every other company is.
 */
class CompanyFilterAdapter(private val context: Context) :
    BaseRecyclerAdapter<FilterItems, LayFilterBinding>(LayFilterBinding::inflate) {

    private var selectionListener: SelectionListener? = null

    /** Told after a check changes, with the new check state; dialogs implement one of the two names. */
    interface SelectionListener {
        fun onSelectionChanged(checked: Boolean) = onCountChanged(checked)
        fun onCountChanged(count: Boolean) {}
    }

    /** Checked company ids without "All", comma-joined, e.g. "3,8"; "" when none. */
    val selectedCompanyIds: String
        get() = getCopyAll().filter { it.companyId != 0 && it.isCompany }.joinToString(",") { it.companyId.toString() }

    @get:JvmName("selectedCountValue")
    val selectedCount: Int
        get() = getCopyAll().count { it.companyId != 0 && it.isCompany }

    /** The passed list is shown as it is, with "All" put in front when it has none. */
    fun setItems(companies: ArrayList<FilterItems>) {
        replaceItems(companies)
        if (companies.isNotEmpty() && companies[0].companyId != 0) {
            val all = FilterItems(context.getString(R.string.all), 0, selectedCount == companies.size)
            insertItem(0, all)
        }
    }

    fun getSelectedIds(): String = selectedCompanyIds

    fun getSelectedCount(): Int = selectedCount

    /** Row of the first checked company among those shown; 0 when none. */
    fun getFirstSelectedIndex(): Int = items.indexOfFirst { it.companyId != 0 && it.isCompany }.coerceAtLeast(0)

    fun findFirstSelectedIndex(): Int = getFirstSelectedIndex()

    fun resetFilter() {
        filter.filter("")
    }

    fun setSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    override fun bindItem(binding: LayFilterBinding, item: FilterItems, position: Int) = with(binding) {
        // Cleared first so restoring the check of a recycled row does not report a change.
        cbFilter.setOnCheckedChangeListener(null)
        tvFilterName.text = item.companyName
        cbFilter.isChecked = item.isCompany
        cbFilter.setOnCheckedChangeListener { _, isChecked -> onItemCheckChanged(item, isChecked) }
        root.safeClick { cbFilter.isChecked = !item.isCompany }
    }

    private fun onItemCheckChanged(item: FilterItems, isChecked: Boolean) {
        val all = getCopyAll()
        if (item.companyId == 0) {
            all.forEach { it.isCompany = isChecked }
        } else {
            item.isCompany = isChecked
            all.find { it.companyId == 0 }?.isCompany = selectedCount == all.count { it.companyId != 0 }
        }
        notifyDataSetChanged()
        selectionListener?.onSelectionChanged(isChecked)
    }
}
