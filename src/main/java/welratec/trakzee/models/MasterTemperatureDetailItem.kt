package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One day of a temperature port: range, average and the distance driven. The column keys are the
 * header names the detail screen sorts by.
 */
class MasterTemperatureDetailItem : Serializable, TableRowProvider {
    @SerializedName("date")
    var date: String = ""

    @SerializedName("port_id")
    var portId: Int = 0

    @SerializedName("min_temperature")
    var minTemp: Double = 0.0

    @SerializedName("max_temperature")
    var maxTemp: Double = 0.0

    @SerializedName("average_temperature")
    var avgTemp: Double = 0.0

    @SerializedName("start_location")
    var startLocation: String = ""

    @SerializedName("end_location")
    var endLocation: String = ""

    @SerializedName("distance")
    var distance: Double = 0.0

    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(date, key = DATE),
            TableRowCell(minTemp.toString(), key = MIN_TEMPERATURE),
            TableRowCell(maxTemp.toString(), key = MAX_TEMPERATURE),
            TableRowCell(avgTemp.toString(), key = AVERAGE_TEMPERATURE),
            TableRowCell(startLocation, key = START_LOCATION),
            TableRowCell(endLocation, key = END_LOCATION),
            TableRowCell(distance.toString(), key = DISTANCE)
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val DATE = "date"
        const val MIN_TEMPERATURE = "min_temperature"
        const val MAX_TEMPERATURE = "max_temperature"
        const val AVERAGE_TEMPERATURE = "average_temperature"
        const val START_LOCATION = "start_location"
        const val END_LOCATION = "end_location"
        const val DISTANCE = "distance"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The date column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_date), key = DATE, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_min_temperature), 100, key = MIN_TEMPERATURE),
                TableTitleItem(context.getString(R.string.master_max_temperature), 100, key = MAX_TEMPERATURE),
                TableTitleItem(context.getString(R.string.master_average_temperature), 100, key = AVERAGE_TEMPERATURE),
                TableTitleItem(context.getString(R.string.master_start_location), 200, key = START_LOCATION),
                TableTitleItem(context.getString(R.string.master_end_location), 200, key = END_LOCATION),
                TableTitleItem(context.getString(R.string.master_distance), 100, key = DISTANCE)
            ).associateBy { it.key }
            alTitleItem = (listOf(DATE) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }

        /** The columns of the latest getTitleItems call, for exports. */
        fun getAlTitleItem(): ArrayList<TableTitleItem> = ArrayList(alTitleItem)
    }
}
