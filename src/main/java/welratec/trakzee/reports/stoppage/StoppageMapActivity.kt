/*
 * Shows a single stoppage on a map, with a marker at its position and a panel of its details.
 * onCreate sets up the toolbar and reads the required StoppageDetailItem from the intent. setupMap
 * then places the marker, centres the camera and fills the preview panel from that item. Any
 * exception in setupMap is only printed, so the panel may be left partly empty.
 */
package welratec.trakzee.reports.stoppage

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import app.report.addMarker
import app.layout.binding.ActivityStoppageMapBinding
import app.utils.MarkerIconFactory
import welratec.trakzee.models.StoppageDetailItem
import java.util.Locale

class StoppageMapActivity : BaseMapActivity<ActivityStoppageMapBinding>(ActivityStoppageMapBinding::inflate) {

    /**
     * Assigned in onCreate from the required extra, so setupMap must not run before that
     * assignment.
     */
    private lateinit var stoppageItem: StoppageDetailItem

    override fun getFragmentContainerId() = R.id.mapContainer

    override fun setupMap() {

        try {
            val markerIconFactory = MarkerIconFactory(this)
            // Both the map marker and the panel icon are built from the stop number text.
            val icon = markerIconFactory.getStopMarkerBitmap(stoppageItem.stopNo)
            addMarker(LatLng(stoppageItem.lat, stoppageItem.lon), icon)
            moveCameraToCoordinates(stoppageItem.lat, stoppageItem.lon)
            binding.previewLayout.tvLocation.text = stoppageItem.location
            binding.previewLayout.tvParking.text = stoppageItem.parking
            // Start, end and continue stops show no stop label
            val isStartEnd = stoppageItem.stopNo.lowercase(Locale.ENGLISH).contains("start", ignoreCase = true) ||
                    stoppageItem.stopNo.lowercase(Locale.ENGLISH).contains("end", ignoreCase = true) ||
                    stoppageItem.stopNo.lowercase(Locale.ENGLISH).contains("continue", ignoreCase = true)
            binding.previewLayout.tvStopLabel.text = if (isStartEnd) "" else stoppageItem.stopNo
            binding.previewLayout.ivStopNo.setImageDrawable(markerIconFactory.getStopMarkerDrawable(stoppageItem.stopNo))
            // Date and time are joined with a single space.
            binding.previewLayout.tvTimeStamp.text = "${stoppageItem.arrivalDate} ${stoppageItem.arrivalTime}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // If this extra is missing, casting null to the non-null type throws, and the screen fails
        // here.
        stoppageItem = intent.getSerializableExtra("stoppageDetailData") as StoppageDetailItem
        val title = getString(R.string.stoppage_preview)
        setToolbarTitle(title)
    }
}
