package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The rent charge of the chosen vehicles and duration.
 */
class VehicleRentItem {
    @SerializedName("charge_incl_tax")
    var chargeInclTax: Double = 0.0

    @SerializedName("invoice_data")
    var invoiceData: InvoiceData? = null

    class InvoiceData {
        @SerializedName("charges")
        var charges: Double = 0.0
    }
}
