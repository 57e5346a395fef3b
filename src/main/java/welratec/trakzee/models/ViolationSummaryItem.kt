/*
 * Holds one e-lock's violation counts as text and shows them as a table row. Values and column
 * titles meet through one class-wide ReportColumns by key: getTableRowData pairs each key with its
 * field, and getTitleItems gives each key a title and passes the report headers along. The two key
 * lists must therefore stay the same, and adding a count means adding the same key in both places.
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
 * One e-lock's violation counts by kind; the detail screen gets it under "violationSummaryData".
 */
class ViolationSummaryItem : Serializable, TableRowProvider {
    /** The vehicle id as text, e.g. "12". */
    @SerializedName("vehicle_id")
    var vehicleId: String = "0"

    @SerializedName("vehicle_name")
    var vehicleName: String = ""

    /**
     * The counts are strings and go to the cells as received; a count missing from the JSON keeps
     * "0", because Gson builds the object with its no-arg constructor.
     */
    @SerializedName("tamper")
    var tamper: String = "0"

    @SerializedName("unlock_attempts")
    var unlockAttempts: String = "0"

    @SerializedName("steel_pipe_cut")
    var steelPipeCut: String = "0"

    @SerializedName("open_back_cap_attempts")
    var openBackCapAttempts: String = "0"

    @SerializedName("wrong_password")
    var wrongPassword: String = "0"

    @SerializedName("unauthorized_password")
    var unauthorizedPassword: String = "0"

    /**
     * Each key here must match a key in getTitleItems below to line up with a column; all seven
     * fields are passed.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_name" to vehicleName, "tamper" to tamper, "unlock_attempts" to unlockAttempts, "steel_pipe_cut" to steelPipeCut,
        "open_back_cap_attempts" to openBackCapAttempts, "wrong_password" to wrongPassword, "unauthorized_password" to unauthorizedPassword
    )

    companion object {
        private val columns = ReportColumns()

        // Only the vehicle name column is marked isFillWidth; each of the six count columns
        // carries its own fixed number instead.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_name", isFillWidth = true),
            TableTitleItem(context.getString(R.string.lbl_tamper), 100, key = "tamper"),
            TableTitleItem(context.getString(R.string.lbl_unlock_attempts), 120, key = "unlock_attempts"),
            TableTitleItem(context.getString(R.string.lbl_steel_pipe_cut), 120, key = "steel_pipe_cut"),
            TableTitleItem(context.getString(R.string.lbl_open_back_cap), 120, key = "open_back_cap_attempts"),
            TableTitleItem(context.getString(R.string.lbl_wrong_password), 120, key = "wrong_password"),
            TableTitleItem(context.getString(R.string.lbl_unauthorized_password), 140, key = "unauthorized_password")
        )
    }
}
