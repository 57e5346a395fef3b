package app.google

import com.google.android.gms.maps.GoogleMap

/** Told by app.dialogs.GoogleMapFragment once its Google map is ready. */
interface LocationListener {
    fun onMapReady(googleMap: GoogleMap)
}
