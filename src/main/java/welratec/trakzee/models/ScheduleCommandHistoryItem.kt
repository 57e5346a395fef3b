package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One execution of a scheduled command: the object, when it was sent and why it failed, if it
 * did.
 */
class ScheduleCommandHistoryItem : TableRowProvider {
    @SerializedName("object_name")
    var objectName: String = ""

    @SerializedName("sent_time")
    var sentTime: String = ""

    @SerializedName("reason")
    var reason: String = ""

    /** Cells line up with getTitleItems by position: object, sent time, reason. */
    override fun getTableRowData(): ArrayList<TableRowCell> =
        arrayListOf(TableRowCell(objectName), TableRowCell(sentTime), TableRowCell(reason))

    companion object {
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.`object`), isFillWidth = true),
            TableTitleItem(context.getString(R.string.sent_time), 160, Gravity.CENTER),
            TableTitleItem(context.getString(R.string.reason), 200)
        )
    }
}
