package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One cell of a dashboard table: its text, and what a tap on it opens (a multi-line review of
 * [table], or the form [formData]).
 */
class TableData(
    @SerializedName("table")
    var table: Table? = null,

    @SerializedName("value_color")
    var valueColor: String = "",

    @SerializedName("is_clickable")
    var isClickable: Boolean = false,

    @SerializedName("can_multiline_review")
    var canMultilineReview: Boolean = false,

    @SerializedName("is_review")
    var isReview: Boolean = false,

    @SerializedName("is_bold")
    var isBold: Boolean = false,

    @SerializedName("is_image")
    var isImage: Boolean = false,

    @SerializedName("form_data")
    var formData: FormData? = null,

    @SerializedName("value")
    var value: String = ""
)
