package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The commands a device model accepts, by channel.
 */
class DeviceCommandModel {
    @SerializedName("gprs")
    var gprs: ArrayList<Command> = arrayListOf()

    @SerializedName("sms")
    var sms: ArrayList<Command> = arrayListOf()

    class Command {
        /** The command id. */
        @SerializedName("value")
        var value: String = ""

        @SerializedName("name")
        var name: String = ""

        /** The command text sent to the device. */
        @SerializedName("message")
        var message: String = ""
    }
}
