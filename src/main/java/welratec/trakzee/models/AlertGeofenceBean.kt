/*
 * Gson model of a geofence's data id and name.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class AlertGeofenceBean {
    @SerializedName("geofence_data_id")
    var geofenceDataId: Int = 0

    @SerializedName("name")
    var name: String = ""
}
