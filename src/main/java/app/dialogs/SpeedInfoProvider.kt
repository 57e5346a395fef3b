package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.VehicleDistanceInfoWindowBinding
import com.welratec.trakzeelocal.R
import f7.c_2
import h7.g_2

/**
 * The view shows the last values given to updateSpeed, 0.0 and "" until then.
 */
class SpeedInfoProvider(private val context: Context) : c_2.b_2 {
    private var speed: Double = 0.0
    private var speedUnit: String = ""

    override fun a(item: g_2?): View? {
        return null
    }

    fun updateSpeed(speed: Double, speedUnit: String) {
        this.speed = speed
        this.speedUnit = speedUnit
    }

    /**
     * A new view is built on each call. Format example: 12.3 and "km/h" give "12.30 km/h(*)". The
     * decimal separator follows the default locale.
     */
    override fun d(item: g_2?): View {
        val binding = VehicleDistanceInfoWindowBinding.inflate(LayoutInflater.from(context))
        binding.estDistance.setLabelAndValue(
            context.getString(R.string.vehicle_away_from_my_location),
            String.format("%.2f", speed) + " " + speedUnit + "(*)"
        )
        return binding.root
    }
}
