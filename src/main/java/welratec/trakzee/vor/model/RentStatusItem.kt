package welratec.trakzee.vor.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where a rented vehicle stands; the map screen receives it as "dataItem".
 */
class RentStatusItem : Serializable {
    @SerializedName("vehicle_name")
    private var vehicleName: String = ""

    @SerializedName("latitude")
    private var latitude: Double = 0.0

    @SerializedName("longitude")
    private var longitude: Double = 0.0

    fun getVehicleName() = vehicleName
    fun getLatitude() = latitude
    fun getLongitude() = longitude
}
