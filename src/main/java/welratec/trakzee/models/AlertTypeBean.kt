package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * An alert type of the filter list; alertId 0 is the "All" entry.
 */
class AlertTypeBean(
    @SerializedName("alert_id")
    var alertId: Int = 0,

    @SerializedName("type_name")
    var typeName: String? = null,

    var isCheck: Boolean = false
)
