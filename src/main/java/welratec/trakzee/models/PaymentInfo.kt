package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * What the payment form offers the user: payment methods, durations, the payer's details and,
 * for post-paid accounts, the amount due.
 */
class PaymentInfo {
    @SerializedName("payment_type")
    var paymentType: ArrayList<PaymentType> = arrayListOf()

    /** spinnerId is the duration id. */
    @SerializedName("duration")
    var duration: ArrayList<SpinnerItem> = arrayListOf()

    @SerializedName("name")
    var name: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("mobile_no")
    var mobileNo: String = ""

    @SerializedName("billing_history_id")
    var billingHistoryId: Int = 0

    @SerializedName("amount")
    var amount: Double = 0.0

    @SerializedName("total_tax")
    var totalTax: Double = 0.0

    @SerializedName("bill_amount")
    var billAmount: Double = 0.0

    /** A payment gateway; gatewayDetails holds its "public_key". */
    class PaymentType {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("name")
        var name: String = ""

        @SerializedName("gateway_details")
        var gatewayDetails: HashMap<String, String> = hashMapOf()
    }
}
