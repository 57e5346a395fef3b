package welratec.trakzee.models

import android.content.Context

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A maintenance reminder and the vehicles it is set for, a row of the reminder list; the edit
 * screen gets it under "reminderData".
 */
class ReminderOverviewItem : Serializable, TableRowProvider {
    @SerializedName("reminder_id")
    var reminderId: Int = 0

    @SerializedName("reminder_type_id")
    var reminderTypeId: Int = 0

    @SerializedName("reminder_type")
    var reminderType: String = ""

    @SerializedName("admin_id")
    var adminId: Int = 0

    @SerializedName("reseller_id")
    var resellerId: Int = 0

    @SerializedName("company_id")
    var companyId: Int = 0

    @SerializedName("location_id")
    var locationId: Int = 0

    /** What the reminder counts: days, distance and/or engine hours. */
    @SerializedName("based_on")
    var basedOn: String = ""

    @SerializedName("repeat_every_month")
    var repeatEveryMonth: Int = 0

    @SerializedName("notify_before_days")
    var notifyBeforeDays: Int = 0

    @SerializedName("repeat_every_distance")
    var repeatEveryDistance: Double = 0.0

    @SerializedName("notify_before_distance")
    var notifyBeforeDistance: Double = 0.0

    @SerializedName("repeat_every_hour")
    var repeatEveryHour: Double = 0.0

    @SerializedName("notify_before_engine_hour")
    var notifyBeforeEngineHour: Double = 0.0

    @SerializedName("allocated_vehicles")
    var allocatedVehicles: ArrayList<AllocatedVehicle> = arrayListOf()

    /** Same order as getTitleItems. */
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(reminderType),
        TableRowCell(allocatedVehicles.joinToString { it.vehicleNo })
    )

    companion object {
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.reminder_type), 160),
            TableTitleItem(context.getString(R.string.lbl_objects), isFillWidth = true)
        )
    }

    /**
     * A vehicle of the reminder. isAdded marks the vehicles picked in this edit; it is not sent by
     * the server.
     */
    class AllocatedVehicle : Serializable {
        @SerializedName("vehicle_id")
        var vehicleId: Int = 0

        @SerializedName("vehicle_no")
        var vehicleNo: String = ""

        @SerializedName("last_reminder_date")
        var lastReminderDate: String = ""

        @SerializedName("distance_cover_after_last_reminder")
        var distanceCoverAfterLastReminder: Double = 0.0

        var isAdded: Boolean = false
    }
}
