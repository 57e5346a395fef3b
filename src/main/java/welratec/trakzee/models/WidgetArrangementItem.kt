package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * A dashboard widget in the user's arrangement: its category, order (index), whether the user has
 * the right to it and has checked it. A sub-category entry holds its widgets in subWidget. The
 * list is saved as JSON in the preferences and sent back to the server as is.
 */
class WidgetArrangementItem : Serializable {
    @SerializedName("widget_id")
    var widgetId: Int = 0

    @SerializedName("widget_name")
    var widgetName: String = ""

    @SerializedName("category_id")
    var categoryId: Int = 0

    @SerializedName("category_name")
    var categoryName: String = ""

    @SerializedName("index")
    var index: Int = 0

    @SerializedName("is_check")
    var isCheck: Boolean = false

    @SerializedName("is_rights")
    var isRights: Boolean = false

    @SerializedName("is_sub_category")
    var isSubCategory: Boolean = false

    @SerializedName("sub_widget")
    var subWidget: ArrayList<WidgetArrangementItem> = arrayListOf()
}
