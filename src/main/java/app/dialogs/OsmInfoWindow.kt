/*
 * updateSpeed only stores the values. They reach the screen when osmdroid opens the window, so a
 * call made while it is open shows nothing new until it reopens.
 */
package app.dialogs

import android.content.Context
import app.layout.binding.VehicleDistanceInfoWindowBinding
import com.welratec.trakzeelocal.R
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow

/**
 * The osmdroid counterpart of [SpeedInfoProvider]: the window shows the last values given to
 * updateSpeed.
 */
class OsmInfoWindow(private val context: Context, layoutResId: Int, mapView: MapView?) :
    MarkerInfoWindow(layoutResId, mapView) {
    private var speed: Double = 0.0
    private var speedUnit: String = ""

    fun updateSpeed(speed: Double, speedUnit: String) {
        this.speed = speed
        this.speedUnit = speedUnit
    }

    override fun onOpen(item: Any?) {
        // Two decimals in the default locale, for example 3.456 with "km" becomes "3.46 km(*)".
        VehicleDistanceInfoWindowBinding.bind(mView).estDistance.setLabelAndValue(
            context.getString(R.string.vehicle_away_from_my_location),
            String.format("%.2f", speed) + " " + speedUnit + "(*)"
        )
    }

    override fun onClose() {
    }
}
