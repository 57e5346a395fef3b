package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * The on/off events of one digital port.
 */
class DigitalPortDetailItem {
    @SerializedName("events")
    var events: ArrayList<Events> = arrayListOf()

    /**
     * One on/off period: a card and a table row. An Off event has an empty onTime.
     */
    class Events : TableRowProvider {
        @SerializedName("on_time")
        var onTime: String = ""

        @SerializedName("on_location")
        var onLocation: String = ""

        @SerializedName("off_time")
        var offTime: String = ""

        @SerializedName("off_location")
        var offLocation: String = ""

        /** Hours. */
        @SerializedName("duration")
        var duration: String = ""

        @SerializedName("inactive_time")
        var inactiveTime: String = ""

        @SerializedName("driver")
        var driver: String = ""

        // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
        override fun getTableRowData(): ArrayList<TableRowCell> {
            val cells = listOf(
                TableRowCell(duration, key = "duration"),
                TableRowCell(onTime, key = "on_time"),
                TableRowCell(onLocation, key = "on_location"),
                TableRowCell(offTime, key = "off_time"),
                TableRowCell(offLocation, key = "off_location"),
                TableRowCell(inactiveTime, key = "inactive_time"),
                TableRowCell(driver, key = "driver")
            ).associateBy { it.key }
            return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
        }

        companion object {
            /** The columns of the latest getTitleItems call, shared by every row. */
            var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

            /**
             * The duration column always comes first; the others follow the order of the report
             * headers whose name is a column key.
             */
            fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
                val titles = listOf(
                    TableTitleItem(context.getString(R.string.master_duration), align = Gravity.CENTER, key = "duration", isFillWidth = true),
                    TableTitleItem(context.getString(R.string.master_on_time), 160, Gravity.CENTER, key = "on_time"),
                    TableTitleItem(context.getString(R.string.master_on_location), 240, key = "on_location"),
                    TableTitleItem(context.getString(R.string.master_off_time), 160, Gravity.CENTER, key = "off_time"),
                    TableTitleItem(context.getString(R.string.master_off_location), 240, key = "off_location"),
                    TableTitleItem(context.getString(R.string.master_inactive_time), 120, Gravity.CENTER, key = "inactive_time"),
                    TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver")
                )
                alTitleItem = arrayListOf(titles[0])
                headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
                return alTitleItem
            }
        }
    }
}
