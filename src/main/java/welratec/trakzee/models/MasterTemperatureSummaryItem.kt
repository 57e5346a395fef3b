/*
 * Turns one vehicle's temperature port summary, read by Gson, into a table row through a
 * ReportColumns instance kept in the companion and shared by every item. getTitleItems hands that
 * instance the headers and four titles, and getTableRowData hands it values keyed by the same
 * strings. A key renamed in one place therefore has to be renamed in the other.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One temperature port of a vehicle over the chosen range, opened in the temperature detail screen.
 */
class MasterTemperatureSummaryItem : Serializable, TableRowProvider {
    @SerializedName("object_id")
    var objectId: String = ""

    @SerializedName("object_name")
    var objectName: String = ""

    @SerializedName("port_id")
    var portId: Int = 0

    @SerializedName("temperature_unit")
    var temperatureUnit: String = ""

    @SerializedName("distance_unit")
    var distanceUnit: String = ""

    @SerializedName("min_temperature")
    var minTemperature: Double = 0.0

    @SerializedName("max_temperature")
    var maxTemperature: Double = 0.0

    @SerializedName("average_temperature")
    var averageTemperature: Double = 0.0

    /**
     * The temperatures go in as Doubles, not text; objectId, portId and both units never reach the
     * row.
     */
    override fun getTableRowData() = columns.cells("object_name" to objectName, "min_temperature" to minTemperature,
        "max_temperature" to maxTemperature, "average_temperature" to averageTemperature)

    companion object {
        private val columns = ReportColumns()

        // The object column fills the width; the three temperature columns are 120 wide and
        // centred.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers,
            TableTitleItem(context.getString(R.string.master_object), key = "object_name", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_min_temperature), 120, Gravity.CENTER, key = "min_temperature"),
            TableTitleItem(context.getString(R.string.master_max_temperature), 120, Gravity.CENTER, key = "max_temperature"),
            TableTitleItem(context.getString(R.string.master_average_temperature), 120, Gravity.CENTER, key = "average_temperature")
        )
    }
}
