package app.settings

import com.google.gson.annotations.SerializedName

/**
 * How one report is shown: as a table (viewMode 0) or as cards (1). Kept per report id locally and
 * sent to the server when the user switches.
 */
class ReportViewMode {
    @SerializedName("report_id")
    var reportId: Int = 0

    @SerializedName("view_mode")
    var viewMode: Int = 0
}
