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
 * One vehicle's trips and the fuel they used over the chosen range; the detail screen gets it under
 * "FuelUsageSummaryData".
 */
class FuelUsageSummaryItem : Serializable, TableRowProvider {
    /**
     * Text, as the detail request sends it; the map screen converts it to a number.
     */
    @SerializedName("vehicle_id")
    var vehicleId: String = ""

    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("trips")
    var trips: Int = 0

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("fuel_used")
    var fuelUsed: Double = 0.0

    override fun getTableRowData() =
        columns.cells("vehicle_number" to vehicleNumber, "trips" to trips, "distance" to distance, "fuel_used" to fuelUsed)

    companion object {
        private val columns = ReportColumns()

        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_number", isFillWidth = true),
            TableTitleItem(context.getString(R.string.trips), 80, Gravity.CENTER, key = "trips"),
            TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "distance"),
            TableTitleItem(context.getString(R.string.master_fuel_used), 100, Gravity.CENTER, key = "fuel_used")
        )
    }
}
