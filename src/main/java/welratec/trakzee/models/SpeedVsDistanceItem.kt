/*
 * Gson fills the vehicle, driver, total distance and ten speed-band distances. getTableRowData
 * pairs each value with a key string, and getTitleItems builds keyed titles, passing the report
 * headers along. Both go through the one ReportColumns held in the companion. Band titles come
 * from a string array, and each band's key is built from its text, so cells and titles meet only
 * when the array text yields the field keys.
 */
package welratec.trakzee.models

import android.content.Context
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R
import java.io.Serializable

/**
 * The distance one vehicle covered in each 20 km/h speed band, and the total.
 */
class SpeedVsDistanceItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("total_distance")
    var totalDistance: Double = 0.0

    /**
     * The bands run 0-20, then 21-40 and up to 181-200, ten fields in all, so the record holds no
     * distance above 200 km/h.
     */
    @SerializedName("speed_0_20")
    var speed_0_20: Double = 0.0

    @SerializedName("speed_21_40")
    var speed_21_40: Double = 0.0

    @SerializedName("speed_41_60")
    var speed_41_60: Double = 0.0

    @SerializedName("speed_61_80")
    var speed_61_80: Double = 0.0

    @SerializedName("speed_81_100")
    var speed_81_100: Double = 0.0

    @SerializedName("speed_101_120")
    var speed_101_120: Double = 0.0

    @SerializedName("speed_121_140")
    var speed_121_140: Double = 0.0

    @SerializedName("speed_141_160")
    var speed_141_160: Double = 0.0

    @SerializedName("speed_161_180")
    var speed_161_180: Double = 0.0

    @SerializedName("speed_181_200")
    var speed_181_200: Double = 0.0

    /**
     * Each key string must equal the key of a title. For example, "speed_21_40" pairs with the
     * title built from the band "21-40".
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_number" to vehicleNumber, "driver_name" to driverName, "total_distance" to totalDistance,
        "speed_0_20" to speed_0_20, "speed_21_40" to speed_21_40, "speed_41_60" to speed_41_60, "speed_61_80" to speed_61_80,
        "speed_81_100" to speed_81_100, "speed_101_120" to speed_101_120, "speed_121_140" to speed_121_140,
        "speed_141_160" to speed_141_160, "speed_161_180" to speed_161_180, "speed_181_200" to speed_181_200
    )

    companion object {
        // A single instance is shared by getTitleItems and by every row's getTableRowData.
        private val columns = ReportColumns()

        /** The object, driver and distance, then a column for each speed band (km/h) of R.array.speed_distance_kms. */
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_number", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_driver), 120, key = "driver_name"),
            TableTitleItem(context.getString(R.string.master_distance), 100, key = "total_distance"),
            *context.resources.getStringArray(R.array.speed_distance_kms).map { band ->
                TableTitleItem(band, 80, key = "speed_" + band.replace('-', '_'))
            }.toTypedArray()
        )
    }
}
