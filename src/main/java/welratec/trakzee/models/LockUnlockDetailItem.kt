/*
 * Holds one lock or unlock record parsed by Gson and turns it into a table row in the column order
 * last set by getTitleItems, which keeps that order in companion state shared by every instance.
 * Titles must be built before rows, and rows built before that are empty.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class LockUnlockDetailItem : Serializable, TableRowProvider {
    @SerializedName("date_time")
    var dateTime: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("duration")
    var duration: String = ""

    /**
     * lat and lon get no cells; only the three text fields appear in the table.
     */
    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    /**
     * Cells are looked up by key, so a row follows the title order, not the order of this listing.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(dateTime, key = DATE_TIME),
            TableRowCell(location, key = LOCATION),
            TableRowCell(duration, key = DURATION)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val DATE_TIME = "date_time"
        const val LOCATION = "location"
        const val DURATION = "duration"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The date-time column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_date_time), key = DATE_TIME, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_location), 200, key = LOCATION),
                TableTitleItem(context.getString(R.string.master_duration), 100, key = DURATION)
            ).associateBy { it.key }
            // Example: names duration, location give date_time, duration, location. An empty
            // header list leaves the date-time column alone.
            alTitleItem = (listOf(DATE_TIME) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
