/*
 * Maps one driver's score from the server's JSON and turns it into a row of the report table. Both
 * the row cells and the column titles go through the one ReportColumns held in the companion. The
 * key strings passed to cells in getTableRowData must therefore match those given to titles in
 * getTitleItems. Only four fields reach the table: driver, total score, distance and driving time.
 * The occurrence and violation fields are carried with the object but are not table cells.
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
 * One driver's RAG (red/amber/green) driving score and the violations behind it; the detail
 * screen gets it under "ragSummaryData". The filter dialog also lists score bands with it
 * (filterTitle, filterValue, isCheck), which the server does not send.
 */
class RagScoreItem : Serializable, TableRowProvider {
    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("driving_time")
    var drivingTime: String = ""

    /** Up to 150 is green, up to 300 amber, above that red. */
    @SerializedName("total_score")
    var totalScore: Double = 0.0

    @SerializedName("harsh_accel_occurrences")
    var harshAccelOccurrences: Int = 0

    @SerializedName("harsh_accel_violation_score")
    var harshAccelViolationScore: Double = 0.0

    @SerializedName("harsh_break_occurrences")
    var harshBreakOccurrences: Int = 0

    @SerializedName("deceleration_violation_score")
    var decelerationViolationScore: Double = 0.0

    @SerializedName("harsh_cornering_occurrences")
    var harshCorneringOccurrences: Int = 0

    @SerializedName("harsh_cornering_violation_score")
    var harshCorneringViolationScore: Double = 0.0

    @SerializedName("highest_speed")
    var highestSpeed: Double = 0.0

    @SerializedName("over_speeding_time")
    var overSpeedingTime: String = ""

    @SerializedName("overspeed")
    var overspeed: Int = 0

    @SerializedName("over_speeding_violation_score")
    var overSpeedingViolationScore: Double = 0.0

    var filterTitle: String = ""

    var filterValue: String = ""

    var isCheck: Boolean = false

    /**
     * totalScore and distance are passed as raw Doubles, not pre-formatted text; each value is
     * paired with the key of its column.
     */
    override fun getTableRowData() = columns.cells(
        "driver_name" to driverName, "total_score" to totalScore, "distance" to distance, "driving_time" to drivingTime
    )

    companion object {
        // Private and shared by every RagScoreItem, so the titles set up by getTitleItems and the
        // rows built afterwards use the same object.
        private val columns = ReportColumns()

        // The driver column is the only one given isFillWidth; the other three have a width of 100
        // and centred text. The report headers are passed in with them.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_driver), key = "driver_name", isFillWidth = true),
            TableTitleItem(context.getString(R.string.RAG_SCORE), 100, Gravity.CENTER, key = "total_score"),
            TableTitleItem(context.getString(R.string.master_distance), 100, Gravity.CENTER, key = "distance"),
            TableTitleItem(context.getString(R.string.driving_time), 100, Gravity.CENTER, key = "driving_time")
        )
    }
}
