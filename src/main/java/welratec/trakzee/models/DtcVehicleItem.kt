/*
 * Models the DTC report answer as a three-level tree parsed by Gson: the report holds vehicles,
 * each vehicle holds its fault codes in secondLevel, and each code may hold an Error with its
 * detail in thirdLevel. Each of the two row types pairs getTableRowData with a companion
 * getTitleItems, and the cells match the titles by position.
 */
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
 * The DTC report: vehicles with fault codes, each code with its detail.
 */
class DtcVehicleItem {
    @SerializedName("dtc_data")
    var dtcData: ArrayList<DtcData> = arrayListOf()

    /** One vehicle and its fault codes, a row of the vehicle list. */
    class DtcData : Serializable, TableRowProvider {
        @SerializedName("vehicle_name")
        var vehicleName: String = ""

        @SerializedName("dtc_count")
        var dtcCount: Int = 0

        // Serializable together with DtcSecondLevel and Error, so a vehicle can go into a Bundle
        // with its codes and their detail.
        @SerializedName("second_level")
        var secondLevel: ArrayList<DtcSecondLevel> = arrayListOf()

        // Two cells in title order: the name under the object column and the count as text, so a
        // count of 3 gives "3".
        override fun getTableRowData(): ArrayList<TableRowCell> =
            arrayListOf(TableRowCell(vehicleName), TableRowCell(dtcCount.toString()))

        /** One fault code of the vehicle, a row of the error list; thirdLevel is its detail. */
        class DtcSecondLevel : Serializable, TableRowProvider {
            @SerializedName("port_id")
            var portId: String = ""

            @SerializedName("description")
            var description: String = ""

            // Stays null when the answer has no third_level, since Gson keeps the constructor
            // default for a missing key.
            @SerializedName("third_level")
            var thirdLevel: Error? = null

            override fun getTableRowData(): ArrayList<TableRowCell> =
                arrayListOf(TableRowCell(portId), TableRowCell(description))

            companion object {
                fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
                    TableTitleItem(context.getString(R.string.master_fault_code), isFillWidth = true),
                    TableTitleItem(context.getString(R.string.master_description), 300)
                )
            }
        }

        companion object {
            fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
                TableTitleItem(context.getString(R.string.master_object), isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_dtc_count), 120, Gravity.CENTER)
            )
        }
    }
}
