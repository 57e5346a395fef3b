/*
 * Builds a Google Maps info window that shows the speed last passed to updateSpeed under a fixed
 * label. The speed is formatted to two decimals and followed by its unit and "(*)".
 */
package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.VehicleDistanceInfoWindowBinding
import com.welratec.trakzeelocal.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class SpeedInfoProvider(private val context: Context) : GoogleMap.InfoWindowAdapter {
    private var speed: Double = 0.0
    private var speedUnit: String = ""

    override fun getInfoContents(item: Marker): View? {
        return null
    }

    fun updateSpeed(speed: Double, speedUnit: String) {
        this.speed = speed
        this.speedUnit = speedUnit
    }

    override fun getInfoWindow(item: Marker): View {
        val binding = VehicleDistanceInfoWindowBinding.inflate(LayoutInflater.from(context))
        // For example, speed 12.345 with unit "km/h" gives "12.35 km/h(*)". String.format uses the
        // default locale, so the decimal separator can differ by device.
        binding.estDistance.setLabelAndValue(
            context.getString(R.string.vehicle_away_from_my_location),
            String.format("%.2f", speed) + " " + speedUnit + "(*)"
        )
        return binding.root
    }
}
