package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One event in a tire's history, a row of the tire event table.
 */
class EventModel : TableRowProvider {
    @SerializedName("event")
    var event: String = ""

    @SerializedName("event_date")
    var eventDate: String = ""

    @SerializedName("event_by")
    var eventBy: String = ""

    @SerializedName("description")
    var description: String = ""

    // Same order as getTitleItems; the table's sort compares by these column indexes.
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(event),
        TableRowCell(eventDate),
        TableRowCell(eventBy),
        TableRowCell(description)
    )

    companion object {
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.event), isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_date), 160),
            TableTitleItem(context.getString(R.string.master_event_by), 140),
            TableTitleItem(context.getString(R.string.master_description), 240)
        )
    }
}
