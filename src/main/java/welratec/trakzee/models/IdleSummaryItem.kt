/*
 * Holds one vehicle's idle summary parsed by Gson and hands its values and column titles to one
 * ReportColumns object kept in the companion. getTitleItems passes the server headers together
 * with every possible column, and getTableRowData passes key-to-value pairs. The two calls meet
 * only through the key strings, which are written out twice as literals.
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
 * Idle totals of one vehicle and its longest idle; times are in hours.
 */
class IdleSummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleID: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("total_no_of_idle")
    var totalNoOfIdle: Int = 0

    @SerializedName("total_idle_time")
    var totalIdleTime: String = ""

    @SerializedName("max_idle_time")
    var maxIdleTime: String = ""

    @SerializedName("max_idle_address")
    var maxIdleAddress: String = ""

    @SerializedName("max_idle_start_time")
    var maxIdleStartTime: String = ""

    @SerializedName("max_idle_end_time")
    var maxIdleEndTime: String = ""

    /**
     * Each key here must equal a title key in getTitleItems exactly, so renaming one side alone
     * breaks the match. totalNoOfIdle is passed as an Int, not as text.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_no" to vehicleNo, "total_no_of_idle" to totalNoOfIdle, "total_idle_time" to totalIdleTime,
        "max_idle_time" to maxIdleTime, "max_idle_address" to maxIdleAddress, "max_idle_start_time" to maxIdleStartTime,
        "max_idle_end_time" to maxIdleEndTime
    )

    companion object {
        // There is one instance for the class, shared by every item, so the titles and the rows of
        // all items pass through the same object.
        private val columns = ReportColumns()

        // The count and time columns are given Gravity.CENTER; the address column is given no
        // gravity argument.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
            TableTitleItem(context.getString(R.string.idles), 80, Gravity.CENTER, key = "total_no_of_idle"),
            TableTitleItem(context.getString(R.string.master_idle_time), 100, Gravity.CENTER, key = "total_idle_time"),
            TableTitleItem(context.getString(R.string.max_idle), 100, Gravity.CENTER, key = "max_idle_time"),
            TableTitleItem(context.getString(R.string.master_location), 200, key = "max_idle_address"),
            TableTitleItem(context.getString(R.string.master_start_time), 160, Gravity.CENTER, key = "max_idle_start_time"),
            TableTitleItem(context.getString(R.string.master_end_time), 160, Gravity.CENTER, key = "max_idle_end_time")
        )
    }
}
