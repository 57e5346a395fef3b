/*
 * Gson fills the fields from their snake_case keys. getTableRowData and the companion's
 * getTitleItems both list six entries in the same order, so each cell lines up with its title by
 * position. Adding or moving a column means changing both lists at the same index.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * A scheduled command as a table row. Column 5 is the history icon, so its cell has no text.
 */
class ScheduleCommandItem : TableRowProvider {
    /**
     * This is the only field that is not put in a cell.
     */
    @SerializedName("schedule_command_id")
    var scheduleCommandId: Int = 0

    @SerializedName("object_name")
    var objectName: String = ""

    @SerializedName("command")
    var command: String = ""

    /**
     * Here the schedule type arrives as display text, not as the numeric code that
     * ScheduleCommandEditData carries.
     */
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

    companion object {
        // Only the object column fills the width. The other five are fixed widths that add up to
        // 560 beside it.
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.`object`), isFillWidth = true),
            TableTitleItem(context.getString(R.string.command), 140),
            TableTitleItem(context.getString(R.string.schedule_for), 120),
            TableTitleItem(context.getString(R.string.lbl_execution_time), 140),
            TableTitleItem(context.getString(R.string.validity), 80),
            TableTitleItem(context.getString(R.string.history), 80)
        )
    }
}
