/*
 * Shows one rent status record on a map. onCreate reads the RentStatusItem passed under the
 * "dataItem" extra and puts its vehicle name in the toolbar title. setupMap then places a single
 * marker at the item's latitude and longitude and centres the map on that point. The marker image
 * comes from createMarkerBitmap, which draws a drawable resource into a bitmap and returns a blank
 * 20 by 20 bitmap if the resource cannot be loaded. setupMap needs rentStatusItem to be set
 * already; any exception inside it is printed and the map is left without a marker.
 */
package welratec.trakzee.vor.reports.rentstatus

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.map.BaseMapActivity
import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityAlertDetailMapBinding
import welratec.trakzee.vor.model.RentStatusItem
import androidx.core.graphics.drawable.DrawableCompat

class RentStatusDetailMapActivity : BaseMapActivity<ActivityAlertDetailMapBinding>(
    ActivityAlertDetailMapBinding::inflate
) {
    /**
     * Set in onCreate from the launch intent; stays null until then.
     */
    private var rentStatusItem: RentStatusItem? = null
    override fun getFragmentContainerId(): Int {
        return R.id.mapContainer
    }

    private fun createMarkerBitmap(): Bitmap {
        val markerDrawable = ContextCompat.getDrawable(this, R.drawable.marker_point)

        return if (markerDrawable != null) {
            var finalDrawable: Drawable = markerDrawable

            // On API levels below 21 the drawable is wrapped for compat tinting, and mutate()
            // gives it its own state so later changes do not reach other users of the same
            // resource.
            if (Build.VERSION.SDK_INT < 21) {
                finalDrawable = DrawableCompat
                    .wrap(markerDrawable)
                    .mutate()
            }

            Bitmap.createBitmap(
                finalDrawable.intrinsicWidth,
                finalDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            ).also { bitmap ->
                val canvas = Canvas(bitmap)
                // The bounds match the bitmap created at the drawable's intrinsic size, so the
                // drawable fills the whole bitmap without scaling.
                finalDrawable.setBounds(0, 0, canvas.width, canvas.height)
                finalDrawable.draw(canvas)
            }
        } else {
            // Empty placeholder when the marker drawable is missing
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        }
    }

    override fun setupMap() {
        try {
            // If rentStatusItem or a coordinate is null, !! throws here and the catch below logs
            // it, so neither the marker nor the camera move happens.
            val latitude: Double = rentStatusItem?.getLatitude()!!
            val longitude: Double = rentStatusItem?.getLongitude()!!
            val latLng =  LatLng(latitude, longitude)

            addMarker(latLng, createMarkerBitmap())

            centerOnLocation(latLng)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setupViews()
        binding.layoutMapHeader.headerAction.visibility = View.GONE
        rentStatusItem = intent.getSerializableExtra("dataItem") as RentStatusItem

        val vehicleName = rentStatusItem?.getVehicleName()!!
        setToolbarTitle(vehicleName)
    }
}
