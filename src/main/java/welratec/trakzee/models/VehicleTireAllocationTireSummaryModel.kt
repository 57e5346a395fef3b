/*
 * Holds one vehicle's count of tyre events as a table row. getTableRowData and getTitleItems both
 * go through one class-wide ReportColumns and pair values and titles by the same keys, "vehicle"
 * and "total_events", so a key renamed on one side must be renamed on the other.
 */
package welratec.trakzee.models

import android.content.Context
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A vehicle of the tyre allocation summary; the tyre event screen gets it under "dataItem".
 */
class VehicleTireAllocationTireSummaryModel : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle")
    var vehicle: String = ""

    @SerializedName("total_events")
    var totalEvents: Int = 0

    override fun getTableRowData() = columns.cells("vehicle" to vehicle, "total_events" to totalEvents)

    companion object {
        // There is one instance for the whole class, reached by every row's getTableRowData and by
        // getTitleItems.
        private val columns = ReportColumns()

        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle", isFillWidth = true),
            TableTitleItem(context.getString(R.string.total_tire_event), 140, key = "total_events")
        )
    }
}
