/*
 * Shows a single lock/unlock event on a map. setupMap reads the item passed under
 * "lockUnlockDetailItem", drops a marker at its lat/lon, moves the camera there and fills the
 * location and duration panel with a tinted status icon. createMarkerBitmap supplies the marker
 * image, and onCreate only prepares the toolbar. Any exception inside setupMap is printed and
 * swallowed, so a missing or mistyped extra leaves the map without a marker instead of crashing.
 */
package welratec.trakzee.reports.lockunlock

import app.report.*
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.map.BaseMapActivity
import app.layout.binding.ActivityStoppageMapBinding
import welratec.trakzee.models.LockUnlockDetailItem

/**
 * Map for a single lock/unlock detail item, opened from the Lock/Unlock detail list.
 */
class LockUnlockMapActivity : BaseMapActivity<ActivityStoppageMapBinding>(ActivityStoppageMapBinding::inflate) {

    private lateinit var lockUnlockDetailItem: LockUnlockDetailItem


    /**
     * Renders ic_report_map_icon at its intrinsic size into an ARGB bitmap; if the drawable cannot
     * be loaded, a blank transparent 20x20 bitmap is returned instead.
     */
    private fun createMarkerBitmap(): Bitmap {
        var drawable = ContextCompat.getDrawable(this, R.drawable.ic_report_map_icon)
        val bitmap =
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)

        if (drawable != null) {
            // Below API 21 the drawable is wrapped through DrawableCompat and mutated so that
            // drawing it does not share state with other users of the same resource.
            if (Build.VERSION.SDK_INT < 21)
                drawable = DrawableCompat.wrap(drawable).mutate()

            val w = drawable.intrinsicWidth
            val h = drawable.intrinsicHeight

            val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)

            // Bounds match the canvas, so the drawable fills the whole bitmap; a 48x48 intrinsic
            // icon gives a 48x48 marker.
            drawable.setBounds(0, 0, c.width, c.height)
            drawable.draw(c)
            return b
        }
        return bitmap
    }

    override fun setupMap() {
        try {
            lockUnlockDetailItem = intent.getSerializableExtra("lockUnlockDetailItem") as LockUnlockDetailItem

            val lat = lockUnlockDetailItem.lat
            val lon = lockUnlockDetailItem.lon

            addMarkerWithBitmap(LatLng(lat, lon), createMarkerBitmap())
            moveCameraToCoordinates(lockUnlockDetailItem.lat, lockUnlockDetailItem.lon)

            binding.include.tvLocation.text = lockUnlockDetailItem.location
            binding.include.tvDuration.text = lockUnlockDetailItem.duration
            // The duration label is the string resource followed by " : ".
            binding.include.tvDurationTitle.text = "${getString(R.string.duraion)} : "

            // MULTIPLY blends the idle colour with the background's own pixels, so its shading
            // stays visible under the tint.
            var d = ContextCompat.getDrawable(this, R.drawable.bg_playback_stoppage)
            d?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(this, R.color.idle),
                PorterDuff.Mode.MULTIPLY
            )
            binding.include.ivStoppage.setImageDrawable(d)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @get:JvmName("fragmentContainerIdValue") val fragmentContainerId: Int
        get() = com.welratec.trakzeelocal.R.id.mapContainer
    /**
     * The base map activity places its map in mapContainer.
     */
    override fun getFragmentContainerId(): Int = fragmentContainerId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setToolbarTitle(getString(R.string.map))
    }
}
