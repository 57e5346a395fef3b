package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The drivers answer of the driver filters.
 */
class DriverItem {
    @SerializedName("driver_data")
    var driverData: ArrayList<Driver> = arrayListOf()

    /**
     * A driver of the filter list; driverId 0 is the "All" entry.
     */
    class Driver {
        @SerializedName("driver_id")
        var driverId: Int = 0

        @SerializedName("driver_name")
        var driverName: String = ""

        var isCheck: Boolean = false
    }
}
