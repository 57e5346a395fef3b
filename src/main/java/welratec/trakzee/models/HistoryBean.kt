package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One command sent to a vehicle. command is "on" for lock; status "SUCCESS" or "FAIL" (any other
 * value reads as sent); remark is the source, "M" (or "From Mobile App") or "W".
 */
class HistoryBean {
    @SerializedName("time")
    var time: String = ""

    @SerializedName("user_name")
    var userName: String = ""

    @SerializedName("command")
    var command: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("remark")
    var remark: String = ""
}
