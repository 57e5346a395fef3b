package welratec.trakzee.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A vehicle that left its parking spot while parking mode was on.
 */
@Entity(tableName = "parking_table")
class ParkingDetailItem(
    @PrimaryKey var vehicleId: Int,
    var vehicleNo: String
)
