/*
 * Shows one object status item on a map with its location text. onCreate reads the item from the
 * "dataItem" extra, titles the toolbar with its vehicle number and hides the time and duration
 * rows. setupMap places a marker at the item's coordinates, centers the map there and fills the
 * location text. If dataItem is still null in setupMap, the forced unwraps throw, and the catch
 * only prints the trace, so no marker appears.
 */
package welratec.trakzee.reports.objectstatus

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import app.layout.binding.ActivityAlertDetailMapBinding
import welratec.trakzee.models.DashboardDetailItem

/**
 * Map for a single object status item.
 */
class ObjectStatusMapActivity : BaseMapActivity<ActivityAlertDetailMapBinding>(ActivityAlertDetailMapBinding::inflate) {

    private var dataItem: DashboardDetailItem? = null

    /**
     * Draws marker_point at its intrinsic size into a new bitmap, or returns a blank 20x20 bitmap
     * if the drawable cannot be loaded.
     */
    private fun createMarkerBitmap(): Bitmap {
        var drawable = ContextCompat.getDrawable(this, R.drawable.marker_point)
        val bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        if (drawable != null) {
            // Below API 21 the drawable is wrapped and mutated before drawing.
            if (Build.VERSION.SDK_INT < 21) drawable = DrawableCompat.wrap(drawable).mutate()
            val w = drawable.intrinsicWidth
            val h = drawable.intrinsicHeight
            val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            drawable.setBounds(0, 0, c.width, c.height)
            drawable.draw(c)
            return b
        }
        return bitmap
    }

    override fun setupMap() {
        try {
            val latLng = LatLng(dataItem?.lat?.toDouble()!!, dataItem?.lon?.toDouble()!!)
            addMarkerWithBitmap(latLng, createMarkerBitmap(), 0.5f, 1f, 0f)
            centerOnLocation(latLng)
            binding.include.tvLocation.text = dataItem?.location
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getFragmentContainerId(): Int =
        com.welratec.trakzeelocal.R.id.mapContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // Only the location row applies to this item, so the time and duration rows are hidden.
        binding.include.timeContainer.visibility = View.GONE
        binding.include.durationContainer.visibility = View.GONE

        // The toolbar title is the item's vehicle number, forced non-null.
        dataItem = intent.getSerializableExtra("dataItem") as DashboardDetailItem
        setToolbarTitle(dataItem!!.vehicleNumber!!)
    }
}
