package welratec.trakzee.models

import androidx.annotation.DrawableRes

/** One row of VehicleInfoDialog: a label, its value and the row's icon. */
data class VehicleInfoItem(val label: String, val value: String?, @DrawableRes val icon: Int)
