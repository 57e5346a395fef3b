/*
 * Holds one wheel's tyre sensor readings as received. Each reading and its unit are separate
 * strings, so a display must join them, and the four fault flags arrive ready-made rather than
 * being worked out from the readings here.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One wheel's tyre sensor: pressure, temperature and sensor battery with their units, and the
 * fault flags.
 */
class Wheels {
    @SerializedName("is_spare_wheel")
    var isSpareWheel: Boolean = false

    @SerializedName("pressure")
    var pressure: String = ""

    @SerializedName("pressure_unit")
    var pressureUnit: String = ""

    @SerializedName("temperature")
    var temperature: String = ""

    @SerializedName("temperature_unit")
    var temperatureUnit: String = ""

    @SerializedName("battery")
    var battery: String = ""

    @SerializedName("battery_unit")
    var batteryUnit: String = ""

    /**
     * Low and high pressure are separate flags, so both false means neither was raised.
     */
    @SerializedName("is_low_pressure")
    var isLowPressure: Boolean = false

    @SerializedName("is_high_pressure")
    var isHighPressure: Boolean = false

    @SerializedName("is_high_temperature")
    var isHighTemperature: Boolean = false

    @SerializedName("is_low_battery")
    var isLowBattery: Boolean = false
}
