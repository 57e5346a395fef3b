/*
 * Turns one point-of-interest visit, read by Gson, into a six-cell table row whose order is fixed
 * and matches getTitleItem, with no state shared between items. driver is declared second but
 * shown last, so the cell order, not the field order, decides the columns.
 */
package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One visit of a vehicle to a point of interest.
 */
class POIDetailItem : Serializable, TableRowProvider {
    @SerializedName("poi_no")
    var poiNo: String = ""

    @SerializedName("driver")
    var driver: String = ""

    @SerializedName("start_date")
    var startDate: String = ""

    @SerializedName("end_date")
    var endDate: String = ""

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("location")
    var location: String = ""

    /**
     * Not in the row and has no JSON key annotation; it starts false for each new item.
     */
    var isExpand: Boolean = false

    /**
     * Returns every cell on each call; the strings are shown exactly as sent.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(poiNo, key = POI_NO),
        TableRowCell(startDate, key = START_DATE),
        TableRowCell(endDate, key = END_DATE),
        TableRowCell(duration, key = DURATION),
        TableRowCell(location, key = LOCATION),
        TableRowCell(driver, key = DRIVER)
    )

    /**
     * The keys pair each cell with its title; the widths in getTitleItem range from 80 for the
     * number to 200 for the location.
     */
    companion object {
        const val POI_NO = "poi_no"
        const val START_DATE = "start_date"
        const val END_DATE = "end_date"
        const val DURATION = "duration"
        const val LOCATION = "location"
        const val DRIVER = "driver"

        /** The column order here must match the cell order in getTableRowData. */
        fun getTitleItem(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.master_no), 80, key = POI_NO),
            TableTitleItem(context.getString(R.string.master_start_date), 160, key = START_DATE),
            TableTitleItem(context.getString(R.string.master_end_date), 160, key = END_DATE),
            TableTitleItem(context.getString(R.string.master_duration), 100, key = DURATION),
            TableTitleItem(context.getString(R.string.master_location), 200, key = LOCATION),
            TableTitleItem(context.getString(R.string.master_driver), 140, key = DRIVER)
        )
    }
}
