package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * A GPS device model of the filter list; deviceModelId 0 or -1 is the "All" entry.
 */
class DeviceTypeItem(
    @SerializedName("device_model_id")
    var deviceModelId: Int = 0,

    @SerializedName("device_model")
    var deviceModel: String? = null,

    var isCheck: Boolean = false
) {
    // The names the device filter reads the id, name and check state by.
    var id: Int
        get() = deviceModelId
        set(value) {
            deviceModelId = value
        }
    var name: String?
        get() = deviceModel
        set(value) {
            deviceModel = value
        }
    var isSelected: Boolean
        get() = isCheck
        set(value) {
            isCheck = value
        }
}

