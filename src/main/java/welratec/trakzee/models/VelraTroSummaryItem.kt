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
 * One tyre and its events over the chosen range; the detail screen gets it under "velraTroData".
 * lastEventDate is "date time".
 */
class VelraTroSummaryItem : Serializable, TableRowProvider {
    @SerializedName("tire_id")
    var tireId: Int = 0

    @SerializedName("serial_no")
    var serialNo: String = ""

    @SerializedName("tire_brand")
    var tireBrand: String = ""

    @SerializedName("total_events")
    var totalEvents: Int = 0

    @SerializedName("last_event_date")
    var lastEventDate: String = ""

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(serialNo, key = "serial_no"),
            TableRowCell(tireBrand, key = "tire_brand"),
            TableRowCell(totalEvents.toString(), key = "total_events"),
            TableRowCell(lastEventDate, key = "last_event_date")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The serial number column always comes first and fills the width; the others follow the
         * order of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.tire_serial_no), key = "serial_no", isFillWidth = true),
                TableTitleItem(context.getString(R.string.tire_brand), 120, key = "tire_brand"),
                TableTitleItem(context.getString(R.string.total_tire_event), 100, Gravity.CENTER, key = "total_events"),
                TableTitleItem(context.getString(R.string.last_event_date), 160, Gravity.CENTER, key = "last_event_date")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
