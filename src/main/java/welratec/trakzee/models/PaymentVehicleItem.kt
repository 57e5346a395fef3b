package welratec.trakzee.models

/**
 * The vehicles a payment can be made for. No screen reads its values yet, so it holds none.
 */
class PaymentVehicleItem
