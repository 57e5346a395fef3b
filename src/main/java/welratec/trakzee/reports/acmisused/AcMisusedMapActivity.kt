package welratec.trakzee.reports.acmisused

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import app.report.addMarker
import app.layout.binding.ActivityStoppageMapBinding
import welratec.trakzee.models.AcMisusedDetailItem
import androidx.core.graphics.drawable.DrawableCompat

class AcMisusedMapActivity : BaseMapActivity<ActivityStoppageMapBinding>(ActivityStoppageMapBinding::inflate) {

    private lateinit var acMisusedDetailItem: AcMisusedDetailItem

    override fun getFragmentContainerId(): Int {
        return R.id.mapContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()

        if (intent != null) {
            // A missing extra, or one of another type, makes this cast throw while the activity is
            // being created.
            acMisusedDetailItem = intent.getSerializableExtra("AcMisusedDetailData") as AcMisusedDetailItem
            val vehicleNo = intent.getStringExtra("vehicleNo")
            // A missing vehicle number gives an empty toolbar title instead of null.
            setToolbarTitle(vehicleNo.orEmpty())
        }
    }

    override fun setupMap() {
        try {
            val lat = acMisusedDetailItem.lat
            val lng = acMisusedDetailItem.lng

            addMarker(
                LatLng(lat, lng),
                createMarkerBitmap()
            )

            moveCameraToCoordinates(acMisusedDetailItem.lat,acMisusedDetailItem.lng)

            binding.layoutReportDetail.tvLocation.text = acMisusedDetailItem.location
            binding.layoutReportDetail.tvDurationLabel.text = "${getString(R.string.duration)} - "
            binding.layoutReportDetail.tvDuration.text = acMisusedDetailItem.duration
            binding.layoutReportDetail.extraDetailLabel.visibility = View.GONE
            binding.layoutReportDetail.extraDetailValue.visibility = View.GONE
            binding.layoutReportDetail.extraDetailRow.visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createMarkerBitmap(): Bitmap {
        var drawable = ContextCompat.getDrawable(this, R.drawable.marker_point)
        if (drawable != null) {
            // Below Lollipop the drawable is wrapped and mutated, so it no longer shares state
            // with other uses of the same resource.
            drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) DrawableCompat.wrap(
                drawable
            ).mutate() else drawable
        }
        // The bitmap takes the drawable's intrinsic size. If the resource can't be loaded, a blank
        // transparent 20×20 bitmap is used instead.
        return drawable?.let { d ->
            val bitmap = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            d.setBounds(0, 0, canvas.width, canvas.height)
            d.draw(canvas)
            bitmap
        } ?: Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
    }
}
