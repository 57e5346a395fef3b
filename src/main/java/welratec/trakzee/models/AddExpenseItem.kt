package welratec.trakzee.models

/**
 * The expense form's values as sent to saveExpense (also the list query, action type 3).
 * Ids of company, branch and object are kept as text, "0" when none is chosen.
 */
class AddExpenseItem {
    var userId: Int = 0
    var projectId: Int = 0
    var expenseId: Int = 0
    var companyId: String = "0"
    var branchId: String = "0"
    var objectId: String = "0"
    var categoryId: Int = 0
    var typeId: Int = 0
    var subTypeId: Int = 0
    var subTypeName: String = ""
    var amount: Double = 0.0
    var description: String = ""
    var referenceNumber: String = ""

    /** Epoch milliseconds. */
    var fromDate: Long = 0
    var toDate: Long = 0

    var workHour: Int = 0
    var odometer: Double = 0.0
    var filledLiter: Double = 0.0

    /** The attachment: its local path ("" for none), the name it is stored under, and its kind. */
    var fileAbsolutePath: String = ""
    var fileName: String = ""
    var isImage: Boolean = false
}
