package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The bill for the chosen vehicles and duration, and the gateway secret to pay it with.
 */
class PaymentBillingAmount {
    @SerializedName("amount")
    var amount: Double = 0.0

    @SerializedName("total_tax")
    var totalTax: Double = 0.0

    @SerializedName("bill_amount")
    var billAmount: Double = 0.0

    @SerializedName("stripe_secret")
    var stripeSecret: String = ""
}
