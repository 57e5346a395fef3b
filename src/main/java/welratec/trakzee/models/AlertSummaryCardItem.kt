/*
 * Gson model of one vehicle's count and duration for one alert type. Java callers read it through
 * getters. It also feeds a report table whose cells and titles go by key through one shared
 * ReportColumns.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One vehicle's count of one alert type; handed to the detail screen under "alertData".
 */
class AlertSummaryCardItem : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("alert_type_id")
    var alertTypeId: Int = 0

    /**
     * The getter is renamed so it does not clash on the JVM with the explicit getVehicleNo below.
     */
    @SerializedName("vehicle_no")
    @get:JvmName("vehicleNoValue")
    var vehicleNo: String = ""

    @SerializedName("alert_type")
    private var alertType: String = ""

    @SerializedName("total_alert")
    private var totalAlert: Int = 0

    /** Hours. */
    @SerializedName("alert_duration")
    private var alertDuration: String = ""

    fun getVehicleNo() = vehicleNo
    fun getAlertType() = alertType
    fun getTotalAlert() = totalAlert
    fun getAlertDuration() = alertDuration

    /**
     * Keys match the title keys of getTitleItems; totalAlert goes in as an Int, and alertDuration
     * is in hours.
     */
    override fun getTableRowData() = columns.cells(
        "vehicle_no" to vehicleNo, "alert_type" to alertType, "total_alert" to totalAlert,
        "alert_duration" to alertDuration
    )

    companion object {
        // Shared by all rows and by the titles.
        private val columns = ReportColumns()

        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(
            headers,
            TableTitleItem(context.getString(R.string.master_object), key = "vehicle_no", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_alert_type), 140, key = "alert_type"),
            TableTitleItem(context.getString(R.string.master_no_of_alerts), 100, Gravity.CENTER, key = "total_alert"),
            TableTitleItem(context.getString(R.string.master_alert_duration), 120, Gravity.CENTER, key = "alert_duration")
        )
    }
}
