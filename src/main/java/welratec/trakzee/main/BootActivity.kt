/*
 * Gives VehicleCommandActivity the boot's title, button captions and the open and close command
 * strings it sends.
 */
package welratec.trakzee.main

import com.welratec.trakzeelocal.R

/** Opens or locks the vehicle's boot. */
class BootActivity : VehicleCommandActivity() {
    override val titleRes = R.string.lbl_boot
    override val onLabelRes = R.string.lbl_open
    override val offLabelRes = R.string.lbl_close_command
    override val onCommand = "BOOT_OPEN"
    override val offCommand = "BOOT_CLOSE"
}
