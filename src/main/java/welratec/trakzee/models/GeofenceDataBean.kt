package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A geofence to draw on the live map. geotype is 1 for a circle of radius region (km) around
 * the first point, 2 for a rectangle and 3 for a polygon; colours are "#AARRGGBB" strings.
 */
class GeofenceDataBean {
    @SerializedName("geotype")
    var geotype: Int = 0

    @SerializedName("region")
    var region: Double = 0.0

    @SerializedName("geopoint")
    var geopoint: ArrayList<GeoPoint> = arrayListOf()

    @SerializedName("fill_color")
    var fillColor: String = ""

    @SerializedName("stroke_color")
    var strokeColor: String = ""

    class GeoPoint {
        @SerializedName("lat")
        var lat: Double = 0.0

        @SerializedName("lon")
        var lon: Double = 0.0
    }
}
