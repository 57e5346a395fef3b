/*
 * Turns one day of efficiency figures, read by Gson as strings, into table rows whose columns
 * follow the caller's headers. getTitleItems saves the chosen columns in the companion, where all
 * instances share them. getTableRowData returns only the cells those columns name, in the same
 * order. getTitleItems therefore has to run before rows are built, and a later call with other
 * headers changes the rows of every item.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One day of a vehicle's efficiency report; times are in hours.
 */
class ObjectEfficiencyDetailItem : TableRowProvider {
    @SerializedName("date")
    var date: String = ""

    @SerializedName("working_time")
    var workingTime: String = ""

    @SerializedName("travel_time")
    var travelTime: String = ""

    @SerializedName("idle_time")
    var idleTime: String = ""

    @SerializedName("stop_time")
    var stopTime: String = ""

    @SerializedName("efficiency")
    var efficiency: String = ""

    /**
     * Every field is already a string, so the cells take the values as sent; keying the cells lets
     * the saved columns pick them in any order.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(date, key = DATE),
            TableRowCell(workingTime, key = WORKING_TIME),
            TableRowCell(travelTime, key = TRAVEL_TIME),
            TableRowCell(idleTime, key = IDLE_TIME),
            TableRowCell(stopTime, key = STOP_TIME),
            TableRowCell(efficiency, key = EFFICIENCY)
        ).associateBy { it.key }
        // With no saved columns yet, mapNotNull returns an empty list and the row has no cells.
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val DATE = "date"
        const val WORKING_TIME = "working_time"
        const val TRAVEL_TIME = "travel_time"
        const val IDLE_TIME = "idle_time"
        const val STOP_TIME = "stop_time"
        const val EFFICIENCY = "efficiency"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The date column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_date), key = DATE, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_working_time), 120, key = WORKING_TIME),
                TableTitleItem(context.getString(R.string.master_travel_time), 120, key = TRAVEL_TIME),
                TableTitleItem(context.getString(R.string.master_idle_time), 120, key = IDLE_TIME),
                TableTitleItem(context.getString(R.string.master_stop_time), 120, key = STOP_TIME),
                TableTitleItem(context.getString(R.string.master_efficiency), 100, key = EFFICIENCY)
            ).associateBy { it.key }
            // Example: headers efficiency, date, stop_time give date, efficiency, date, stop_time;
            // distinct keeps the first date, so the columns are date, efficiency, stop_time.
            alTitleItem = (listOf(DATE) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
