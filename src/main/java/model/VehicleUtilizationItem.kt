/*
 * Gson fills this row from the server's JSON field names. It is Serializable so it can travel in
 * an Intent extra. The row's values and the column titles are both passed to one shared
 * ReportColumns under the same keys: vehicle_name, reg_no, client_name, trips and distance.
 */
package model

import android.content.Context
import android.view.Gravity
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import java.io.Serializable

/**
 * One rented vehicle of the utilization summary, with the trips and distance it made for the client
 * over the chosen range; the detail screen receives it as "vehicleUtilizationData".
 */
class VehicleUtilizationItem : Serializable, TableRowProvider {
    @SerializedName("client_id")
    var clientId: Int = 0

    @SerializedName("client_name")
    var clientName: String = ""

    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_type")
    var vehicleType: Int = 0

    @SerializedName("vehicle_name")
    var vehicleName: String = ""

    @SerializedName("reg_no")
    var regNo: String = ""

    @SerializedName("trips")
    var trips: Int = 0

    @SerializedName("distance")
    var distance: Double = 0.0

    /**
     * Each key here is also the key of a title in getTitleItems. When adding or renaming a column,
     * keep the keys the same in both lists.
     */
    override fun getTableRowData() = columns.cells("vehicle_name" to vehicleName, "reg_no" to regNo,
        "client_name" to clientName, "trips" to trips, "distance" to distance)

    companion object {
        // A single ReportColumns instance in the companion is shared by every row and by the title
        // list.
        private val columns = ReportColumns()

        // The server's headers are passed along with the default titles. The vehicle column is the
        // one marked to fill the width, and the trips and distance columns are centred.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers,
            TableTitleItem(context.getString(R.string.vehicle), key = "vehicle_name", isFillWidth = true),
            TableTitleItem(context.getString(R.string.label_plate_number), 120, key = "reg_no"),
            TableTitleItem(context.getString(R.string.client_name), 160, key = "client_name"),
            TableTitleItem(context.getString(R.string.trips), 80, Gravity.CENTER, key = "trips"),
            TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "distance")
        )
    }
}
