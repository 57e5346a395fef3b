package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The vehicles a payment can be made for: the company's vehicles with their subscription expiry.
 */
class PaymentVehicleItem {
    @SerializedName("vehicles")
    var vehicles: ArrayList<Vehicle> = arrayListOf()

    class Vehicle {
        @SerializedName("vehicle_id")
        var vehicleId: Int = 0

        @SerializedName("vehicle_name")
        var vehicleName: String = ""

        @SerializedName("expiry_date")
        var expiryDate: String = ""
    }
}
