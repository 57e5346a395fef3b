/*
 * Shows one item on a map, taken from the "cyviLixItem" intent extra, with a marker at its
 * coordinates and a top panel for location, battery percentage, date and time, and lock state.
 * onCreate only sets up the toolbar, while setupMap reads the item and fills both the map and the
 * panel. Any exception during setupMap is printed, and every step after the failing one is
 * skipped.
 */
package welratec.trakzee.reports.cyvilix

import app.report.*
import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import app.layout.binding.ActivityStoppageMapBinding
import app.utils.MarkerIconFactory
import welratec.trakzee.models.CyviLixItem
import app.utils.ViewUtils

class CyviLixMapActivity : BaseMapActivity<ActivityStoppageMapBinding>(
    ActivityStoppageMapBinding::inflate
) {

    /**
     * Assigned only in setupMap, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cyviLixItem: CyviLixItem


    override fun getFragmentContainerId(): Int = R.id.mapContainer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setupBackNavigation()
        setToolbarTitle(getString(R.string.location))

    }

    override fun setupMap() {

        try {
            // The cast throws if the extra is missing or of another type, and the catch below then
            // leaves the map without a marker and the panel empty.
            cyviLixItem = intent.getSerializableExtra("cyviLixItem") as CyviLixItem
            val latLng = LatLng(cyviLixItem.lat, cyviLixItem.lon)
            val bitmap = MarkerIconFactory(this)
                .createIcon(R.drawable.ic_report_map_icon)
            addMarker(latLng, bitmap)
            moveCameraToCoordinates(cyviLixItem.lat, cyviLixItem.lon)
            binding.layTop.tvLocation.text = cyviLixItem.location
            binding.layTop.tvBatteryStatus.text =
                getString(R.string.battery_status) + " - "
            // A value of "80" is shown as "80 % ".
            binding.layTop.tvBatteryValue.text = cyviLixItem.batteryStatusPercentage + " % "
            binding.layTop.tvDateTime.text = cyviLixItem.date + " " + cyviLixItem.time
            ViewUtils.setVisible(binding.layTop.ivStoppage, true)
            // A lockStatus of 0 shows the lock icon and 1 shows the unlock icon; any other value
            // clears the image but leaves the view visible.
            when(cyviLixItem.lockStatus){
                0 -> {
                    binding.layTop.ivStoppage.setImageResource(R.drawable.ic_elock_detail_lock)
                }
                1 -> {
                    binding.layTop.ivStoppage.setImageResource(R.drawable.ic_unlock_status)
                }
                else -> {
                    binding.layTop.ivStoppage.setImageBitmap(null)
                }

            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

}
