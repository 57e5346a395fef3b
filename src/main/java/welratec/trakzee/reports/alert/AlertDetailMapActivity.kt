/*
 * Shows one alert row on a map. onCreate reads the serialized AlertDetailCardItem from the intent
 * and stores it in mAlertDetailItem. setupMap then places a marker at the row's position, centers
 * the map on it, and fills the info panel from the same item. setupMap reads the stored item, so
 * it must run after onCreate.
 */
package welratec.trakzee.reports.alert

import app.report.*
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import androidx.core.graphics.drawable.DrawableCompat
import app.layout.binding.ActivityAlertDetailMapBinding
import welratec.trakzee.models.AlertDetailCardItem

class AlertDetailMapActivity : BaseMapActivity<ActivityAlertDetailMapBinding>(
    ActivityAlertDetailMapBinding::inflate
) {

    private lateinit var mAlertDetailItem: AlertDetailCardItem

    /**
     * Draws the drawable into a bitmap at its intrinsic size; for example, a drawable of 24×24 px
     * gives a 24×24 bitmap. If the drawable is null, a blank 20×20 bitmap is returned.
     */
    private fun createMarkerIcon(): Bitmap {
        var vectorDrawable = ContextCompat.getDrawable(this, R.drawable.ic_alert_playback)
        // Fallback bitmap when the drawable cannot be loaded
        val bitmap = createBitmap(20, 20)
        if (vectorDrawable != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Wrapping gives a compat drawable, and mutate stops later changes from touching
                // drawable state shared with other users.
                vectorDrawable = DrawableCompat.wrap(vectorDrawable).mutate()
            }
            val bitmap = createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight())
            val canvas = Canvas(bitmap)
            // Setting the bounds to the canvas size makes the drawable fill the whole bitmap.
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
            vectorDrawable.draw(canvas)
            return bitmap
        }
        return bitmap
    }

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the overridden
     * getFragmentContainerId below.
     */
    @get:JvmName("fragmentContainerIdValue") val fragmentContainerId: Int
        get() = R.id.mapContainer
    override fun getFragmentContainerId(): Int = fragmentContainerId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableBackButton()
        val item = intent.getSerializableExtra("alertData") as AlertDetailCardItem
        // mAlertDetailItem is lateinit, so reading it before this line throws.
        mAlertDetailItem = item
        setToolbarTitle(getString(R.string.alert_preview))
    }

    override fun setupMap() {
        // Any exception, including one from an unset item, is printed and dropped. Panel fields
        // set before the failure keep their values.
        try {
            val vehicleCurrentLatLng = mAlertDetailItem.position

            addMarker(vehicleCurrentLatLng, createMarkerIcon())
            centerOnLocation(vehicleCurrentLatLng)
            binding.infoPanel.tvLocation.setText(mAlertDetailItem.location)
            // Date and time are joined with a single space.
            binding.infoPanel.tvDateTime.text = mAlertDetailItem.date + " " + mAlertDetailItem.time
            binding.infoPanel.tvTitle.text = ""
            binding.infoPanel.tvSubtitle.text = ""
            binding.infoPanel.tvComment.text = mAlertDetailItem.comment
            binding.infoPanel.ivIcon.setImageResource(R.drawable.ic_alert_detail_map)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
