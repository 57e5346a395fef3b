/*
 * Holds one vehicle's inactive totals parsed by Gson and passes them, with their titles, through
 * the companion's ReportColumns object. getTableRowData and getTitleItems share only the four key
 * strings, so a key changed in one method must also be changed in the other.
 */
package welratec.trakzee.models

import android.content.Context
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R
import java.io.Serializable

/**
 * Inactive totals of one vehicle; times are in hours. The inactive detail gets it under "inactiveSummaryData".
 */
class InactiveSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("total_no_of_inactive")
    var totalNoOfInactive: Int = 0

    @SerializedName("total_inactive_time")
    var totalInactiveTime: String = ""

    @SerializedName("max_inactive_time")
    var maxInactiveTime: String = ""

    /**
     * totalNoOfInactive goes in as an Int, not as text. vehicleId is not passed, so it has no
     * cell.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_no" to vehicleNo, "total_no_of_inactive" to totalNoOfInactive, "total_inactive_time" to totalInactiveTime,
        "max_inactive_time" to maxInactiveTime
    )

    companion object {
        // Created once for the class and shared by every item.
        private val columns = ReportColumns()

        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
            TableTitleItem(context.getString(R.string.inactive), 80, key = "total_no_of_inactive"),
            TableTitleItem(context.getString(R.string.master_inactive_time), 100, key = "total_inactive_time"),
            TableTitleItem(context.getString(R.string.max_inactive), 100, key = "max_inactive_time")
        )
    }
}
