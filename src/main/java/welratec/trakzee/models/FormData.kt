package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * The form behind a dashboard table row: the endpoint its values are saved to and its fields.
 */
class FormData : Serializable {
    @SerializedName("main_header")
    var mainHeader: String = ""

    @SerializedName("method_name")
    var methodName: String = ""

    @SerializedName("table_form_items")
    var tableFormItems: ArrayList<TableFormItem>? = null
}
