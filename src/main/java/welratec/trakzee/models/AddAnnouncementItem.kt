package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A user an announcement can be sent to; the flags tell whether a contact number and an e-mail are
 * on file.
 */
class AddAnnouncementItem {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("is_contact")
    var isContact: Boolean = false

    @SerializedName("is_email")
    var isEmail: Boolean = false
}
