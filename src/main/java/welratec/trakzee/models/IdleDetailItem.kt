package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One idle period of a vehicle. idleNo is the row number the detail screen assigns.
 */
class IdleDetailItem : Serializable, TableRowProvider {
    var idleNo: String = ""

    @SerializedName("start_date")
    var startDate: String = ""

    @SerializedName("start_time")
    var startTime: String = ""

    @SerializedName("end_date")
    var endDate: String = ""

    @SerializedName("end_time")
    var endTime: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    var isExpand: Boolean = false

    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(idleNo, key = IDLE_NO),
            TableRowCell("$startDate $startTime", key = START_TIME),
            TableRowCell("$endDate $endTime", key = END_TIME),
            TableRowCell(duration, key = DURATION),
            TableRowCell(location, key = LOCATION)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val IDLE_NO = "idle_no"
        const val START_TIME = "start_time"
        const val END_TIME = "end_time"
        const val DURATION = "duration"
        const val LOCATION = "location"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The idle number column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_idle_order), key = IDLE_NO, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_start_time), 160, key = START_TIME),
                TableTitleItem(context.getString(R.string.master_end_time), 160, key = END_TIME),
                TableTitleItem(context.getString(R.string.master_duration), 100, key = DURATION),
                TableTitleItem(context.getString(R.string.master_location), 200, key = LOCATION)
            ).associateBy { it.key }
            alTitleItem = (listOf(IDLE_NO) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
