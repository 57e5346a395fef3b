/*
 * Holds one vehicle's fuel event totals as parsed by Gson and builds its report row and titles
 * through one ReportColumns kept in the companion and shared by all instances.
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
 * A vehicle of the event-wise fuel usage summary: its refills, pilferages and the fuel it used;
 * handed to the detail screen under "EventWiseFuelUsage".
 */
class EventWiseFuelUsageSummaryModel : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("object_number")
    var objectNumber: String = ""

    @SerializedName("refills")
    var refills: Int = 0

    @SerializedName("pilferages")
    var pilferages: Int = 0

    @SerializedName("fuel_usage")
    var fuelUsage: String = ""

    /**
     * Keys pair each value with the title item of the same key; refills and pilferages go in as
     * Ints, and vehicleId gets no column.
     */
    override fun getTableRowData() =
        columns.cells("object_number" to objectNumber, "refills" to refills, "pilferages" to pilferages, "fuel_usage" to fuelUsage)

    companion object {
        private val columns = ReportColumns()

        // The object column fills the width; the three counts are centred at 100 each.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers,
            TableTitleItem(context.getString(R.string.master_object), key = "object_number", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_fuel_fill), 100, Gravity.CENTER, key = "refills"),
            TableTitleItem(context.getString(R.string.master_fuel_drain), 100, Gravity.CENTER, key = "pilferages"),
            TableTitleItem(context.getString(R.string.master_fuel_usage), 100, Gravity.CENTER, key = "fuel_usage")
        )
    }
}
