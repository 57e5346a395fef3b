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
 * One stop of a vehicle: a card, a table row and the map screen's "stoppageDetailData". stopNo is
 * the stop's number, or "Start", "End" or "Continue".
 */
class StoppageDetailItem : Serializable, TableRowProvider {
    @SerializedName("stop_no")
    var stopNo: String = ""

    /** "date time" of arrival and departure, as shown. */
    @SerializedName("arrival")
    var arrival: String = ""

    @SerializedName("departure")
    var departure: String = ""

    @SerializedName("arrival_date")
    var arrivalDate: String = ""

    @SerializedName("arrival_time")
    var arrivalTime: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("parking")
    var parking: String = ""

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    var isExpand: Boolean = false

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(stopNo, key = "stop_no"),
            TableRowCell(arrival, key = "arrival"),
            TableRowCell(departure, key = "departure"),
            TableRowCell(duration, key = "duration"),
            TableRowCell(location, key = "location"),
            TableRowCell(parking, key = "parking")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The stop number column always comes first; the others follow the order of the report
         * headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_stop_no), 80, Gravity.CENTER, key = "stop_no"),
                TableTitleItem(context.getString(R.string.master_arrival_time), 160, Gravity.CENTER, key = "arrival"),
                TableTitleItem(context.getString(R.string.master_departure_time), 160, Gravity.CENTER, key = "departure"),
                TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "duration"),
                TableTitleItem(context.getString(R.string.master_location), 220, key = "location"),
                TableTitleItem(context.getString(R.string.parking), 100, Gravity.CENTER, key = "parking")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
