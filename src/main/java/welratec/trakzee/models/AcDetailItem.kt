/*
 * Gson fills the private fields by their serialized names, and isExpand is the only field that can
 * be changed from outside.
 */
package welratec.trakzee.models

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One AC on/off period of a vehicle. The card adapter reads it through Java-style getters.
 */
class AcDetailItem : Serializable {
    @SerializedName("start_time")
    private var startTime: String = ""

    @SerializedName("start_location")
    private var startLocation: String = ""

    @SerializedName("end_time")
    private var endTime: String = ""

    @SerializedName("end_location")
    private var endLocation: String = ""

    @SerializedName("on_duration")
    private var onDuration: String = ""

    @SerializedName("off_duration")
    private var offDuration: String = ""

    /**
     * Card state the server does not send; it starts collapsed.
     */
    var isExpand: Boolean = false

    /**
     * Explicit getters, because private Kotlin properties get no public accessors.
     */
    fun getStartTime() = startTime
    fun getStartLocation() = startLocation
    fun getEndTime() = endTime
    fun getEndLocation() = endLocation
    fun getOnDuration() = onDuration
    fun getOffDuration() = offDuration
}
