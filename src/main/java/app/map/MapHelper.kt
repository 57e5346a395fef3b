package app.map

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng

/**
 * The drawing calls a map screen makes on whichever map is shown. Handles are the map library's
 * own marker and line objects.
 */
interface MapHelper {
    fun addMarkerWithBitmap(latLng: LatLng, image: Bitmap, anchorX: Float, anchorY: Float, bearing: Float): Any

    fun addMarkerWithIcon(latLng: LatLng, iconResId: Int, anchorX: Float, anchorY: Float, bearing: Float): Any

    fun addPolylineWithPoints(color: Int, strokeWidth: Int, data: ArrayList<LatLng>): Any

    fun updateMarker(marker: Any, position: LatLng, bitmap: Bitmap, bearing: Float)

    fun zoomToFitBounds(padding: Int, data: ArrayList<LatLng>, animate: Boolean)
}
