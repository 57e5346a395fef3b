/*
 * Shows one idle event on a map, with a detail panel below it. onCreate reads the IdleDetailItem
 * extra into idleDetailItem. setupMap, an override of BaseMapActivity, then uses it to place a
 * numbered marker, centre the camera and fill the panel's labels.
 */
package welratec.trakzee.reports.idle

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import app.report.addMarker
import app.layout.binding.ActivityStoppageMapBinding
import app.utils.MarkerIconFactory
import welratec.trakzee.models.IdleDetailItem

class IdleMapActivity : BaseMapActivity<ActivityStoppageMapBinding>(
    ActivityStoppageMapBinding::inflate
) {


    private lateinit var idleDetailItem: IdleDetailItem

    override fun setupMap() {
        // Any exception here is only printed, so a failure partway through leaves the remaining
        // panel fields unset while the screen stays open.
        try {
            val iconFactory = MarkerIconFactory(this)
            val customIcon = iconFactory.getStopMarkerBitmap(idleDetailItem.idleNo)
            addMarker(
                LatLng(idleDetailItem.lat, idleDetailItem.lon),
                customIcon
            )
            moveCameraToCoordinates(idleDetailItem.lat, idleDetailItem.lon)
            val dataList = binding.stoppageDetail
            dataList.tvLocation.text = idleDetailItem.location
            dataList.tvDuration.text = idleDetailItem.duration
            dataList.tvTitle.text = getString(R.string.idle_playback)
            dataList.tvStoppageNo.text = idleDetailItem.idleNo
            // The shared stoppage background is tinted with the idle colour, and MULTIPLY keeps
            // its shape and shading. If the drawable is not found, null is passed on and the image
            // is cleared.
            val bgDrawable = ContextCompat.getDrawable(
                this,
                R.drawable.bg_playback_stoppage
            )?.apply {
                ContextCompat.getColor(this@IdleMapActivity, R.color.idle)
                    .let { color ->
                        setColorFilter(
                            PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                        )
                    }
            }
            dataList.ivStoppage.setImageDrawable(bgDrawable)
            dataList.tvStartDateTime.text = "${idleDetailItem.startDate} ${idleDetailItem.startTime}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getFragmentContainerId(): Int = R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // Throws if the extra is missing or holds another type, because the cast is to a non-null
        // type.
        idleDetailItem = intent.getSerializableExtra("idleDetailItem") as IdleDetailItem
        setToolbarTitle(getString(R.string.idle_preview))
    }
}
