package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A saved scheduled command as the edit form loads it. scheduleFor is the schedule type (4162
 * once at executionDate, 4163 every executionHour hours, 4164 daily, 4165 on the executionWeek
 * days, 4166 monthly on executionDay), each at executionTime.
 */
class ScheduleCommandEditData {
    @SerializedName("company_id")
    var companyId: Int = 0

    @SerializedName("device_id")
    var deviceId: Int = 0

    /** Comma separated vehicle ids, "0" for all. */
    @SerializedName("vehicle_id")
    var vehicleId: String = ""

    /** "sms" or "gprs". */
    @SerializedName("type")
    var type: String = ""

    @SerializedName("command_id")
    var commandId: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("schedule_for")
    var scheduleFor: Int = 0

    @SerializedName("validity")
    var validity: String = ""

    @SerializedName("execution_date")
    var executionDate: String = ""

    @SerializedName("execution_date_millis")
    var executionDateMillis: Long = 0

    @SerializedName("execution_hour")
    var executionHour: String = ""

    @SerializedName("execution_time")
    var executionTime: String = ""

    @SerializedName("execution_week")
    var executionWeek: String = ""

    @SerializedName("execution_day")
    var executionDay: String = ""

    @SerializedName("condition_info")
    var conditionInfo: ArrayList<AddConditionItem> = arrayListOf()
}
