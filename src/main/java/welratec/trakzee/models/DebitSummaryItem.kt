package welratec.trakzee.models

import java.io.Serializable

/**
 * A debit summary row, handed to the debit detail screen under "DebitSummaryData".
 */
class DebitSummaryItem : Serializable
