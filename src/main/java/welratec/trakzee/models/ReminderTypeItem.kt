package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A reminder type of a company (getMiniReminderTypes), offered by the reminder form.
 */
class ReminderTypeItem {
    @SerializedName("reminder_type_id")
    var reminderTypeId: Int = 0

    @SerializedName("reminder_type")
    var reminderType: String = ""
}
