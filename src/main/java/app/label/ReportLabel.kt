package app.label

import com.google.gson.annotations.SerializedName

/**
 * The user's own caption for one field of one screen, as the server keeps it (user-defined labels,
 * and the dashboard's column captions).
 */
class ReportLabel(
    @SerializedName("screen_id")
    var screenId: Int = 0,

    @SerializedName("field_name")
    var fieldName: String = "",

    @SerializedName("caption")
    var caption: String? = null
)
