package welratec.trakzee.models

/**
 * A vehicle that left its parking spot while parking mode was on.
 */
class ParkingDetailItem(
    var vehicleId: Int,
    var vehicleNo: String
)
