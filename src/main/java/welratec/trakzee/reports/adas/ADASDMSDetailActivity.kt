/*
 * Shows a single ADAS/DMS event on a map. init sets up the toolbar, reads the serialized event
 * item from the intent and hides the speed field. setupMap, the BaseMapActivity hook, puts a
 * marker at the event's lat/lon, centers the camera on it and shows its location and event time.
 * createMarkerBitmap renders the marker drawable to a bitmap.
 */
package welratec.trakzee.reports.adas

import app.report.*
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import app.layout.binding.ActivityAdasdetailMapBinding
import welratec.trakzee.models.AdasDmsObjectDetailItem
import androidx.core.graphics.drawable.DrawableCompat

class ADASDMSDetailActivity : BaseMapActivity<ActivityAdasdetailMapBinding>(ActivityAdasdetailMapBinding::inflate) {

    private lateinit var item: AdasDmsObjectDetailItem

    override fun getFragmentContainerId(): Int {
        return R.id.mapContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        initToolbar()
        if (intent != null) {
            // The item must be assigned here before setupMap reads it; a missing or mistyped extra
            // makes this cast throw.
            item = intent.getSerializableExtra("adasDetailData") as AdasDmsObjectDetailItem
            setToolbarTitle(getString(R.string.adas_preview))
        }
        // The speed view is hidden whether or not the intent is present.
        binding.layoutReportDetail.tvSpeed.visibility = View.GONE
    }

    override fun setupMap() {
        try {
            addMarker(
                LatLng(
                    item.lat,
                    item.lon
                ),
                createMarkerBitmap()
            )

            // Center the camera on the event location
            moveCameraToCoordinates(item.lat, item.lon)

            binding.layoutReportDetail.tvLocation.text = item.location

            // The duration view is reused here to show the event time.
            binding.layoutReportDetail.tvDuration.text = item.eventTime
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun createMarkerBitmap(): Bitmap {
        var drawable = ContextCompat.getDrawable(this, R.drawable.marker_point)
        if (drawable != null) {
            drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) DrawableCompat.wrap(
                drawable
            ).mutate() else drawable
        }
        // The drawable is drawn at its intrinsic size; if it can't be loaded, a blank 20×20 bitmap
        // is returned.
        return drawable?.let { d ->
            val bitmap = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            d.setBounds(0, 0, canvas.width, canvas.height)
            d.draw(canvas)
            bitmap
        } ?: Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
    }

}
