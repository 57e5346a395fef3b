/*
 * Models one ADAS/DMS event and turns it into a row of a detail table whose columns the user
 * chooses. getTitleItems fills the shared alTitleItem from the report's header names and always
 * puts the object column first. getTableRowData then keeps only the cells whose keys appear there,
 * in the same order. The column list is static, so it must be built before rows are read, and
 * every row follows the latest call.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import app.utils.AppUtils

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class AdasDmsObjectDetailItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId = 0

    /**
     * Gson accepts either vehicle_number or driver for this value. A lateinit string left out of
     * the JSON throws when read, and createTableRowData reads driver, eventName, eventTime and
     * videoUrl.
     */
    @SerializedName(alternate = ["driver"], value = "vehicle_number")
    lateinit var driver: String

    @SerializedName("event_name")
    lateinit var eventName: String

    @SerializedName("event_type")
    lateinit var eventType: String

    @SerializedName("event_time")
    lateinit var eventTime: String

    @SerializedName("video_url")
    lateinit var videoUrl: String

    /**
     * lat and lon stay 0.0 when the JSON omits them, and getPosition and the map cell use them as
     * they are.
     */
    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    @SerializedName("location")
    var location: String = ""

    var isExpand: Boolean = false

    /**
     * Both video columns carry the same videoUrl, so the keys, not the positions, decide which
     * cells reach the table.
     */
    private fun createTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(driver, key = DRIVERID),
        TableRowCell(eventName, key = EVENT_TYPE),
        TableRowCell(eventTime, key = EVENT_TIME),
        TableRowCell(location, key = DATA_LOCATION),
        TableRowCell(AppUtils.getMapData(location, lat, lon), key = SHOW_MAP),
        TableRowCell(videoUrl, key = PLAY_VIDEO),
        TableRowCell(videoUrl, key = DOWNLOAD_VIDEO)
    )

    fun getPosition(): LatLng = LatLng(lat, lon)

    // Keeps only the cells whose keys match the selected title columns, in title order
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val filterTableRow = arrayListOf<TableRowCell>()
        val alTitleTitleKey = alTitleItem.map { it.key }
        val alRowData = createTableRowData()
        val alRowTitleKey = alRowData.map { it.key }
        // Example: titles [driver_id, show_map, play_video] yield the driver cell, then the map
        // cell, then the video URL cell.
        alTitleTitleKey.forEach { titleTitleKey ->
            if (alRowTitleKey.contains(titleTitleKey))
                filterTableRow.add(alRowData[alRowTitleKey.indexOf(titleTitleKey)])
        }
        return filterTableRow
    }

    companion object {
        const val DRIVERID = "driver_id"
        const val EVENT_TYPE = "fault_code_for"
        const val EVENT_TIME = "data_received_time"
        const val DATA_LOCATION = "data_location"
        const val SHOW_MAP = "show_map"
        const val PLAY_VIDEO = "play_video"
        const val DOWNLOAD_VIDEO = "download_video"

        const val COORDINATES = "coordinates"

        /**
         * getTitleItems writes this list and every instance's getTableRowData reads it; while it
         * is empty, rows have no cells.
         */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * Width and alignment for each column are set here; only the entries whose keys the report
         * requests are copied into alTitleItem.
         */
        private fun createTitleItem(context: Context): ArrayList<TableTitleItem> {
            return arrayListOf<TableTitleItem>().apply {

                add(
                    TableTitleItem(
                        context.getString(R.string.master_object),
                        80,
                        key = DRIVERID
                    )
                )

                add(
                    TableTitleItem(
                        context.getString(R.string.event_type),
                        200,
                        key = EVENT_TYPE
                    )
                )

                add(TableTitleItem(context.getString(R.string.adas_dms_event_date_time), 160, align = Gravity.CENTER, key = EVENT_TIME))
                add(TableTitleItem(context.getString(R.string.master_location), 200, key = DATA_LOCATION))
                add(TableTitleItem(context.getString(R.string.map), 120, align = Gravity.CENTER, key = SHOW_MAP))
                add(TableTitleItem(context.getString(R.string.label_play_video), 120, align = Gravity.CENTER, key = PLAY_VIDEO))
                add(TableTitleItem(context.getString(R.string.download), 120, align = Gravity.CENTER, key = DOWNLOAD_VIDEO))

            }
        }

        fun getTitleItems(
            context: Context,
            alCustomizedReportItem: List<Header>
        ): ArrayList<TableTitleItem> {
            // Clearing first rebuilds the list for a new header set instead of letting it grow
            // with each call.
            alTitleItem.clear()
            alTitleItem.add(
                TableTitleItem(
                    context.getString(R.string.master_object),
                    key = DRIVERID,
                    isFillWidth = true
                )
            )
            val alReportTitleKey = alCustomizedReportItem.map { it.name }.toMutableList()
            // The object column is already added above with fill width, so its report entry is
            // dropped to avoid a second copy.
            alReportTitleKey.remove(DRIVERID)

            val alTitleData = createTitleItem(context)
            val alTitleTitleKey = alTitleData.map { it.key }
            // Unknown header names are skipped; for example, headers [show_map, driver_id,
            // fault_code_for] give the columns driver_id, show_map, fault_code_for.
            alReportTitleKey.forEach { titleTitleKey ->
                if (alTitleTitleKey.contains(titleTitleKey))
                    alTitleItem.add(alTitleData[alTitleTitleKey.indexOf(titleTitleKey)])
            }
            return alTitleItem
        }
    }
}
