/*
 * Gson builds a day's playback from JSON: a list of trips and a list of stops. Each trip carries
 * its recorded path, its alerts and its idle periods, and each idle period has its own alerts of
 * the same Alert type. Every class here has a no-argument constructor, so Gson runs the field
 * initializers, and keys missing from the JSON leave "", 0 or an empty list rather than null. The
 * nested types are Kotlin nested classes, not inner ones, so none holds a reference to an
 * enclosing object.
 */
package welratec.trakzee.models

import com.google.android.gms.maps.model.LatLng

import com.google.gson.annotations.SerializedName

/**
 * A vehicle's day split into trips for the timeline and the playback. Times shown are text;
 * the *Millis / *DateTime / time / alertDate values are epoch milliseconds used for ordering.
 */
class TripWisePlaybackItem {
    @SerializedName("trips")
    var trips: ArrayList<Trip> = arrayListOf()

    @SerializedName("stoppages")
    var stoppages: ArrayList<Stoppage> = arrayListOf()

    class Trip {
        @SerializedName("start_millis")
        var startMillis: Long = 0

        @SerializedName("start_time")
        var startTime: String = ""

        @SerializedName("end_time")
        var endTime: String = ""

        @SerializedName("total_duration")
        var totalDuration: String = ""

        @SerializedName("start_location")
        var startLocation: String = ""

        @SerializedName("end_location")
        var endLocation: String = ""

        @SerializedName("total_distance")
        var totalDistance: Double = 0.0

        @SerializedName("avg_speed")
        var avgSpeed: Double = 0.0

        @SerializedName("no_of_alert")
        var noOfAlert: Int = 0

        @SerializedName("driver_info")
        var driverInfo: String = ""

        // Points in the order the JSON lists them; each one carries its own time for ordering.
        @SerializedName("path")
        var path: ArrayList<Path> = arrayListOf()

        @SerializedName("alerts")
        var alerts: ArrayList<Alert> = arrayListOf()

        @SerializedName("idles")
        var idles: ArrayList<Idle> = arrayListOf()

        // Has no @SerializedName, so Gson maps it only from a key spelled isExpandable; otherwise
        // it starts false.
        var isExpandable: Boolean = false

        /** One recorded point of the trip. */
        class Path {
            @SerializedName("lat")
            var lat: Double = 0.0

            @SerializedName("lon")
            var lon: Double = 0.0

            @SerializedName("time")
            var time: Long = 0

            /**
             * Parsed as Int, so a fractional speed in the JSON makes Gson fail the parse.
             */
            @SerializedName("speed")
            var speed: Int = 0

            /**
             * Builds a new LatLng on each call; LatLng clamps latitude to -90..90 and wraps
             * longitude, so lon 190 gives -170.
             */
            fun position(): LatLng = LatLng(lat, lon)
        }

        /** An alert raised during the trip; index is its number in the playback. */
        class Alert {
            @SerializedName("index")
            var index: Int = 0

            @SerializedName("alert_date")
            var alertDate: Long = 0

            @SerializedName("alert_name")
            var alertName: String = ""

            @SerializedName("alert_time")
            var alertTime: String = ""

            @SerializedName("location")
            var location: String = ""

            @SerializedName("lat")
            var lat: Double = 0.0

            @SerializedName("lon")
            var lon: Double = 0.0
        }

        /** An idle period, with the alerts raised meanwhile. */
        class Idle {
            @SerializedName("start_date_time")
            var startDateTime: Long = 0

            @SerializedName("start_time")
            var startTime: String = ""

            @SerializedName("end_time")
            var endTime: String = ""

            @SerializedName("duration")
            var duration: String = ""

            @SerializedName("location")
            var location: String = ""

            @SerializedName("total_alerts")
            var totalAlerts: Int = 0

            @SerializedName("driver_info")
            var driverInfo: String = ""

            /**
             * Uses the same Alert type as Trip.alerts, so idle alerts also carry an index and
             * coordinates.
             */
            @SerializedName("alerts")
            var alerts: ArrayList<Alert> = arrayListOf()

            @SerializedName("lat")
            var lat: Double = 0.0

            @SerializedName("lon")
            var lon: Double = 0.0

            /**
             * Like Trip.isExpandable, it has no JSON key of its own and starts false.
             */
            var isExpandable: Boolean = false
        }
    }

    /** A stop between trips; halt is its duration as shown. */
    class Stoppage {
        @SerializedName("arrival_millis")
        var arrivalMillis: Long = 0

        @SerializedName("arrival_time")
        var arrivalTime: String = ""

        @SerializedName("departure_time")
        var departureTime: String = ""

        @SerializedName("halt")
        var halt: String = ""

        @SerializedName("location")
        var location: String = ""

        @SerializedName("lat")
        var lat: Double = 0.0

        @SerializedName("lon")
        var lon: Double = 0.0
    }

    class TollInfo {
        @SerializedName("arrival_millis")
        var arrivalMillis: Long = 0
    }

    class Inactive {
        @SerializedName("inactive_date_time")
        var inactiveDateTime: Long = 0
    }
}
