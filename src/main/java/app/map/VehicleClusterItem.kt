package app.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import welratec.trakzee.models.LiveTrackingModel

/** One vehicle of the live map in the Google map's cluster manager. */
class VehicleClusterItem(val model: LiveTrackingModel, private val label: String?) : ClusterItem {
    override fun getPosition(): LatLng = model.position

    override fun getTitle(): String? = label

    override fun getSnippet(): String? = null

    override fun getZIndex(): Float? = null
}
