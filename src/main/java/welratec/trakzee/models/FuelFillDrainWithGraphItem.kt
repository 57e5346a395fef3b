package welratec.trakzee.models

import android.content.Context
import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R

/**
 * Fuel fill and drain events of a vehicle, grouped by date.
 */
class FuelFillDrainWithGraphItem {

    class FuelFillDrainDateWiseItem {
        @SerializedName("date")
        var date: String = ""

        @SerializedName("report_data")
        var reportData: ArrayList<FuelFillDrainDetail> = arrayListOf()
    }

    /**
     * One event. eventType is "Fill" or "Drain", diff the litres, dateTime "dd-MM-yyyy hh:mm:ss a".
     */
    class FuelFillDrainDetail : TableRowProvider {
        @SerializedName("event_type")
        var eventType: String = ""

        @SerializedName("location")
        var location: String = ""

        @SerializedName("diff")
        var diff: String = ""

        @SerializedName("date_time")
        var dateTime: String = ""

        /** A row of FuelFillDrainDetailActivity's table, in the order of [getTitleItems]. */
        override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
            TableRowCell(dateTime), TableRowCell(eventType), TableRowCell(diff), TableRowCell(location)
        )

        companion object {
            fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
                TableTitleItem(context.getString(R.string.master_date_time), 170),
                TableTitleItem(context.getString(R.string.event), 90),
                TableTitleItem(context.getString(R.string.quantity), 90),
                TableTitleItem(context.getString(R.string.master_location), 240),
            )
        }
    }
}
