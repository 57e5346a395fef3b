package welratec.trakzee.models

import java.io.Serializable

/**
 * Everything the payment form collected, handed to the payment summary screen. Ids are "" or 0
 * until chosen; durationId "0" means no duration yet.
 */
class PaymentOverviewItem : Serializable {
    var adminId: Int = 0
    var adminName: String = ""
    var resellerId: Int = 0
    var resellerName: String = ""
    var companyId: Int = 0
    var companyName: String = ""
    var paymentId: String = ""
    var paymentKey: String = ""
    var durationId: String = "0"
    var vehicleId: String = ""
    var name: String = ""
    var email: String = ""
    var mobileNo: String = ""
    var billingHistoryId: Int = 0
    var amount: Double = 0.0
    var totalTax: Double = 0.0
    var billAmount: Double = 0.0
    var stripeSecret: String = ""
    var projectWisePricing: String = ""
    var taxesAndCharges: String = ""
}
