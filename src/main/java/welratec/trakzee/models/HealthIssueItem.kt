package welratec.trakzee.models

import java.io.Serializable

import welratec.trakzee.models.Error

import com.google.gson.annotations.SerializedName

/**
 * A vehicle's engine health: its fault codes, its OBD parameters and their status icons.
 */
class HealthIssueItem : Serializable {
    @SerializedName("health_issue")
    var healthIssue: HealthIssue? = null

    @SerializedName("obd_data")
    var obdData: ArrayList<ObdData>? = null

    @SerializedName("obd_parameters_icon")
    var obdParametersIcon: ArrayList<ObdParametersIcon>? = null

    /** total is the pending fault count the server reports, not necessarily errors.size. */
    class HealthIssue : Serializable {
        @SerializedName("total")
        var total: Int = 0

        @SerializedName("errors")
        var errors: ArrayList<Error>? = null
    }
}
