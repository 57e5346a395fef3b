package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A report schedule of the user; the edit screen gets it under "scheduleReportData".
 */
class ScheduleReportDetailItem : Serializable {
    @SerializedName("report_name")
    var reportName: String = ""
}
