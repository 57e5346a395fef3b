package app.settings

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * How one report is shown: as a table (viewMode 0) or as cards (1). Kept per report id in the
 * local database and sent to the server when the user switches.
 */
@Entity(tableName = "report_view_mode")
class ReportViewMode {
    @PrimaryKey
    @SerializedName("report_id")
    var reportId: Int = 0

    @SerializedName("view_mode")
    var viewMode: Int = 0

    // Names the detail screens use: the report id and the shown page (the view mode).
    fun id(): Int = reportId

    fun setScreenId(id: Int) {
        reportId = id
    }

    fun count(): Int = viewMode

    fun setPage(page: Int) {
        viewMode = page
    }
}
