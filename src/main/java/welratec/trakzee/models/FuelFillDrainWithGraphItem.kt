package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * Fuel fill and drain events of a vehicle, grouped by date.
 */
class FuelFillDrainWithGraphItem {

    class FuelFillDrainDateWiseItem {
        @SerializedName("date")
        var date: String = ""

        @SerializedName("report_data")
        var reportData: ArrayList<FuelFillDrainDetail> = arrayListOf()
    }

    /**
     * One event. eventType is "Fill" or "Drain", diff the litres, dateTime "dd-MM-yyyy hh:mm:ss a".
     */
    class FuelFillDrainDetail {
        @SerializedName("event_type")
        var eventType: String = ""

        @SerializedName("location")
        var location: String = ""

        @SerializedName("diff")
        var diff: String = ""

        @SerializedName("date_time")
        var dateTime: String = ""
    }
}
