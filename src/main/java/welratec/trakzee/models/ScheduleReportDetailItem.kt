package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A report schedule of the user; the edit screen gets it under "scheduleReportData".
 */
class ScheduleReportDetailItem : Serializable {
    @SerializedName("schedule_id")
    var scheduleId: Int = 0

    @SerializedName("report_name")
    var reportName: String = ""

    /** The screen the schedule sends: the report's own or its detail screen. */
    @SerializedName("report_screen_id")
    var reportScreenId: String = ""
}
