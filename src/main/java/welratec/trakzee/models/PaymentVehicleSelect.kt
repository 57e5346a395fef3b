package welratec.trakzee.models

/**
 * The vehicles and duration picked for a payment. vehicleId is a comma-separated id list.
 */
class PaymentVehicleSelect {
    var durationId: Int = 0
    var durationName: String = ""
    var vehicleId: String = ""
    var totalNoVehicle: String = ""
}
