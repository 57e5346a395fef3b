/*
 * Holds one geofence visit parsed by Gson from snake_case keys and turns it into a table row whose
 * cells follow the columns last chosen by getTitleItems. The companion keeps that column list as
 * state shared by every instance, so getTitleItems has to run before getTableRowData, and until
 * then each row is empty. Rows are built by looking up keys rather than by position, so the header
 * order the server sends decides both the title line and each row.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One visit of a vehicle to a geofence. geofenceNo is the visit label the detail screen writes.
 */
class GeofenceReportDetailItem : Serializable, TableRowProvider {
    @SerializedName("geofence_no")
    var geofenceNo: String = ""

    @SerializedName("driver_name")
    var driver_name: String = ""

    @SerializedName("arrival_location")
    var arrivalLocation: String = ""

    @SerializedName("arrival_time")
    var arrivalTime: String = ""

    /**
     * The millis fields get no cells; rows show only the text arrival and departure times.
     */
    @SerializedName("arrival_time_millis")
    var arrivalTimeMillies: Long = 0L

    @SerializedName("depart_location")
    var departLocation: String = ""

    @SerializedName("departure_time")
    var departureTime: String = ""

    @SerializedName("departure_time_millis")
    var departureTimeMillies: Long = 0L

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("travel_distance")
    var travelDistance: String = ""

    @SerializedName("distance_unit")
    var distanceUnit: String = ""

    override fun getTableRowData(): ArrayList<TableRowCell> {
        // Every cell key here has one matching title key below, and every title key has a cell. A
        // title key with no cell would drop that cell from the row, leaving the row one cell
        // shorter than the title line.
        val cells = arrayListOf(
            TableRowCell(geofenceNo, key = GEOFENCE_NO),
            TableRowCell(arrivalTime, key = ARRIVAL_TIME),
            TableRowCell(arrivalLocation, key = ARRIVAL_LOCATION),
            TableRowCell(departureTime, key = DEPARTURE_TIME),
            TableRowCell(departLocation, key = DEPART_LOCATION),
            TableRowCell(duration, key = DURATION),
            TableRowCell(travelDistance, key = TRAVEL_DISTANCE)
        ).associateBy { it.key }
        // Example: with columns geofence_no, duration, arrival_time, the row reads geofenceNo,
        // duration, arrivalTime in that order, whatever order the cells are listed in above.
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        const val GEOFENCE_NO = "geofence_no"
        const val ARRIVAL_TIME = "arrival_time"
        const val ARRIVAL_LOCATION = "arrival_location"
        const val DEPARTURE_TIME = "departure_time"
        const val DEPART_LOCATION = "depart_location"
        const val DURATION = "duration"
        const val TRAVEL_DISTANCE = "travel_distance"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The visit column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_no), key = GEOFENCE_NO, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_arrival_time), 160, key = ARRIVAL_TIME),
                TableTitleItem(context.getString(R.string.master_arrival_location), 200, key = ARRIVAL_LOCATION),
                TableTitleItem(context.getString(R.string.master_departure_time), 160, key = DEPARTURE_TIME),
                TableTitleItem(context.getString(R.string.master_depart_location), 200, key = DEPART_LOCATION),
                TableTitleItem(context.getString(R.string.master_duration), 100, key = DURATION),
                TableTitleItem(context.getString(R.string.master_distance), 100, key = TRAVEL_DISTANCE)
            ).associateBy { it.key }
            // Trace: header names duration, unknown, arrival_time, duration become geofence_no,
            // duration, unknown, arrival_time after distinct, and mapNotNull then drops unknown,
            // so three columns remain. An empty header list leaves only the visit column. Only
            // Header.name and the list position are read here, not showable or index.
            alTitleItem = (listOf(GEOFENCE_NO) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            // Returns a new ArrayList, so the caller's edits to it do not change the stored
            // columns.
            return ArrayList(alTitleItem)
        }
    }
}
