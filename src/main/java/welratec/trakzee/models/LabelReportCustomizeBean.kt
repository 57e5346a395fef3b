package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class LabelReportCustomizeBean {
    /**
     * Null when the server sends no header list; callers treat that as an error.
     */
    @SerializedName("header")
    var header: ArrayList<Header>? = null
}
