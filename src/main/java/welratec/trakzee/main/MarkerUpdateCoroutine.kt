package welratec.trakzee.main

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MarkerUpdateCoroutine(private val activity: SingleVehicleActivity, private val marker: Any, private val latLng: LatLng) {
    suspend fun execute() {
        // The lookup runs in the Dispatchers.IO context; the info window is shown afterwards in the
        // caller's context.
        val dis = withContext(Dispatchers.IO) {
            val lookup = DistanceLookupCoroutine(activity, latLng)
            lookup.execute()
        }
        activity.showMarkerInfoWindow(marker, dis, activity.subtitle)
    }
}
