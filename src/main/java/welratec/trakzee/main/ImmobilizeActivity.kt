/*
 * Gives VehicleCommandActivity the immobilizer's title, on and off captions, and the two command
 * strings it sends.
 */
package welratec.trakzee.main

import com.welratec.trakzeelocal.R

/** Immobilizes the vehicle's engine or releases it. */
class ImmobilizeActivity : VehicleCommandActivity() {
    override val titleRes = R.string.lbl_immobilize
    override val onLabelRes = R.string.lbl_turn_on
    override val offLabelRes = R.string.lbl_turn_off
    override val onCommand = "IMMOBILIZE_ON"
    override val offCommand = "IMMOBILIZE_OFF"
}
