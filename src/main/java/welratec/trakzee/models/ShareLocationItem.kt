package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * The answer to a location share request: the link and how sending it by SMS and e-mail went.
 */
class ShareLocationItem {
    @SerializedName("link")
    var link: String = ""

    @SerializedName("sms_status")
    var smsStatus: String = ""

    @SerializedName("email_status")
    var emailStatus: String = ""
}
