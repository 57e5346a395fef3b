package welratec.trakzee.models

import com.google.android.gms.maps.model.LatLng

import com.google.gson.annotations.SerializedName

/**
 * One geofence visit for the map: the geofence shape and the vehicle's path during the visit.
 */
class GeofenceMapDetailItem {
    @SerializedName("geofence_data")
    var geofenceData: GeofenceData = GeofenceData()

    /**
     * geofenceTypeId is 1 for a circle of radius region (km), 2 for a rectangle, 3 for a polygon.
     */
    class GeofenceData {
        @SerializedName("geofence_type_id")
        var geofenceTypeId: Int = 0

        @SerializedName("region")
        var region: Double = 0.0

        @SerializedName("geofence_point")
        var geofencePoint: ArrayList<GeofencePoint> = arrayListOf()

        @SerializedName("fill_color")
        var fillColor: String = ""

        @SerializedName("stroke_color")
        var strokeColor: String = ""

        @SerializedName("path")
        var path: ArrayList<PathPoint> = arrayListOf()
    }

    class GeofencePoint {
        @SerializedName("latitude")
        var latitude: Double = 0.0

        @SerializedName("longitude")
        var longitude: Double = 0.0
    }

    class PathPoint {
        @SerializedName("lat")
        var lat: Double = 0.0

        @SerializedName("lon")
        var lon: Double = 0.0

        val position: LatLng
            get() = LatLng(lat, lon)
    }
}
