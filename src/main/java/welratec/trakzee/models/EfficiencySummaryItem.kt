/*
 * Holds one vehicle's efficiency figures as parsed by Gson and turns them into a report table row.
 * The figures are private, so callers read them through the get functions. getTitleItems and
 * getTableRowData both go through the one ReportColumns in the companion, so every instance shares
 * it.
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
 * One vehicle's working efficiency; handed to the detail screen under
 * "objectEfficiencySummaryData". The card reads it through Java-style getters; times are hours.
 */
class EfficiencySummaryItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    private var vehicleNo: String = ""

    @SerializedName("vehicle_category")
    private var vehicleCategory: String = ""

    @SerializedName("efficiency")
    private var efficiency: String = ""

    @SerializedName("working_time")
    private var workingTime: String = ""

    @SerializedName("avg_working_time")
    private var avgWorkingTime: String = ""

    @SerializedName("min_working_hrs")
    private var minWorkingHrs: String = ""

    @SerializedName("running_duration")
    private var runningDuration: String = ""

    @SerializedName("idle_time")
    private var idleTime: String = ""

    @SerializedName("stop_duration")
    private var stopDuration: String = ""

    /**
     * The fields are private, so Kotlin makes no getters for them; these functions are the only
     * read access from outside, under the names they have, e.g. getMim_working_hrs returns
     * minWorkingHrs.
     */
    fun getVehicleNo() = vehicleNo
    fun getVehicle_category() = vehicleCategory
    fun getEfficiency() = efficiency
    fun getWorking_time() = workingTime
    fun getAvgWorkingTime() = avgWorkingTime
    fun getMim_working_hrs() = minWorkingHrs
    fun getRunning_duration() = runningDuration
    fun getIdleTime() = idleTime
    fun getStop_duration() = stopDuration

    /**
     * Each pair's key is the key of one of the seven title items built in getTitleItems;
     * avgWorkingTime, minWorkingHrs and vehicleId have no column and reach callers only through
     * the getters or the public property.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_no" to vehicleNo, "vehicle_category" to vehicleCategory, "efficiency" to efficiency, "working_time" to workingTime,
        "running_duration" to runningDuration, "idle_time" to idleTime, "stop_duration" to stopDuration
    )

    companion object {
        private val columns = ReportColumns()

        // Passes the report headers and the seven possible columns; the object column is the only
        // one set to fill the width.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
            TableTitleItem(context.getString(R.string.vehicle_category), 120, key = "vehicle_category"),
            TableTitleItem(context.getString(R.string.master_efficiency), 100, key = "efficiency"),
            TableTitleItem(context.getString(R.string.master_working_time), 120, key = "working_time"),
            TableTitleItem(context.getString(R.string.master_travel_time), 120, key = "running_duration"),
            TableTitleItem(context.getString(R.string.master_idle_time), 120, key = "idle_time"),
            TableTitleItem(context.getString(R.string.master_stop_time), 120, key = "stop_duration")
        )
    }
}
