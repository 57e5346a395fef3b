package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The invoice saved for a rent order.
 */
class VorGenerateInvoiceItem {
    @SerializedName("invoice_number")
    var invoiceNumber: String = ""
}
