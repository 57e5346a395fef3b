/*
 * Gives VehicleCommandActivity the door's title, button captions and the open and close command
 * strings it sends.
 */
package welratec.trakzee.main

import com.welratec.trakzeelocal.R

/** Opens or locks the vehicle's door. */
class DoorActivity : VehicleCommandActivity() {
    override val titleRes = R.string.lbl_door
    override val onLabelRes = R.string.lbl_open
    override val offLabelRes = R.string.lbl_close_command
    override val onCommand = "DOOR_OPEN"
    override val offCommand = "DOOR_CLOSE"
}
