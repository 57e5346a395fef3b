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
 * One e-lock violation: a card, a table row and the map screen's "violationDetailData". eventId
 * is the kind (1 tamper, 2 wrong password, 3 unlock attempt, 4 unauthorized password, 5 open back
 * cap, 6 steel pipe cut); objectStatus is "running", "idle", "stop" or "inactive".
 */
class ViolationDetailItem : Serializable, TableRowProvider {
    @SerializedName("event_id")
    var eventId: Int = 0

    @SerializedName("event_type")
    var eventType: String = ""

    @SerializedName("object_status")
    var objectStatus: String = ""

    @SerializedName("date")
    var date: String = ""

    @SerializedName("time")
    var time: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    var isExpand: Boolean = false

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(eventType, key = "event_type"),
            TableRowCell("$date $time", key = "date_time"),
            TableRowCell(duration, key = "duration"),
            TableRowCell(objectStatus, key = "object_status"),
            TableRowCell(location, key = "location")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The event type column always comes first; the others follow the order of the report
         * headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.event_type), 160, key = "event_type"),
                TableTitleItem(context.getString(R.string.master_date_time), 160, Gravity.CENTER, key = "date_time"),
                TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "duration"),
                TableTitleItem(context.getString(R.string.master_status), 100, Gravity.CENTER, key = "object_status"),
                TableTitleItem(context.getString(R.string.master_location), 220, key = "location")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
