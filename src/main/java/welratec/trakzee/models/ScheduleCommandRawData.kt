package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The choices of the scheduled-command form: schedule types, hours, week days and condition
 * types.
 */
class ScheduleCommandRawData {
    @SerializedName("schedule_for")
    var scheduleFor: ArrayList<ValueNameData> = arrayListOf()

    @SerializedName("hours")
    var hours: ArrayList<ValueNameData> = arrayListOf()

    @SerializedName("day_of_week")
    var dayOfWeek: ArrayList<ValueNameData> = arrayListOf()

    @SerializedName("condition_for")
    var conditionFor: ArrayList<ValueNameData> = arrayListOf()
}
