/*
 * Holds one inactive period parsed by Gson and passes its values and titles through a
 * ReportColumns object shared by all instances. The row call and the title call meet only through
 * the key strings, which both methods spell out as literals.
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
 * One period in which a vehicle sent no data: where it went quiet and where it came back.
 */
class InactiveDetailItem : Serializable, TableRowProvider {
    @SerializedName("inactive_no")
    var inactiveNo: String = ""

    @SerializedName("start_date")
    var startDate: String = ""

    @SerializedName("start_time")
    var startTime: String = ""

    @SerializedName("end_date")
    var endDate: String = ""

    @SerializedName("end_time")
    var endTime: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("active_location")
    var activeLocation: String = ""

    @SerializedName("inactive_duration")
    var incativeDuration: String = ""

    @SerializedName("driver")
    var driver: String = ""

    var isExpand: Boolean = false

    /**
     * Each date and time pair is joined with one space into a single cell, so when both parts are
     * empty the cell holds a lone space. Five keys are passed here, one for each of the five
     * titles.
     */
    override fun getTableRowData() = columns.cells(
        "inactive_no" to inactiveNo, "start_time" to "$startDate $startTime", "end_time" to "$endDate $endTime",
        "location" to location, "inactive_duration" to incativeDuration
    )

    companion object {
        private val columns = ReportColumns()

        // inactive_no is the fill-width column. Each key passed here needs the same literal in
        // getTableRowData.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_no), key = "inactive_no", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_start_time), 160, key = "start_time"),
            TableTitleItem(context.getString(R.string.master_end_time), 160, key = "end_time"),
            TableTitleItem(context.getString(R.string.master_location), 200, key = "location"),
            TableTitleItem(context.getString(R.string.master_duration), 100, key = "inactive_duration")
        )
    }
}
