package welratec.trakzee.models

/**
 * The expense sub type detail answer; nothing of its rows is read yet.
 */
class ExpenseSubTypeSummaryDetail {
    class ExpenseSubtypeSummaryDetailItem
}
