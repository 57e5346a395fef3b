package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One payment of the payment history, as its list row shows it.
 */
class PaymentHistoryItem {
    @SerializedName("invoice_no")
    var invoiceNo: String = ""

    @SerializedName("payment_date")
    var paymentDate: String = ""

    @SerializedName("bill_amount")
    var billAmount: Double = 0.0
}
