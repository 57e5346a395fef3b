package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * Which of the asked vehicles stand outside their geofence: comma separated ids, "" for none.
 */
class VorVehiclePositionItem {
    @SerializedName("vehicle_outside_geo_fence")
    var vehicleOutsideGeoFence: String = ""
}
