package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A map provider the user may pick (mapName, isDefaultMap), and the map types it offers.
 */
class MapTypeBean {
    @SerializedName("map_name")
    var mapName: String = ""

    @SerializedName("is_default_map")
    var isDefaultMap: Boolean = false

    @SerializedName("types")
    var types: ArrayList<MapType> = arrayListOf()

    /** typeId is the value kept in the map type preference, 1 to 4. */
    class MapType {
        @SerializedName("type_id")
        var typeId: Int = 0

        @SerializedName("type_name")
        var typeName: String = ""
    }
}
