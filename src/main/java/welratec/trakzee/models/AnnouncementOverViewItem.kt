/*
 * Gson-mapped saved announcement that can also travel through a Serializable extra and fill one
 * row of a table. Each field keeps its default of zero or an empty string when the answer leaves
 * its key out. getTableRowData and the companion's getTitleItems give three entries each, in the
 * same order: message, start date, end date.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import app.utils.DateUtils

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A saved announcement, a row of the announcement list; the edit screen gets it under
 * "announcementData".
 */
class AnnouncementOverViewItem : Serializable, TableRowProvider {
    @SerializedName("announcement_id")
    var announcementId: Int = 0

    @SerializedName("message")
    var message: String = ""

    /**
     * Read only through Gson here; no code in this class reads the value or checks its range.
     */
    @SerializedName("schedule_type")
    var scheduleType: Int = 0

    /** Selected week or month days, comma separated ids. */
    @SerializedName("days")
    var days: String = ""

    /** Epoch milliseconds. */
    @SerializedName("start_date")
    var startDate: Long = 0

    /**
     * Formatted by DateUtils.formatDate with the same "dd-MM-yyyy" pattern as startDate, so a zero
     * leaves the end-date cell showing whatever that formatter makes of epoch zero.
     */
    @SerializedName("end_date")
    var endDate: Long = 0

    /** Same order as getTitleItems. */
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(message),
        TableRowCell(DateUtils.formatDate("dd-MM-yyyy", startDate)),
        TableRowCell(DateUtils.formatDate("dd-MM-yyyy", endDate))
    )

    companion object {
        // Builds a new list on each call from the context's strings: the message column fills the
        // spare width and the two date columns are centred.
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.message), isFillWidth = true),
            TableTitleItem(context.getString(R.string.start_date), 120, Gravity.CENTER),
            TableTitleItem(context.getString(R.string.end_date), 120, Gravity.CENTER)
        )
    }
}
