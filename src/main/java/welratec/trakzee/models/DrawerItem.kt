package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A side menu entry: the screen it opens; groupId is set by the menu to group the entries.
 */
class DrawerItem {
    @SerializedName("screen_id")
    var screenId: String? = null

    var groupId: Int = 0
}
