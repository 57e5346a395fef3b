package ui

import android.content.Context
import app.dialogs.DropDownDialog

/**
 * Picks the unit a rent duration is counted in (the duration_scale array).
 */
class DurationScaleDialog(context: Context, theme: Int) : DropDownDialog(context, theme) {

    fun setScaleTitle(title: String) = setTitle(title)
}
