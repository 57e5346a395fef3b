package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A condition of a scheduled command: its type id and name, and the geofence ids it applies to
 * (comma separated, "0" for all).
 */
class AddConditionItem {
    @SerializedName("condition_id")
    var conditionId: String = ""

    @SerializedName("condition")
    var condition: String = ""

    @SerializedName("geofence_id")
    var geofenceId: String = ""
}
