package welratec.trakzee.roomdatabase

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import welratec.trakzee.models.GeofenceDataBean

/**
 * One of the user's geofences with the live map's check state; its shape (the GeofenceDataBean the
 * maps draw) is kept as JSON. A geofenceId of 0 lets the table number a new row.
 */
@Entity(tableName = "geofence_table")
class Geofence {
    @PrimaryKey(autoGenerate = true)
    var geofenceId: Int = 0

    var geofenceName: String = ""

    var geoType: Int = 0

    var isChecked: Boolean = true

    var shapeJson: String = "{}"

    fun shape(): GeofenceDataBean = Gson().fromJson(shapeJson, GeofenceDataBean::class.java) ?: GeofenceDataBean()

    fun setShape(shape: GeofenceDataBean) {
        shapeJson = Gson().toJson(shape)
    }
}
