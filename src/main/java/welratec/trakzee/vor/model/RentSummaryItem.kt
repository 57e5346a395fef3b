/*
 * Gson model of one rent-summary row. As in RentStatusItem, a single companion ReportColumns
 * receives both the title list and each item's key-value cells. The five keys in getTableRowData
 * and getTitleItems must therefore stay identical.
 */
package welratec.trakzee.vor.model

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
 * One rent of the rent summary; the detail screen receives it as "rentSummaryData".
 */
class RentSummaryItem : Serializable, TableRowProvider {
    /**
     * Not among the cells; read only through getSummaryId.
     */
    @SerializedName("summary_id")
    private var summaryId: Int = 0

    /** How many invoices the rent has. */
    @SerializedName("count")
    private var count: Int = 0

    @SerializedName("vehicle_name")
    private var vehicleName: String = ""

    @SerializedName("customer_name")
    private var customerName: String = ""

    @SerializedName("driver_name")
    private var driverName: String = ""

    @SerializedName("registration_number")
    private var registrationNumber: String = ""

    fun getSummaryId() = summaryId
    fun getCount() = count
    fun getVehicleName() = vehicleName
    fun getCustomerName() = customerName
    fun getDriverName() = driverName
    fun getRegistrationNumber() = registrationNumber

    /**
     * count is passed as an Int while the other four values are strings.
     */
    override fun getTableRowData() = columns.cells("vehicle_name" to vehicleName, "registration_number" to registrationNumber,
        "customer_name" to customerName, "driver_name" to driverName, "count" to count)

    companion object {
        private val columns = ReportColumns()

        // The vehicle title is the only one with isFillWidth, and the invoice count alone passes
        // Gravity.CENTER.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers,
            TableTitleItem(context.getString(R.string.vehicle), key = "vehicle_name", isFillWidth = true),
            TableTitleItem(context.getString(R.string.label_plate_number), 120, key = "registration_number"),
            TableTitleItem(context.getString(R.string.customer_name), 160, key = "customer_name"),
            TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver_name"),
            TableTitleItem(context.getString(R.string.invoices), 100, Gravity.CENTER, key = "count")
        )
    }
}
