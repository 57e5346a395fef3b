package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A sensor property of an object and the port allocated to it. Only "Digital" properties can be
 * switched; isClickable is the switch state.
 */
class PortSpecificationItem {
    @SerializedName("property_name")
    var propertyName: String = ""

    @SerializedName("property_category")
    var propertyCategory: String = ""

    @SerializedName("selected_port_allocation_data_entity")
    var selectedPortAllocationDataEntity: PortAllocationDataEntity? = null

    @SerializedName("is_clickable")
    var isClickable: Boolean = false

    class PortAllocationDataEntity {
        @SerializedName("port_name")
        var portName: String = ""
    }
}
