/*
 * Models one vehicle's or driver's ADAS and DMS event totals for a summary table whose columns the
 * user chooses. getTitleItems rebuilds the shared alTitleItem from the report headers and always
 * puts the object column first. getTableRowData then picks this item's cells in that column order.
 * Because the column list lives in the companion object, all rows follow the last getTitleItems
 * call, and rows built before any call come back empty.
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

class AdasDmsObjectSummaryItem : Serializable, TableRowProvider {
    /**
     * Either key fills this field, so one class parses both vehicle and driver summaries.
     */
    @SerializedName(alternate = ["driver_id"], value = "vehicle_id")
    var vehicleID: Int = 0

    @SerializedName(alternate = ["driver_ids"], value = "vehicle_ids")
    lateinit var vehicleIds: String

    @SerializedName(alternate = ["driver"], value = "vehicle_number")
    lateinit var vehicleNo: String

    @SerializedName("adas_event_count")
    var adasEventCount: Int = 0

    @SerializedName("dms_event_count")
    var dmsEventCount: Int = 0

    @SerializedName("entity_id")
    lateinit var entityId: String

    /**
     * The counts become strings here, and each cell's key is what getTableRowData matches against
     * the title keys.
     */
    private fun createTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(vehicleNo, key = VEHICLE_NAME),
        TableRowCell(adasEventCount.toString(), key = NO_ADAS_EVENT),
        TableRowCell(dmsEventCount.toString(), key = NO_DMS_EVENT)
    )

    // Keeps only the cells whose keys match the selected title columns, in title order
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val filterTableRow = arrayListOf<TableRowCell>()
        val alTitleTitleKey = alTitleItem.map { it.key }
        val alRowData = createTableRowData()
        val alRowTitleKey = alRowData.map { it.key }
        // For example, the titles [vehicle_name, dms_event] give vehicleNo and then the DMS count;
        // a title key with no cell here is skipped.
        alTitleTitleKey.forEach { titleTitleKey ->
            if (alRowTitleKey.contains(titleTitleKey))
                filterTableRow.add(alRowData[alRowTitleKey.indexOf(titleTitleKey)])
        }
        return filterTableRow
    }

    companion object {
        const val VEHICLE_NAME = "vehicle_name"
        const val NO_ADAS_EVENT = "adas_event"
        const val NO_DMS_EVENT = "dms_event"

        /**
         * Every instance shares this list, and getTitleItems replaces its contents in place, so a
         * caller holding the returned list sees it change on the next call.
         */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        private fun createTitleItem(context: Context): ArrayList<TableTitleItem> {
            return arrayListOf<TableTitleItem>().apply {
                add(
                    TableTitleItem(
                        context.getString(R.string.master_object),
                        key = VEHICLE_NAME
                    )
                )

                add(TableTitleItem(context.getString(R.string.no_of_adas_events), 200, align = Gravity.CENTER, key = NO_ADAS_EVENT))
                add(TableTitleItem(context.getString(R.string.no_of_dms_events), 200, align = Gravity.CENTER, key = NO_DMS_EVENT))

            }
        }

        fun getTitleItems(
            context: Context,
            alCustomizedReportItem: List<Header>
        ): ArrayList<TableTitleItem> {
            // Clearing first stops repeated calls from stacking columns, and the fill-width object
            // column is always added before the report's choices.
            alTitleItem.clear()
            alTitleItem.add(
                TableTitleItem(
                    context.getString(R.string.master_object),
                    key = VEHICLE_NAME,
                    isFillWidth = true
                )
            )
            val alReportTitleKey = alCustomizedReportItem.map { it.name }.toMutableList()
            // Dropping vehicle_name here keeps the object column from appearing twice; header
            // names without a matching title are ignored, and the column order follows the report
            // list.
            alReportTitleKey.remove(VEHICLE_NAME)

            val alTitleData = createTitleItem(context)
            val alTitleTitleKey = alTitleData.map { it.key }
            alReportTitleKey.forEach { titleTitleKey ->
                if (alTitleTitleKey.contains(titleTitleKey))
                    alTitleItem.add(alTitleData[alTitleTitleKey.indexOf(titleTitleKey)])
            }
            return alTitleItem
        }
    }
}
