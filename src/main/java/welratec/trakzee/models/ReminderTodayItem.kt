package welratec.trakzee.models

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell

import com.google.gson.annotations.SerializedName

/**
 * Today's reminders; each ReminderData is a row of the reminder-today table.
 */
class ReminderTodayItem {
    /** Cells in column order: object, reminder type. */
    class ReminderData : TableRowProvider {
        @SerializedName("object_name")
        var objectName: String = ""

        @SerializedName("reminder_type")
        var reminderType: String = ""

        override fun getTableRowData(): ArrayList<TableRowCell> =
            arrayListOf(TableRowCell(objectName), TableRowCell(reminderType))
    }
}
