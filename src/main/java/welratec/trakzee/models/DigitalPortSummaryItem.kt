package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle's digital ports with their open/close totals.
 */
class DigitalPortSummaryItem {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("vehicle_no")
    var vehicleNo: String = ""

    @SerializedName("driver")
    var driver: String = ""

    @SerializedName("ports")
    var ports: ArrayList<Ports> = arrayListOf()

    /**
     * One port's totals: a card, a table row and the detail screen's "digitalPortSummaryData".
     * The report copies the vehicle's number, id and driver onto it.
     */
    class Ports : Serializable, TableRowProvider {
        var vehicleId: Int = 0
        var vehicleNo: String = ""
        var driverName: String = ""

        @SerializedName("port")
        var port: String = ""

        @SerializedName("port_no")
        var portNo: String = ""

        /** Hours. */
        @SerializedName("open_duration")
        var openDuration: String = ""

        @SerializedName("no_of_open")
        var noOfOpen: Int = 0

        @SerializedName("close_duration")
        var closeDuration: String = ""

        @SerializedName("no_of_close")
        var noOfClose: Int = 0

        // Cells are keyed by the name they show; only the columns of alTitleItem are kept, in order.
        override fun getTableRowData(): ArrayList<TableRowCell> {
            val cells = listOf(
                TableRowCell(vehicleNo, key = "vehicle_no"),
                TableRowCell(port, key = "port"),
                TableRowCell(openDuration, key = "open_duration"),
                TableRowCell(noOfOpen.toString(), key = "no_of_open"),
                TableRowCell(closeDuration, key = "close_duration"),
                TableRowCell(noOfClose.toString(), key = "no_of_close"),
                TableRowCell(driverName, key = "driver")
            ).associateBy { it.key }
            return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
        }

        companion object {
            /** The columns of the latest getTitleItems call, shared by every row. */
            var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

            /**
             * The object column always comes first; the others follow the order of the report
             * headers whose name is a column key.
             */
            fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
                val titles = listOf(
                    TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
                    TableTitleItem(context.getString(R.string.master_port), 100, key = "port"),
                    TableTitleItem(context.getString(R.string.master_open_duration), 120, Gravity.CENTER, key = "open_duration"),
                    TableTitleItem(context.getString(R.string.master_no_of_open), 100, Gravity.CENTER, key = "no_of_open"),
                    TableTitleItem(context.getString(R.string.master_close_duration), 120, Gravity.CENTER, key = "close_duration"),
                    TableTitleItem(context.getString(R.string.master_no_of_close), 100, Gravity.CENTER, key = "no_of_close"),
                    TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver")
                )
                alTitleItem = arrayListOf(titles[0])
                headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
                return alTitleItem
            }
        }
    }
}
