/*
 * Subclasses the clustering library's default renderer, which calls shouldRenderAsCluster for each
 * group and onBeforeClusterItemRendered for each single vehicle marker. A flag set through
 * setClusteringEnabled gates the first. The second builds each marker's icon, rotation and title
 * from the item's LiveTrackingModel.
 */
package app.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import app.utils.AppUtils
import app.utils.MarkerIconFactory

/**
 * Draws live-map vehicles with their status icon turned to their heading; groups of vehicles are
 * drawn as one cluster only while clustering is enabled.
 */
class VehicleClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<VehicleClusterItem>
) : DefaultClusterRenderer<VehicleClusterItem>(context, map, clusterManager) {

    /**
     * Starts true, so groups cluster by the library's own size rule until a screen turns this off.
     */
    private var clusteringEnabled = true

    /**
     * Only stores the flag; groups already drawn keep their form until the cluster manager renders
     * again.
     */
    fun setClusteringEnabled(enabled: Boolean) {
        clusteringEnabled = enabled
    }

    /**
     * When the flag is false, every group is drawn as separate markers, whatever the library's
     * rule says.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<VehicleClusterItem>): Boolean =
        clusteringEnabled && super.shouldRenderAsCluster(cluster)

    override fun onBeforeClusterItemRendered(item: VehicleClusterItem, markerOptions: MarkerOptions) {
        val model = item.model
        // Fixed-direction vehicle types get rotation 0 so their icon stays upright. A flat marker
        // with a centre anchor turns about its middle and lies against the map.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(MarkerIconFactory(context).getVehicleIcon(model.vehicleType, model.vehicleStatus)))
            .rotation(if (AppUtils.isFixedDirection(model.vehicleType)) 0f else model.angle.toFloat())
            .flat(true)
            .anchor(0.5f, 0.5f)
            .title(item.title)
    }
}
