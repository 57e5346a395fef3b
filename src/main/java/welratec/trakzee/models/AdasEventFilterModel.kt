/*
 * Holds one selectable ADAS event for a filter list; Gson parsing goes through the empty
 * constructor, so parsed items start with isCheck true.
 */
package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

class AdasEventFilterModel {

    @SerializedName("adas_event_id")
    var adasEventId: Int = 0

    @SerializedName("adas_event")
    var adasEvent: String = ""

    var isCheck: Boolean = true

    constructor()
    constructor(adasEventId: Int, adasEvent: String, isCheck: Boolean) {
        this.adasEventId = adasEventId
        this.adasEvent = adasEvent
        this.isCheck = isCheck
    }
}
