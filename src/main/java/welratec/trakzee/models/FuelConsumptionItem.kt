/*
 * Turns one vehicle's fuel consumption figures into a report table row whose columns the report
 * headers choose. getTitleItems builds the title list and stores it in the companion's
 * alTitleItem, which every instance shares. getTableRowData then picks this row's cells in that
 * stored order. getTitleItems must therefore run before rows are built, and a later call changes
 * the columns of every row at once.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

class FuelConsumptionItem : TableRowProvider {
    @SerializedName("vehicle_number")
    var vehicleNumber: String = ""

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("working_duration")
    var workingDuration: String = ""

    @SerializedName("sensor")
    var sensor: Double = 0.0

    @SerializedName("fuel_distance")
    var fuelDistance: Double = 0.0

    @SerializedName("mileage_sensor")
    var mileageSensor: Double = 0.0

    /**
     * Builds all seven cells keyed like their titles, then keeps only those whose key is in
     * alTitleItem, in that list's order. Numbers are shown through toString, so a distance of 12.5
     * becomes "12.5".
     */
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = arrayListOf(
            TableRowCell(vehicleNumber, key = VEHICLE_NUMBER),
            TableRowCell(distance.toString(), key = DISTANCE),
            TableRowCell(duration, key = DURATION),
            TableRowCell(workingDuration, key = WORKING_DURATION),
            TableRowCell(sensor.toString(), key = SENSOR),
            TableRowCell(fuelDistance.toString(), key = FUEL_DISTANCE),
            TableRowCell(mileageSensor.toString(), key = MILEAGE_SENSOR)
        ).associateBy { it.key }
        // While alTitleItem is still empty, every row comes back with no cells.
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /**
         * Header names are matched against these keys, so each key must equal the name the report
         * sends for that column.
         */
        const val VEHICLE_NUMBER = "vehicle_number"
        const val DISTANCE = "distance"
        const val DURATION = "duration"
        const val WORKING_DURATION = "working_duration"
        const val SENSOR = "sensor"
        const val FUEL_DISTANCE = "fuel_distance"
        const val MILEAGE_SENSOR = "mileage_sensor"

        /** The columns of the latest getTitleItems call; every row follows them. */
        private var alTitleItem: List<TableTitleItem> = emptyList()

        /**
         * The vehicle column always comes first and fills the width; the others
         * follow the order of the header names, and names with no column here are skipped.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = VEHICLE_NUMBER, isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_distance), 100, key = DISTANCE),
                TableTitleItem(context.getString(R.string.master_duration), 100, key = DURATION),
                TableTitleItem(context.getString(R.string.master_working_duration), 120, key = WORKING_DURATION),
                TableTitleItem(context.getString(R.string.master_fuel_sensor), 100, key = SENSOR),
                TableTitleItem(context.getString(R.string.master_fuel_distance), 120, key = FUEL_DISTANCE),
                TableTitleItem(context.getString(R.string.master_mileage_sensor), 120, key = MILEAGE_SENSOR)
            ).associateBy { it.key }
            // For header names ["sensor", "vehicle_number", "x"] the list is vehicle_number,
            // sensor, vehicle_number, x. distinct keeps the first vehicle_number and mapNotNull
            // drops x, giving the vehicle column and then the sensor column.
            alTitleItem = (listOf(VEHICLE_NUMBER) + headers.map { it.name }).distinct().mapNotNull { titles[it] }
            return ArrayList(alTitleItem)
        }
    }
}
