/*
 * A Room entity and Gson model for an object's expiry row, keyed by vehicleId. It also supplies
 * the column titles and the three cells of a report table row.
 */
package app.talmerio

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R
import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider

@Entity(tableName = "object_expiry_table")
data class TalmeRioItem(
    @SerializedName("id") @PrimaryKey val vehicleId: Int = 0,
    @SerializedName("name")
    val vehicleNumber: String = "",
    @SerializedName("expiry_date") val expiryDate: String = "",
    @SerializedName("expiry_status") val status: Int = 0,
    @SerializedName("status") var statusName: String = "",
    @SerializedName("is_suspended") var isVehicleSuspend: Boolean = false,
    var sortingStatusCode: Int = 0
) : TableRowProvider {

    companion object {
        /**
         * The titles follow the cell order of getTableRowData: object, date, then status.
         */
        fun buildColumnTitles(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.master_object)),
            TableTitleItem(context.getString(R.string.master_date), 200),
            TableTitleItem(context.getString(R.string.status)),
        )
    }

    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(vehicleNumber),
        TableRowCell(expiryDate),
        TableRowCell(statusName),
    )

    /** The names the object status screen reads (suspended; expiry status 0 = expired). */
    val isVehicleSuspended: Boolean get() = isVehicleSuspend
    /**
     * Exposes status under the name the status screen reads.
     */
    val expiryStatus: Int get() = status
}
