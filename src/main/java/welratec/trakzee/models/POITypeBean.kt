package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A point-of-interest type of the filter; id 0 is the "All" entry.
 */
class POITypeBean(
    @SerializedName("poi_type_id")
    var poiTypeId: Int = 0,

    @SerializedName("poi_type")
    var poiType: String = "",

    var isCheck: Boolean = false
)
