package app.adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayFilterBinding

/**
 * Checkable list of one filter category (companies, branches or vehicles) in a filter dialog. A
 * tap on a row checks or unchecks it; with single choice it becomes the only checked row. The
 * search filter matches the names.
 */
class CategoryListAdapterHost(private val onCheckedChange: (() -> Unit)? = null) :
    BaseRecyclerAdapter<CategoryListAdapterHost.Item, LayFilterBinding>(LayFilterBinding::inflate) {

    class Item(val id: String, val name: String, var isChecked: Boolean)

    /** Told after the user checks or unchecks a row. */
    /** Told of a change of the checked rows; screens implement one of these names (each defaults to the next). */
    interface SelectionListener {
        fun onSelectionChanged() = onObjectChanged()
        fun onObjectChanged() = onVehicleListChange()
        fun onVehicleListChange() = onObjectCountChanged()
        fun onObjectCountChanged() = updateTitle()
        fun updateTitle() {}
    }

    private var selectionListener: SelectionListener? = null
    private var singleChoice = false

    /** Checked ids, comma-joined, in list order; "" when none. */
    val selectedIds: String
        get() = getFilteredItems().filter { it.isChecked }.joinToString(",") { it.id }

    init {
        addFilters(object : FilterMatcher<Item> {
            override fun apply(item: Item): String = item.name
        })
        setItemClickListener { _, item -> toggle(item) }
    }

    override fun bindItem(binding: LayFilterBinding, item: Item, position: Int) {
        binding.tvFilterName.text = item.name
        binding.cbFilter.isChecked = item.isChecked
    }

    private fun toggle(item: Item) {
        if (singleChoice) {
            getFilteredItems().forEach { it.isChecked = false }
            item.isChecked = true
        } else {
            item.isChecked = !item.isChecked
        }
        notifyDataSetChanged()
        onCheckedChange?.invoke()
        selectionListener?.onSelectionChanged()
    }

    fun getSelectedCount(): Int = getFilteredItems().count { it.isChecked }

    fun getSelectedNames(): String = getFilteredItems().filter { it.isChecked }.joinToString(",") { it.name }

    /** Position of the first checked row in the list as shown, 0 when none. */
    fun getSelectedPosition(): Int = getItems().indexOfFirst { it.isChecked }.coerceAtLeast(0)

    /** Shows every row again after a search. */
    fun clearFilter() = filter.filter("")

    fun setSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    fun setSingleChoice(single: Boolean) {
        singleChoice = single
    }

    var isSingleSelect: Boolean
        get() = singleChoice
        set(value) = setSingleChoice(value)

    /** Checks only the row whose id is [id] (none when no row has it), as if the user had chosen it. */
    fun setSelectedModel(id: Int) {
        getFilteredItems().forEach { it.isChecked = it.id == id.toString() }
        notifyDataSetChanged()
        onCheckedChange?.invoke()
    }

    // Names callers use (aliases of the members above).
    val count: Int get() = getSelectedCount()
    val selectedId: String get() = selectedIds
    val selectedPosition: Int
        @JvmName("selectedPositionValue") get() = getSelectedPosition()
    fun reload() = clearFilter()
    // (D) more names the filter dialogs use.
    @JvmName("selectedIdsOf") fun getSelectedIds(): String = selectedIds
    fun getCheckedIds(): String = selectedIds
    @get:JvmName("selectedBranchValue") val selectedBranch: String get() = selectedIds
    val selectedVehicle: String get() = selectedIds
    @get:JvmName("selectedCompanyValue") val selectedCompany: String get() = selectedIds
    val selectedCompanyIds: String get() = selectedIds
    @get:JvmName("selectedBranchIdsValue") val selectedBranchIds: String get() = selectedIds
    fun getSelectedCompany(): String = selectedIds
    fun getSelectedBranch(): String = selectedIds
    fun getSelectedBranchIds(): String = selectedIds
    fun getCheckedCount(): Int = getSelectedCount()
    fun selectedCount(): Int = getSelectedCount()
    @get:JvmName("selectedCountValue") val selectedCount: Int get() = getSelectedCount()
    fun getFirstCheckedPosition(): Int = getSelectedPosition()
    @get:JvmName("firstCheckedPositionValue") val firstCheckedPosition: Int get() = getSelectedPosition()
    val position: Int get() = getSelectedPosition()
    fun getFirstCheckedIndex(): Int = getSelectedPosition()
    fun getFirstSelectedIndex(): Int = getSelectedPosition()
    fun findFirstSelectedIndex(): Int = getSelectedPosition()
    val selectedName: String get() = getSelectedNames()
    fun setCategoryListener(listener: SelectionListener) = setSelectionListener(listener)
    fun setListener(listener: SelectionListener) = setSelectionListener(listener)
    fun load() = clearFilter()
    fun resetFilter() = clearFilter()
    fun clearSearch() = clearFilter()
    fun refresh() = clearFilter()
    fun selectedIds(): String = selectedIds
    fun selectedId(): String = selectedIds
    fun selectedName(): String = getSelectedNames()
    fun selectedPosition(): Int = getSelectedPosition()
    @JvmName("selectedIdOf") fun getSelectedId(): String = selectedIds
}
