/*
 * Lets filter dialogs reach the adapters, binding, models and application under other names. Each
 * extension only forwards to an existing member and keeps no state of its own.
 */
package app.dialogs

import adapters.BranchFilterAdapter
import adapters.FilterCheckAdapter
import adapters.RadioFilterAdapter2
import android.widget.RadioGroup
import app.layout.binding.FilterDialog4Binding
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.BranchItem
import welratec.trakzee.models.FilterItems

// Names FilterDialog and FilterDialog3 use for members their classes hold under other names.

/** filter_dialog4's tab group (id rgGrpFilter, the id FilterDialog3 checks). */
val FilterDialog4Binding.radioGroup: RadioGroup get() = rgGrpFilter

@JvmName("checkedIdsOf") fun FilterCheckAdapter.getCheckedIds(): String = checkedIds
@JvmName("checkedCountOf") fun FilterCheckAdapter.getCheckedCount(): Int = checkedCount
@JvmName("firstCheckedIndexOf") fun FilterCheckAdapter.getFirstCheckedIndex(): Int = firstCheckedIndex

/**
 * The JvmName keeps this function apart from the selectedCount property below, whose getter would
 * also compile to getSelectedCount on the same receiver.
 */
@JvmName("selectedCountOf") fun BranchFilterAdapter.getSelectedCount(): Int = selectedCount()
val BranchFilterAdapter.selectedCount: Int get() = selectedCount()
val BranchFilterAdapter.selectedBranchIds: String get() = getSelectedBranchIds()

val RadioFilterAdapter2.selectedItem: String get() = getSelectedItem()
val RadioFilterAdapter2.selectedPosition: Int get() = getSelectedPosition()

/**
 * Both read and write go through isBranch, so setting branch changes the item itself.
 */
var BranchItem.branch: Boolean
    get() = isBranch
    set(value) {
        isBranch = value
    }

/**
 * A null filterItems is passed through unchanged to the caller.
 */
@JvmName("filterItemsOf") fun VTSApplication.getFilterItems(): ArrayList<FilterItems>? = filterItems

/**
 * Reaches the application instance through its companion, under the name getRepository.
 */
fun VTSApplication.Companion.getRepository(): VTSApplication = VTSApplication.instance
