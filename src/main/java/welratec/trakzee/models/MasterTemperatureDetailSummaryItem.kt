/*
 * Turns one timed temperature reading, read by Gson, into a table row of six cells. Unlike the
 * header-driven reports, the row and the columns both come in one fixed order with no shared
 * state. A column can therefore be added, removed or moved only by changing getTableRowData and
 * getTitleItems together.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One reading of a temperature port within a day.
 */
class MasterTemperatureDetailSummaryItem : TableRowProvider {
    @SerializedName("time")
    var time: String = ""

    @SerializedName("temperature_value")
    var temperatureValue: Double = 0.0

    @SerializedName("ac_status")
    var acStatus: String = ""

    @SerializedName("ignition_status")
    var ignitionStatus: String = ""

    /**
     * Shown through toString as well; no unit is attached here.
     */
    @SerializedName("speed")
    var speed: Double = 0.0

    @SerializedName("location")
    var location: String = ""

    /**
     * Doubles go through toString, so 23 shows as "23.0" and a missing value as "0.0"; strings are
     * shown as sent.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(time, key = TIME),
        TableRowCell(temperatureValue.toString(), key = TEMPERATURE_VALUE),
        TableRowCell(acStatus, key = AC_STATUS),
        TableRowCell(ignitionStatus, key = IGNITION_STATUS),
        TableRowCell(speed.toString(), key = SPEED),
        TableRowCell(location, key = LOCATION)
    )

    /**
     * Each key is given to both a cell and its title, which ties each column to its cell.
     */
    companion object {
        const val TIME = "time"
        const val TEMPERATURE_VALUE = "temperature_value"
        const val AC_STATUS = "ac_status"
        const val IGNITION_STATUS = "ignition_status"
        const val SPEED = "speed"
        const val LOCATION = "location"

        /** The column order here must match the cell order in getTableRowData. */
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.master_time), 120, key = TIME),
            TableTitleItem(context.getString(R.string.master_temperature), 100, key = TEMPERATURE_VALUE),
            TableTitleItem(context.getString(R.string.master_ac_status), 100, key = AC_STATUS),
            TableTitleItem(context.getString(R.string.master_ignition_status), 100, key = IGNITION_STATUS),
            TableTitleItem(context.getString(R.string.master_speed), 100, key = SPEED),
            TableTitleItem(context.getString(R.string.master_location), 200, key = LOCATION)
        )
    }
}
