/*
 * A dialog listener whose confirm button opens navigation in SingleVehicleActivity; dismissing the
 * dialog does nothing.
 */
package welratec.trakzee.main

import app.common.DialogUtils

class VehicleNavigationCallback(private val activity: SingleVehicleActivity) : DialogUtils.ActionListener {
    override fun onPositive() {
        activity.openNavigation()
    }

    override fun onNegative() {
    }
}
