package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class AlternateVoltageDetailModel {

    /**
     * One point of the voltage graph; the chart entry carries it so the marker can show its time.
     */
    class ReportGraphData {
        @SerializedName("time")
        var time: String = ""
    }
}
