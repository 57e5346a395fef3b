/*
 * Shows one violation as a single marker on the map, with a location, event type and time panel
 * below it. setupMap reads the ViolationDetailItem passed as "violationDetailData", places a
 * marker and moves the camera to its lat and lon, then fills the info panel. onCreate sets the
 * toolbar and its location title. getFragmentContainerId names mapContainer as the host view.
 */
package welratec.trakzee.reports.violation

import app.report.*
import android.os.Bundle
import app.layout.binding.ActivityStoppageMapBinding
import app.map.BaseMapActivity
import app.utils.MarkerIconFactory
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.ViolationDetailItem

class ViolationMapActivity :
    BaseMapActivity<ActivityStoppageMapBinding>(ActivityStoppageMapBinding::inflate) {

    private lateinit var violationDetailItem: ViolationDetailItem

    override fun setupMap() {
        try {
            // A missing or wrong extra throws here, and the catch below leaves the map without a
            // marker.
            violationDetailItem = intent.getSerializableExtra("violationDetailData") as ViolationDetailItem
            addMarker(
                LatLng(violationDetailItem.lat, violationDetailItem.lon),
                MarkerIconFactory(this).getIcon(R.drawable.ic_report_map_icon)
            )
            moveCameraToCoordinates(
                violationDetailItem.lat,
                violationDetailItem.lon
            )

            binding.layoutInfo.tvLocation.text = violationDetailItem.location
            binding.layoutInfo.tvDuration.text = violationDetailItem.duration
            // The duration label row is reused to show the event type label.
            binding.layoutInfo.tvDurationLabel.text = "${getString(R.string.event_type)} - "
            binding.layoutInfo.tvDuration.text = violationDetailItem.eventType
            // The date and time are joined with a single space.
            binding.layoutInfo.tvDateTime.text = "${violationDetailItem.date} ${violationDetailItem.time}"
        } catch (ex: Exception) {
            // Any failure is only printed, and the screen stays open with whatever was set before
            // it.
            ex.printStackTrace()
        }
    }

    override fun getFragmentContainerId(): Int {
        return R.id.mapContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setToolbarTitle(getString(R.string.location))
    }
}
