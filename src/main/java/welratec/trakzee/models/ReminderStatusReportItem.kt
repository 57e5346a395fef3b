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
 * One vehicle's state for one reminder: a row of the reminder status table, also sent to the
 * acknowledge screen as "reminderData". isDistance/isHour/isDate tell which measures the reminder
 * counts; distance and hour are the readings sent with an acknowledgement.
 */
class ReminderStatusReportItem : Serializable, TableRowProvider {
    @SerializedName("reminder_id")
    var reminderId: Int = 0

    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("object")
    var objectName: String = ""

    @SerializedName("rm_status")
    var status: String = ""

    @SerializedName("reminder_type")
    var reminderType: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("notify_date")
    var notifyDate: String = ""

    @SerializedName("distance_remaining")
    var distanceRemaining: String = ""

    @SerializedName("engine_hour_remaining")
    var engineHourRemaining: String = ""

    @SerializedName("days_remaining")
    var daysRemaining: String = ""

    /** In the user's date format. */
    @SerializedName("remainder_start_date")
    var lastAcknowledgeDate: String = ""

    @SerializedName("notified")
    var notified: String = ""

    @SerializedName("ack_reminder")
    var ackReminder: String = ""

    @SerializedName("consider_lat_long")
    var considerLatLong: Boolean = false

    @SerializedName("is_distance")
    var isDistance: Boolean = false

    @SerializedName("is_hour")
    var isHour: Boolean = false

    @SerializedName("is_date")
    var isDate: Boolean = false

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("hour")
    var hour: Double = 0.0

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(objectName, key = "object"),
            TableRowCell(status, key = "rm_status"),
            TableRowCell(reminderType, key = "reminder_type"),
            TableRowCell(description, key = "description"),
            TableRowCell(notifyDate, key = "notify_date"),
            TableRowCell(distanceRemaining, key = "distance_remaining"),
            TableRowCell(engineHourRemaining, key = "engine_hour_remaining"),
            TableRowCell(daysRemaining, key = "days_remaining"),
            TableRowCell(lastAcknowledgeDate, key = "remainder_start_date"),
            TableRowCell(notified, key = "notified"),
            TableRowCell(ackReminder, key = "ack_reminder")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row and the exports. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        @JvmName("alTitleItemOf") fun getAlTitleItem(): ArrayList<TableTitleItem> = alTitleItem

        /**
         * The object column always comes first and fills the width; the others follow the order
         * of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.`object`), key = "object", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_status), 100, Gravity.CENTER, key = "rm_status"),
                TableTitleItem(context.getString(R.string.reminder_type), 140, key = "reminder_type"),
                TableTitleItem(context.getString(R.string.description), 160, key = "description"),
                TableTitleItem(context.getString(R.string.notify_date), 120, Gravity.CENTER, key = "notify_date"),
                TableTitleItem(context.getString(R.string.distance_remaining), 120, Gravity.CENTER, key = "distance_remaining"),
                TableTitleItem(context.getString(R.string.engine_hour_remaining), 120, Gravity.CENTER, key = "engine_hour_remaining"),
                TableTitleItem(context.getString(R.string.days_remaining), 100, Gravity.CENTER, key = "days_remaining"),
                TableTitleItem(context.getString(R.string.last_acknowledge_date), 140, Gravity.CENTER, key = "remainder_start_date"),
                TableTitleItem(context.getString(R.string.notified), 100, Gravity.CENTER, key = "notified"),
                TableTitleItem(context.getString(R.string.ack_reminder), 120, Gravity.CENTER, key = "ack_reminder")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
