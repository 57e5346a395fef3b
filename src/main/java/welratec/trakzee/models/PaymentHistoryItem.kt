package welratec.trakzee.models

/**
 * One payment of the payment history. No screen reads its values yet, so it holds none.
 */
class PaymentHistoryItem
