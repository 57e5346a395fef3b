package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One AC-misuse period of a vehicle: a card, a table row and the map screen's extra.
 */
class AcMisusedDetailItem : Serializable, TableRowProvider {
    @SerializedName("no")
    var no: Int = 0

    @SerializedName("from_time")
    var fromTime: String = ""

    @SerializedName("to_time")
    var toTime: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lng")
    var lng: Double = 0.0

    var isExpand: Boolean = false

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(no.toString(), key = "no"),
            TableRowCell(fromTime, key = "from_time"),
            TableRowCell(toTime, key = "to_time"),
            TableRowCell(duration, key = "duration"),
            TableRowCell(location, key = "location")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The number column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_no), align = Gravity.CENTER, key = "no", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_from_time), 160, Gravity.CENTER, key = "from_time"),
                TableTitleItem(context.getString(R.string.master_to_time), 160, Gravity.CENTER, key = "to_time"),
                TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "duration"),
                TableTitleItem(context.getString(R.string.master_location), 240, key = "location")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
