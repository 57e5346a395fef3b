package welratec.trakzee.models

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell

import com.google.gson.annotations.SerializedName

/**
 * A scheduled command as a table row. Column 5 is the history icon, so its cell has no text.
 */
class ScheduleCommandItem : TableRowProvider {
    @SerializedName("schedule_command_id")
    var scheduleCommandId: Int = 0

    @SerializedName("object_name")
    var objectName: String = ""

    @SerializedName("command")
    var command: String = ""

    @SerializedName("schedule_for")
    var scheduleFor: String = ""

    @SerializedName("execution_time")
    var executionTime: String = ""

    @SerializedName("validity")
    var validity: String = ""

    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(objectName),
        TableRowCell(command),
        TableRowCell(scheduleFor),
        TableRowCell(executionTime),
        TableRowCell(validity),
        TableRowCell("")
    )
}
