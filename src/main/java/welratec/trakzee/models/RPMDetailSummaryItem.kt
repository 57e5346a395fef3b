package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One working period of a vehicle in the RPM detail summary table. Dates and durations come from
 * the server already formatted.
 */
class RPMDetailSummaryItem : TableRowProvider {
    @SerializedName("from_date_time")
    var fromWorkingDate: String = ""

    @SerializedName("to_date_time")
    var toWorkingDate: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("total_woking_duration")
    var workingDuration: String = ""

    @SerializedName("location")
    var location: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(fromWorkingDate, key = "from_date_time"),
            TableRowCell(toWorkingDate, key = "to_date_time"),
            TableRowCell(duration, key = "duration"),
            TableRowCell(workingDuration, key = "total_woking_duration"),
            TableRowCell(location, key = "location")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row and the exports. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        @JvmName("alTitleItemOf") fun getAlTitleItem(): ArrayList<TableTitleItem> = alTitleItem

        /**
         * The start column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.from_working_date), 160, Gravity.CENTER, key = "from_date_time"),
                TableTitleItem(context.getString(R.string.master_end_time), 160, Gravity.CENTER, key = "to_date_time"),
                TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "duration"),
                TableTitleItem(context.getString(R.string.master_working_duration), 120, Gravity.CENTER, key = "total_woking_duration"),
                TableTitleItem(context.getString(R.string.master_location), 200, key = "location")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
