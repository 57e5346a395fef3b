/*
 * Returns the distance from the activity's end location to the given point; getEndLocation must be
 * non-null, or the `!!` throws.
 */
package welratec.trakzee.main

import com.google.android.gms.maps.model.LatLng

class DistanceLookupCoroutine(private val activity: SingleVehicleActivity, private val latLng: LatLng) {
    fun execute(): Double {
        val destination = activity.getEndLocation()!!
        return activity.computeDistance(destination, latLng)
    }
}
