package ui

import android.content.Context
import app.dialogs.DropDownDialog
import app.listeners.GeofenceSelectListener
import welratec.trakzee.models.SpinnerItem

/**
 * Picks the unit a rent duration is counted in (the duration_scale array).
 */
class DurationScaleDialog(context: Context, theme: Int) : DropDownDialog(context, theme) {

    fun setScaleTitle(title: String) = setTitle(title)

    fun setListener(listener: GeofenceSelectListener) = setOnSelectListener(listener)

    fun setItems(items: List<SpinnerItem>, selectedId: String?) = setData(items, selectedId)
}
