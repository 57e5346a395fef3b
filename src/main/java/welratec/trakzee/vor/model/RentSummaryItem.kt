package welratec.trakzee.vor.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One rent of the rent summary; the detail screen receives it as "rentSummaryData".
 */
class RentSummaryItem : Serializable {
    @SerializedName("summary_id")
    private var summaryId: Int = 0

    /** How many invoices the rent has. */
    @SerializedName("count")
    private var count: Int = 0

    @SerializedName("vehicle_name")
    private var vehicleName: String = ""

    @SerializedName("customer_name")
    private var customerName: String = ""

    @SerializedName("driver_name")
    private var driverName: String = ""

    @SerializedName("registration_number")
    private var registrationNumber: String = ""

    fun getSummaryId() = summaryId
    fun getCount() = count
    fun getVehicleName() = vehicleName
    fun getCustomerName() = customerName
    fun getDriverName() = driverName
    fun getRegistrationNumber() = registrationNumber
}
