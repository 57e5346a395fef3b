/*
 * Gson model of a vehicle's rent status, shown as a report row. The server's headers and three
 * default titles go to the companion's ReportColumns, and getTableRowData hands it the values
 * under the same keys, so each key must match between the two.
 */
package welratec.trakzee.vor.model

import android.content.Context
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Header
import java.io.Serializable

/**
 * Where a vehicle stands and whether it is on rent, and to whom; the map screen receives it as "dataItem".
 */
class RentStatusItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_name")
    private var vehicleName: String = ""

    @SerializedName("latitude")
    private var latitude: Double = 0.0

    @SerializedName("longitude")
    private var longitude: Double = 0.0

    @SerializedName("rent_status")
    private var rentStatus: String = ""

    @SerializedName("customer_name")
    private var customerName: String = ""

    fun getVehicleName() = vehicleName
    fun getLatitude() = latitude
    fun getLongitude() = longitude

    /**
     * Latitude and longitude have no cell; they are read through their getters.
     */
    override fun getTableRowData() =
        columns.cells("vehicle_name" to vehicleName, "rent_status" to rentStatus, "customer_name" to customerName)

    companion object {
        // One instance shared by every item, so titles and cells go through the same object.
        private val columns = ReportColumns()

        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers,
            TableTitleItem(context.getString(R.string.vehicle), key = "vehicle_name", isFillWidth = true),
            TableTitleItem(context.getString(R.string.rent_status_tab), 120, key = "rent_status"),
            TableTitleItem(context.getString(R.string.customer_name), 160, key = "customer_name")
        )
    }
}
