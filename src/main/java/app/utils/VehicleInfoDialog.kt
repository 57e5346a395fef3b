package app.utils

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.VehicleInfoItem

/** Shows a vehicle's details, one icon-labelled row per item, titled with its number. */
class VehicleInfoDialog(context: Context, vehicleNo: String?, items: List<VehicleInfoItem>) {

    init {
        val padding = ViewUtils.dpToPx(16).toInt()
        val rows = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
        }
        for (item in items) {
            rows.addView(TextView(context).apply {
                text = "${item.label}: ${item.value.orEmpty()}"
                compoundDrawablePadding = padding / 2
                setPadding(0, padding / 4, 0, padding / 4)
                setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
            })
        }
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle)
            .setTitle(vehicleNo)
            .setView(rows)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
